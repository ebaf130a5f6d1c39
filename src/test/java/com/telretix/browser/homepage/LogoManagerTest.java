/*
 * Tests LogoManager's adds and saves on the default tile set. The listener added in setUp records
 * one Boolean per change: true after an add and false after a save, as the assertions show.
 * Changes are reported asynchronously, so each test waits on the count of calls heard. The last
 * test resets the singletons to reload the tiles from the saved file.
 */
package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telretix.browser.Waits;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.utils.ConfigWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoManagerTest {

    private LogoManager manager;
    /**
     * One entry per change reported by the manager, in order.
     */
    private final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
        manager = LogoManager.getInstance();
        manager.addListener(heard::add);
    }

    @Test
    public void aRecommendedSiteIsAddedWithItsIdAndRemembered() {
        manager.updateLogo(2001, "腾讯新闻", "xw.qq.com");
        Waits.until("added", () -> heard.size() == 1);

        LogoItem2 added = manager.getLogos().get(7);
        assertEquals(2001, added.id);
        assertEquals("腾讯新闻", added.title);
        assertEquals("http://xw.qq.com", added.url);
        assertEquals(Arrays.asList(2001L), manager.getUserAddLogoIds());
        assertTrue(manager.isUserAddedLogo(2001));
        assertTrue(heard.get(0));
        // eight tiles are no longer the default set
        assertEquals(2, ConfigWrapper.getInt("user_type", 1));
    }

    @Test
    public void aTypedSiteWithoutTitleIsNamedByItsUrlAndNotListedAsUserAdded() {
        // Id -1 with an empty title takes the URL as its title and is not listed as user-added,
        // while id 7 is listed. The logo mode reads 9, seven defaults plus two.
        manager.updateLogo(-1, "", "http://mine.example/");
        manager.updateLogo(7, "七", "http://seven.example/");
        Waits.until("added", () -> heard.size() == 2);

        assertEquals("http://mine.example/", manager.getLogos().get(7).title);
        assertEquals(Arrays.asList(7L), manager.getUserAddLogoIds());
        assertFalse(manager.isUserAddedLogo(-1));
        assertEquals(9, manager.getLogoMode());
    }

    @Test
    public void savedTilesReplaceTheListAndReachTheFile() throws Exception {
        List<LogoItem2> logos = new ArrayList<>(manager.getLogos().subList(0, 2));
        // Saves only the first two tiles; the listener hears false for a save.
        manager.saveLogos(logos);
        Waits.until("saved", () -> heard.size() == 1);
        assertFalse(heard.get(0));

        HomeTestSupport.resetSingletons();
        // After the reset the manager reloads from the file and finds just the two saved ids,
        // 11009 then 1016.
        assertEquals(Arrays.asList(11009L, 1016L), LogoManager.getInstance().getLogoIds());
    }
}
