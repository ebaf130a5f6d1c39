/*
 * Checks how LogoManager loads and saves the home page's site tiles in logo_config under the app's
 * files directory: a missing file yields seven default tiles that are written out, an older file
 * has its ids remapped and is written back, and tiles match by address. Each test resets the
 * shared singletons first so LogoManager reads the file afresh, and either load path is expected
 * to store false under need_update_new_url.
 */
package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telretix.browser.JuziApp;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoStorageTest {

    private File config;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
        config = new File(JuziApp.getInstance().getFilesDir(), "logo_config");
    }

    @Test
    public void firstRunWritesTheSevenDefaultTiles() throws Exception {
        // the app's start has made the store already: start again without its file
        config.delete();
        // A second reset after the delete, since the manager built in setUp has already loaded the
        // file and would otherwise be reused.
        HomeTestSupport.resetSingletons();
        List<LogoItem2> logos = LogoManager.getInstance().getLogos();

        // getLogoIds returns ids in tile order, so this list also fixes the default order.
        assertEquals(Arrays.asList(11009L, 1016L, 11010L, 1018L, 1001L, 21L, 21007L), LogoManager.getInstance().getLogoIds());
        assertEquals("百度", logos.get(0).title);
        assertEquals("http://m.baidu.com/?from=1019378b", logos.get(0).url);
        JSONObject saved = new JSONObject(new String(FileUtils.readBytes(config), StandardCharsets.UTF_8));
        assertEquals(7, saved.getJSONObject("roots").getJSONObject("logo").getJSONArray("children").length());
        // The default of true makes this pass only if the load stored false.
        assertFalse(ConfigWrapper.getBoolean("need_update_new_url", true));
    }

    @Test
    public void anOldFileHasItsOldIdsRemappedAndIsSavedAgain() throws Exception {
        // Ids 10 and 0 are expected to be replaced along with their titles and addresses; the -1
        // entry keeps its own address, image and md5.
        String old = "{\"maxPos\":3,\"roots\":{\"logo\":{\"title\":\"logo\",\"pos\":0,\"children\":["
                + "{\"title\":\"旧百度\",\"id\":10,\"pos\":1,\"url\":\"http://m.baidu.com/?from=1012674q\"},"
                + "{\"title\":\"旧导航\",\"id\":0,\"pos\":2,\"url\":\"http://old.example/\"},"
                + "{\"title\":\"自选\",\"id\":-1,\"pos\":3,\"url\":\"http://mine.example/\",\"img\":\"http://i/x.png\",\"md5\":\"abc\"}]}}}";
        FileUtils.writeBytes(config, old.getBytes(StandardCharsets.UTF_8));

        List<LogoItem2> logos = LogoManager.getInstance().getLogos();

        assertEquals(3, logos.size());
        assertEquals(11009, logos.get(0).id);
        assertEquals("百度", logos.get(0).title);
        assertEquals(1016, logos.get(1).id);
        assertEquals("http://m.hao123.com/", logos.get(1).url);
        assertEquals("http://i/x.png", logos.get(2).img);
        assertEquals("abc", logos.get(2).md5);
        // the -1 of a typed site is not an id
        assertEquals(Arrays.asList(11009L, 1016L), LogoManager.getInstance().getLogoIds());
        // saved once remapped, so the next start loads the new ids as they are
        String again = new String(FileUtils.readBytes(config), StandardCharsets.UTF_8);
        assertTrue(again, again.contains("\"id\":11009"));
        assertFalse(ConfigWrapper.getBoolean("need_update_new_url", true));
    }

    @Test
    public void aTileMatchesItsUrlWithOrWithoutSchemeAndTrailingSlash() {
        LogoManager manager = LogoManager.getInstance();
        // No scheme and no trailing slash still match a stored tile, but another path on the same
        // host does not.
        assertTrue(manager.containsLogo("m.hao123.com"));
        assertTrue(manager.containsLogo("http://m.jd.com"));
        assertFalse(manager.containsLogo("http://m.jd.com/other"));
    }
}
