/*
 * Tests the browsing-history store directly and through the history page of the bookmark screen,
 * under Robolectric. Before each test, freshStore nulls HistoryManager's static instance field by
 * reflection, so every test works through a newly built manager. The store tests call addHistory,
 * getTitleByUrl, deleteHistory and queryHistoryToLogoInfo themselves. The page tests start the app
 * and record visits through the tab manager and a hand-fired onPageFinished. They then open the
 * history page from the menu and read, tap or long-press its rows. Visits are kept a few
 * milliseconds apart because the newest-first checks depend on their order.
 */
package com.telretix.browser.history;

import static com.telretix.browser.bookmark.BookmarkManagerTest.longPress;
import static com.telretix.browser.bookmark.BookmarkManagerTest.menu;
import static com.telretix.browser.bookmark.BookmarkManagerTest.next;
import static com.telretix.browser.bookmark.BookmarkManagerTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.bookmark.BookmarkActivity;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.tabview.TabContainer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    /**
     * Manager under test; freshStore replaces it before every test, so no test sees another's
     * visits through this field.
     */
    private HistoryManager history;

    /** The app reports its start to its server: the stand-in answers, so no report is left waiting. */
    @BeforeClass
    public static void startServer() throws Exception {
        BrowsingTest.startServer();
    }

    @Before
    public void freshStore() throws Exception {
        Field instance = HistoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; getInstance then has no cached
        // manager and builds a new one.
        instance.set(null, null);
        history = HistoryManager.getInstance();
    }

    @Test
    public void aVisitIsKeptOncePerUrlWithItsLastTitle() throws Exception {
        long id = history.addHistory("http://a.example/", "A");
        // A second add of the same URL returns the first visit's id, so there is still one record,
        // and the empty title leaves "A" in place.
        assertEquals(id, history.addHistory("http://a.example/", ""));
        assertEquals("A", history.getTitleByUrl("http://a.example/"));
        // The pause gives b and the later revisit of a later times than the first visit to a.
        Thread.sleep(5);
        history.addHistory("http://b.example/", "B");
        Thread.sleep(5);
        history.addHistory("http://a.example/", "A2");

        // The query with limit 100 yields two items, newest first: a was revisited last, so "A2"
        // comes first and b second. With limit 1 only the first item is returned.
        List<LogoItem2> items = history.queryHistoryToLogoInfo(100, true);
        assertEquals(2, items.size());
        assertEquals("A2", items.get(0).title);
        assertEquals("http://b.example/", items.get(1).url);
        assertEquals(1, history.queryHistoryToLogoInfo(1, true).size());
    }

    @Test
    public void anUnknownOrDeletedPageShowsItsUrl() {
        // getTitleByUrl falls back to the URL itself when no record exists.
        assertEquals("http://x.example/", history.getTitleByUrl("http://x.example/"));
        long id = history.addHistory("http://x.example/", "X");
        // After deleteHistory the title falls back to the URL again, and the query finds nothing.
        history.deleteHistory(id);
        assertEquals("http://x.example/", history.getTitleByUrl("http://x.example/"));
        assertEquals(0, history.queryHistoryToLogoInfo(100, true).size());
    }

    /** The current tab opens url and the page finishes loading (the host's part). */
    private static void visit(String url) throws Exception {
        // Keeps this visit's time apart from the previous one, for the newest-first checks.
        Thread.sleep(5);
        TabViewManager.getInstance().jsShowContent(url, null);
        WebView page = TabViewManager.getInstance().getCurrentTab().getTabContent().getWebView();
        // Robolectric's WebView does not finish loads by itself, so the client's onPageFinished is
        // called by hand; visits made this way show up in the history.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    /** Menu → 书签, on the history page. */
    private static HistoryView openHistory(BrowserActivity browser) {
        menu(browser, R.id.menu_bookmarks);
        // next returns the activity the menu started; the pager holds the bookmark and history
        // pages.
        ViewGroup pager = next(BookmarkActivity.class).findViewById(R.id.common_tab_pager);
        // Scans the pager's children until one is the HistoryView; that page must also be the one
        // shown.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i) instanceof HistoryView) {
                assertTrue(pager.getChildAt(i).isShown());
                return (HistoryView) pager.getChildAt(i);
            }
        }
    }

    private static String url(HistoryView list, int position) {
        // position counts the list's attached row views, not adapter items.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_url)).getText().toString();
    }

    @Test
    public void theHistoryPageListsTheVisitsNewestFirstAndATapOpensOne() throws Exception {
        BrowserActivity browser = startApp();
        visit("http://a.example/");
        visit("http://b.example/");
        HistoryView list = openHistory(browser);
        // Two visits give two rows, b first because it was visited last; the row's name shows the
        // stored title.
        assertEquals(2, list.getChildCount());
        assertEquals("http://b.example/", url(list, 0));
        assertEquals(history.getTitleByUrl("http://b.example/"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("http://a.example/", url(list, 1));

        // Tapping row 1 loads a in the current tab and finishes the bookmark screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://a.example/", TabViewManager.getInstance().getCurrentTab().getUrl());
        assertTrue(((BookmarkActivity) list.getContext()).isFinishing());
    }

    @Test
    public void aLongPressOpensAVisitInABackgroundTabOrDeletesIt() throws Exception {
        BrowserActivity browser = startApp();
        visit("http://a.example/");
        visit("http://b.example/");
        TabContainer current = TabViewManager.getInstance().getCurrentTab();
        HistoryView list = openHistory(browser);

        // Long-pressing row 1 and choosing to open in the background adds a second tab at index 1
        // holding a, while the current tab stays the same.
        longPress(list, 1).findViewById(R.id.item_open_back).performClick();
        assertEquals(2, TabViewManager.getInstance().getTabList().size());
        assertEquals(current, TabViewManager.getInstance().getCurrentTab());
        assertEquals("http://a.example/", TabViewManager.getInstance().getTabList().get(1).tabView.getUrl());

        longPress(list, 0).findViewById(R.id.item_delete_history).performClick();
        // Deleting asks for confirmation first; the row disappears later, so the test polls for
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        Waits.until("the row gone", () -> list.getChildCount() == 1);
        assertEquals("http://a.example/", url(list, 0));
        // The delete also reaches the store, which keeps only a.
        assertEquals(1, history.queryHistoryToLogoInfo(100, true).size());
    }

    @Test
    public void theScreenOpensOnThePageLastShown() {
        // Stores page 1 as the page last shown, so the screen opens on it with the edit button
        // visible.
        ConfigManager.getInstance().setDefaultBookmarkHistory(1);
        BrowserActivity browser = startApp();
        menu(browser, R.id.menu_bookmarks);
        BookmarkActivity screen = next(BookmarkActivity.class);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.common_tab_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.btn_edit).isShown());

        // a tap on the history title
        ((ViewGroup) screen.findViewById(R.id.common_tab_strip)).getChildAt(0).performClick();
        // Switching to page 0 hides the edit button, and the next opening of the screen starts on
        // page 0.
        assertFalse(screen.findViewById(R.id.btn_edit).isShown());
        menu(browser, R.id.menu_bookmarks);
        assertEquals(0, ((ViewPager) next(BookmarkActivity.class).findViewById(R.id.common_tab_pager)).getCurrentItem());
    }
}
