package com.telretix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telretix.browser.bookmark.BookmarkManagerTest.longPress;
import static com.telretix.browser.bookmark.BookmarkManagerTest.menu;
import static com.telretix.browser.bookmark.BookmarkManagerTest.next;
import static com.telretix.browser.bookmark.BookmarkManagerTest.startApp;

import android.widget.ListView;

import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.bookmark.BookmarkActivity;
import com.telretix.browser.bookmark.BookmarkInfo;
import com.telretix.browser.bookmark.BookmarkManager;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * One instance serves every test class, and its log keeps growing until a test clears it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        BrowsingTest.startServer();
        server = StandInServer.shared();
    }

    /** Waits until the reports of the app's start are answered and nothing more arrives. */
    static void settle() throws Exception {
        // A nonzero alive timestamp in the config marks that the alive report got its answer.
        Waits.until("alive answered", () -> ConfigManager.getInstance().getCheckLiveTimestamp() != 0);
        // Repeats 300 ms windows until one passes with no new request; the always-true wait only
        // idles the main looper once so that answers reach their callbacks.
        int seen;
        do {
            seen = server.received().size();
            Thread.sleep(300);
            Waits.until("idle", () -> true);
        } while (seen != server.received().size());
    }

    @Test
    public void startReportsInstallUpdateAndAliveOncePerDay() throws Exception {
        settle();
        // A fresh start of version 1.0 sends installEnd with that version and stores 1.0 as the
        // last run version.
        assertTrue(server.find("log.php", "type", "installEnd", "ver", "1.0").size() > 0);
        assertEquals("1.0", ConfigManager.getInstance().getLastRunVersion());

        server.clear();
        // An older stored version followed by a new onCreate makes the start look like the first
        // one after an upgrade: updateEnd must be sent, with no second alive on the same day and
        // no installEnd.
        ConfigManager.getInstance().setLastRunVersion("0.9");
        ((JuziApp) RuntimeEnvironment.getApplication()).onCreate();
        Waits.until("updateEnd", () -> !server.find("log.php", "type", "updateEnd").isEmpty());
        // Gives any unwanted report 300 ms to arrive before the two emptiness checks.
        Thread.sleep(300);
        assertTrue(server.find("log.php", "type", "alive").isEmpty());
        assertTrue(server.find("log.php", "type", "installEnd").isEmpty());
    }

    @Test
    public void countedEventsReachTheServerAndAreThenCleared() throws Exception {
        settle();
        Statistics.incrementStatCount("a9");
        Statistics.incrementStatCount("a9");
        // Counts are kept in the config settings under the event key, so two increments read back
        // as 2.
        Waits.until("counted", () -> ConfigManager.getInstance().getIntSetting("a9") == 2);
        Statistics.sendFuncStatistics(Statistics.funcStatUrl);
        Waits.until("funcStat", () -> !server.find("log.php", "type", "funcStat", "a9", "2").isEmpty());
        // After the send, the stored count goes back to 0, so a later send starts from nothing.
        Waits.until("cleared", () -> ConfigManager.getInstance().getIntSetting("a9") == 0);
    }

    @Test
    public void navIdComesFromTheBusinessListThenTheNavigationHosts() {
        // A URL on the business list gives its own id, 1001; a navigation host gives 3 whatever
        // the path; an unknown host and the empty string both give "0".
        assertEquals("1001", Statistics.getNavId("http://m.jd.com/"));
        assertEquals("3", Statistics.getNavId("http://m.toutiao.com/some/page"));
        assertEquals("0", Statistics.getNavId("http://unknown.example/"));
        assertEquals("0", Statistics.getNavId(""));
    }

    @Test
    public void theBookmarkReportCountsBookmarksNotFolders() throws Exception {
        // Builds three bookmarks, two inside one folder and one at the top level.
        BookmarkInfo folder = BookmarkManager.getInstance().addFolder("F", null);
        BookmarkManager.getInstance().addBookmark("A", "http://a.example/", folder);
        BookmarkManager.getInstance().addBookmark("B", "http://b.example/", folder);
        BookmarkManager.getInstance().addBookmark("K", "http://k.example/", null);
        ConfigManager.getInstance().setDefaultBookmarkHistory(1);
        BrowserActivity browser = startApp();
        menu(browser, R.id.menu_bookmarks);
        ListView list = (ListView) next(BookmarkActivity.class).findViewById(R.id.list);

        // Deletes the list item at position 1 and confirms. The expected mk=2 is the three
        // bookmarks less the deleted one, with the folder not counted.
        longPress(list, 1).findViewById(R.id.item_delete_bookmark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        Waits.until("mk=2", () -> !server.find("log.php", "type", "bookMark", "mk", "2").isEmpty());
    }
}
