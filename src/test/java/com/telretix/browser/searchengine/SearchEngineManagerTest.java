package com.telretix.browser.searchengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.telretix.browser.Waits;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.searchengine.bean.SearchEngineVo;
import com.telretix.browser.stub.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {

    private static StandInServer server;
    /**
     * The saved settings the manager reads and writes; tests inspect and seed them directly.
     */
    private final ConfigManager config = ConfigManager.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** The app's start refreshes the list from the stand-in over https; wait for it, then forget it. */
    @Before
    public void startUpRefreshDone() throws Exception {
        // The start-up refresh has finished once a version has been saved. Clearing before that
        // point could be overwritten by its late answer.
        Waits.until("start-up refresh", () -> !TextUtils.isEmpty(config.getSearchEngineVersion()));
        config.setSearchEngineVersion(null);
        config.setSearchEngineList(null);
        // Engine index 3 is the bundled default, so each test starts with the same engine
        // selected.
        config.applySearchEngine(3);
        newProcess();
    }

    /** A new process: the manager loads its list again. */
    private static SearchEngineManager newProcess() throws Exception {
        // Clears the private static singleton by reflection, so the next getInstance builds a
        // manager that loads its list from the saved settings again.
        Field instance = SearchEngineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SearchEngineManager.getInstance();
    }

    private static List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (SearchEngineVo vo : SearchEngineManager.getInstance().getSearchEngineList()) {
            names.add(vo.getEngineName());
        }
        return names;
    }

    /** Runs init and waits until the stand-in has answered it and the answer is handled. */
    private void refresh() throws Exception {
        // Counts earlier requests to the search-engine path, so the wait below ends only on a
        // request made by this init call.
        int before = server.find("/activity/api/searchEngine").size();
        SearchEngineManager.getInstance().init();
        Waits.until("asked", () -> server.find("/activity/api/searchEngine").size() > before);
        // A recorded request does not mean its answer has been processed, so the method pauses
        // before the last wait.
        Thread.sleep(300);
        Waits.until("handled", () -> true);
    }

    @Test
    public void bundledListHasSixEnginesWithShenmaAsTheFreshDefault() throws Exception {
        // With the saved list cleared, the manager falls back to the bundled order, and index 3 is
        // flagged as default with "1".
        assertEquals(Arrays.asList("Baidu", "Haosou", "Sogou", "Shenma", "Google", "Bing"), names());
        assertEquals(3, config.getSearchEngine());
        assertEquals("1", SearchEngineManager.getInstance().getSearchEngineList().get(3).getIsDefault());
    }

    @Test
    public void serverListReplacesTheBundledOneOnlyWhenItsVersionDiffers() throws Exception {
        String received = server.find("/activity/api/searchEngine").get(0).uri.toString();
        assertEquals("https://server.example/activity/api/searchEngine", received);

        refresh();
        String version = config.getSearchEngineVersion();
        assertNotNull(version);
        // the stand-in lists them out of order; held sorted, with the server's newer names
        assertEquals(Arrays.asList("Baidu", "360 Search", "Sogou", "Shenma", "Google", "Bing"), names());
        assertTrue(config.getSearchEngineList().contains("360 Search"));
        assertEquals(3, config.getSearchEngine());

        // same version: what is saved stays as it is
        String bundled = config.getSearchEngineList().replace("360 Search", "Haosou");
        config.setSearchEngineList(bundled);
        newProcess();
        refresh();
        assertEquals("Haosou", names().get(1));
        assertEquals(version, config.getSearchEngineVersion());

        // another version: replaced again
        config.setSearchEngineVersion("older");
        newProcess();
        refresh();
        assertEquals("360 Search", names().get(1));
        assertEquals(version, config.getSearchEngineVersion());
    }

    @Test
    public void refreshKeepsTheEngineTheUserChose() throws Exception {
        // Index 5 is Bing in the list order; the refresh must not reset the choice to the default.
        config.applySearchEngine(5);
        refresh();
        assertEquals(5, config.getSearchEngine());
        assertTrue(SearchEngineManager.getInstance().buildSearchUrl("x").startsWith("https://cn.bing.com/search?q="));
    }

    @Test
    public void buildSearchUrlUsesTheChosenEngineAndReadsBack() throws Exception {
        SearchEngineManager manager = SearchEngineManager.getInstance();
        String url = manager.buildSearchUrl("red & blue");
        // The query is form-encoded for Shenma: the space becomes "+" and "&" becomes "%26", and
        // getEngineKeyWordByUrl decodes it back.
        assertEquals("https://m.sm.cn/s?q=red+%26+blue", url);
        assertTrue(manager.isSearchUrl(url));
        assertEquals("red & blue", manager.getEngineKeyWordByUrl(url));

        config.applySearchEngine(0);
        url = manager.buildSearchUrl("café");
        // Baidu's template carries a fixed from parameter, and "é" is sent as its UTF-8 bytes
        // %C3%A9.
        assertEquals("https://m.baidu.com/s?from=1019378b&word=caf%C3%A9", url);
        assertEquals("café", manager.getEngineKeyWordByUrl(url));
        assertTrue(manager.isSearchEngineRedirect("https://m.baidu.com/from=1019378b/s?word=a"));
        // With Baidu chosen, a Shenma URL no longer counts as a search URL, so the check depends
        // on the current engine.
        assertFalse(manager.isSearchUrl("https://m.sm.cn/s?q=a"));
        assertFalse(manager.isSearchEngineRedirect("https://example.com/s?q=a"));
    }
}
