package com.telretix.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.StartTest;
import com.telretix.browser.Waits;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.safe.ssl.SSLDialog;
import com.telretix.browser.searchengine.SearchEngineManager;
import com.telretix.browser.service.AdBlockService;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.stub.Launcher;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.tabview.TabContainer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/** The browsing jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Shared with the other test classes through startServer, so requests from earlier tests stay
     * in its log until someone clears it.
     */
    private static StandInServer server;

    /**
     * Runs once per class; the other test classes call it to get the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** Starts the app as a launcher or another app would, and returns its main screen. */
    public static BrowserActivity start(Intent launch) {
        // Welcome screen first, then the main screen built from the intent the welcome screen
        // hands on, the same path a real start takes.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, StartTest.handOver(launch)).setup().get();
        // a user's first tap comes once the home page has loaded, not within the double-tap guard
        Waits.settle(server);
        return activity;
    }

    public static BrowserActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Reads the current tab at every call, so after a tab switch or a new start it returns the tab
     * that is current now.
     */
    public static TabContainer tab() {
        return TabViewManager.getInstance().getCurrentTab();
    }

    public static WebView page() {
        return tab().getTabContent().getWebView();
    }

    /**
     * Null while the current page has been told to load nothing, which the empty-entry test relies
     * on.
     */
    public static String loaded() {
        return shadowOf(page()).getLastLoadedUrl();
    }

    /**
     * The view with the id must be a TextView, or the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the search panel and presses go. */
    static void enter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        // Go submits the text set just before it; the tests expect the search panel to close
        // afterwards.
        activity.findViewById(R.id.search_go).performClick();
    }

    /** A tap on the bottom bar over the given button, fed as the bar's touch events. */
    public static void tapBottom(Activity activity, int id) {
        // The events go to the bar rather than to the button, so the bar's own choice of button by
        // position is what gets tested.
        View bar = activity.findViewById(R.id.toolbar_bottom);
        View button = activity.findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The button's centre in window coordinates is used as a bar coordinate, which holds only
        // while the bar starts at the window's left edge. For example, a button at x 300 that is
        // 120 wide gives x 360; y 10 is measured inside the bar.
        float x = at[0] + button.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Down and up 50 ms apart make a short tap, well below the long-press time.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // The always-true wait idles the main looper once, so work posted by the tap runs before
        // the caller checks anything.
        Waits.until("tap", () -> true);
    }

    @Test
    public void linkFromAnotherAppOpensInATab() {
        // A link from another app goes straight to the page instead of the home page, and the top
        // bar shows its address.
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page")));
        assertEquals("http://example.com/page", loaded());
        assertFalse(tab().isHomeShown());
        assertTrue(activity.findViewById(R.id.toolbar_top).isShown());
        assertEquals("http://example.com/page", text(activity, R.id.text_url));
    }

    @Test
    public void typedAddressOpensInTheCurrentTabWithProgress() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.tv_search_box).performClick();
        Waits.until("search panel", () -> activity.findViewById(R.id.search_frame).isShown());
        enter(activity, "example.org/news");
        assertEquals("http://example.org/news", loaded());
        assertFalse(activity.findViewById(R.id.search_frame).isShown());
        assertEquals("http://example.org/news", text(activity, R.id.text_url));

        // Raises the start of the load and 40 percent progress as the WebView would, which must
        // show the progress bar and the stop button.
        shadowOf(page()).getWebViewClient().onPageStarted(page(), "http://example.org/news", null);
        shadowOf(page()).getWebChromeClient().onProgressChanged(page(), 40);
        assertTrue(activity.findViewById(R.id.progress).isShown());
        assertTrue(activity.findViewById(R.id.btn_stop).isShown());
        // At 100 percent and page finished, the progress bar hides and refresh replaces stop.
        shadowOf(page()).getWebChromeClient().onProgressChanged(page(), 100);
        shadowOf(page()).getWebViewClient().onPageFinished(page(), "http://example.org/news");
        assertFalse(activity.findViewById(R.id.progress).isShown());
        assertTrue(activity.findViewById(R.id.btn_refresh).isShown());
    }

    @Test
    public void wordsSearchWithTheChosenEngineAndAnEmptyEntryLoadsNothing() throws Exception {
        BrowserActivity activity = start();
        activity.findViewById(R.id.tv_search_box).performClick();
        Waits.until("search panel", () -> activity.findViewById(R.id.search_frame).isShown());
        // An entry of spaces only loads nothing and leaves the home page in view.
        enter(activity, "   ");
        assertNull(loaded());
        assertTrue(tab().isHomeShown());

        // Moves the clock on 600 ms so that the second tap on the search box falls outside the
        // double-tap guard mentioned in start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.tv_search_box).performClick();
        Waits.until("search panel", () -> activity.findViewById(R.id.search_frame).isShown());
        enter(activity, "hello world");
        // The engine is the entry at the index stored in config, so the loaded URL must begin with
        // its address and end with the query in form encoding, where the space becomes a plus
        // sign.
        String engine = SearchEngineManager.getInstance().getSearchEngineList()
                .get(ConfigManager.getInstance().getSearchEngine()).getUrl();
        assertTrue(loaded(), loaded().startsWith(engine));
        assertTrue(loaded(), loaded().endsWith("hello+world"));

        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "cats");
        // A web search that arrives while the screen is open goes through the same hand-over and
        // must load exactly the URL that buildSearchUrl makes.
        activity.onNewIntent(StartTest.handOver(search));
        assertEquals(SearchEngineManager.getInstance().buildSearchUrl("cats"), loaded());
    }

    @Test
    public void engineIsChosenFromTheAddressBarIcon() throws Exception {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
        activity.findViewById(R.id.search_icon).performClick();
        ListView engines = (ListView) activity.findViewById(R.id.search_engine_list);
        assertTrue(engines.isShown());
        // Picks position 1 (id 1), which must be stored as engine index 1 and close the list.
        engines.performItemClick(engines, 1, 1);
        assertEquals(1, ConfigManager.getInstance().getSearchEngine());
        assertFalse(engines.isShown());
        assertTrue(SearchEngineManager.getInstance().buildSearchUrl("x")
                .startsWith(SearchEngineManager.getInstance().getSearchEngineList().get(1).getUrl()));

        // words typed in the address bar and cancelled are not searched from the engine-only panel
        activity.findViewById(R.id.text_url).performClick();
        // The address bar opens the search panel; the typed words are then cancelled, and go from
        // the engine panel must keep the current page.
        Waits.until("search panel", () -> activity.findViewById(R.id.search_input).isShown());
        ((EditText) activity.findViewById(R.id.search_input)).setText("dogs");
        activity.findViewById(R.id.search_cancel).performClick();
        activity.findViewById(R.id.search_icon).performClick();
        activity.findViewById(R.id.search_go).performClick();
        assertEquals("http://example.com/", loaded());
    }

    @Test
    public void backForwardHomeAndSwipe() {
        BrowserActivity activity = start();
        // the host's part: each load becomes an entry of the page's history
        TabViewManager.getInstance().jsShowContent("http://a.example/", null);
        // The shadow keeps no history of its own, so each shown address is pushed by hand to let
        // back and forward move between a and b.
        shadowOf(page()).pushEntryToHistory("http://a.example/");
        TabViewManager.getInstance().jsShowContent("http://b.example/", null);
        shadowOf(page()).pushEntryToHistory("http://b.example/");
        shadowOf(page()).getWebViewClient().doUpdateVisitedHistory(page(), "http://b.example/", false);

        // Back and forward on the bar move the page through the pushed entries.
        tapBottom(activity, R.id.rl_backward);
        assertEquals("http://a.example/", page().getUrl());
        tapBottom(activity, R.id.rl_forward);
        assertEquals("http://b.example/", page().getUrl());

        // Home shows the home container over the page and hides the content frame. Back from there
        // shows the page again at b, without stepping back in its history.
        tapBottom(activity, R.id.rl_home);
        assertTrue(tab().isHomeShown());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.home_container)).getChildAt(0).isShown());
        assertFalse(activity.findViewById(R.id.content_frame).isShown());
        tapBottom(activity, R.id.rl_backward);
        assertFalse(tab().isHomeShown());
        assertEquals("http://b.example/", page().getUrl());

        // a swipe from the left edge to the middle goes back
        long now = SystemClock.uptimeMillis();
        float y = 200;
        // The touch begins at x 1 on the left edge and ends at half the screen width, which must
        // count as a back gesture and move from b to a.
        page().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        page().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, AppConfig.screenWidth / 2f, y, 0));
        page().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, AppConfig.screenWidth / 2f, y, 0));
        assertEquals("http://a.example/", page().getUrl());
    }

    @Test
    public void aSwipeFromTheHeldMenuButtonOpensNoSearch() {
        BrowserActivity activity = start();
        View bar = activity.findViewById(R.id.toolbar_bottom);
        View menu = activity.findViewById(R.id.rl_menu);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        float x = at[0] + menu.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The press lands on the menu button, moves 300 px to the left, and is then held for 2
        // seconds; no search panel may open.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 300, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // held past the long-press time
        assertFalse(activity.findViewById(R.id.search_frame).isShown());
    }

    @Test
    public void backKeyFromAPageGoesHomeThenLeaves() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.tv_search_box).performClick();
        Waits.until("search panel", () -> activity.findViewById(R.id.search_frame).isShown());
        enter(activity, "example.org/news");
        backGoesHomeThenLeaves(activity);
    }

    @Test
    public void backKeyOnTheHomeButtonsPageShowsThePageFirstThenLeaves() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page")));
        // With the home page shown over a loaded page, the first back brings the page back, with
        // its address, before the usual home-then-leave order.
        tapBottom(activity, R.id.rl_home);
        activity.onBackPressed();
        assertFalse(tab().isHomeShown());
        assertEquals("http://example.com/page", text(activity, R.id.text_url));
        backGoesHomeThenLeaves(activity);
    }

    /** From a first page, back shows the home page, and back again leaves the main screen. */
    public static void backGoesHomeThenLeaves(BrowserActivity activity) {
        // Requires a page in view; the first back swaps it for the home page without closing, and
        // the second back finishes the screen.
        assertFalse(tab().isHomeShown());
        activity.onBackPressed();
        assertTrue(tab().isHomeShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshAndStop() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
        activity.findViewById(R.id.btn_refresh).performClick();
        // One press of refresh must reload the page exactly once.
        assertEquals(1, shadowOf(page()).getReloadInvocations());

        // Loading is marked by the page-start event and cleared by the stop button.
        shadowOf(page()).getWebViewClient().onPageStarted(page(), "http://example.com/", null);
        assertTrue(tab().isLoading());
        activity.findViewById(R.id.btn_stop).performClick();
        assertFalse(tab().isLoading());
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBackAtTheNextStart() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/")));
        TabContainer first = tab();
        tapBottom(activity, R.id.rl_multiwindow);
        assertTrue(activity.findViewById(R.id.tab_switcher).isShown());
        // A new tab opens on the home page and closes the switcher; the second tab gets its page
        // through jsShowContent.
        activity.findViewById(R.id.tab_new).performClick();
        assertFalse(activity.findViewById(R.id.tab_switcher).isShown());
        assertTrue(tab().isHomeShown());
        TabViewManager.getInstance().jsShowContent("http://two.example/", null);
        assertEquals(2, TabViewManager.getInstance().getTabList().size());

        tapBottom(activity, R.id.rl_multiwindow);
        ((android.view.ViewGroup) activity.findViewById(R.id.tab_list)).getChildAt(0).performClick();
        assertEquals(first, tab());
        assertEquals("http://one.example/", loaded());

        // the next start brings both tabs back, the current one current
        BrowserActivity next = start();
        assertEquals(2, TabViewManager.getInstance().getTabList().size());
        assertEquals("http://one.example/", loaded());

        tapBottom(next, R.id.rl_multiwindow);
        android.view.ViewGroup pages = (android.view.ViewGroup) next.findViewById(R.id.tab_list);
        // Closing the second tab from its card must shrink both the manager's list and the shown
        // cards to one.
        pages.getChildAt(1).findViewById(R.id.tab_page_close).performClick();
        assertEquals(1, TabViewManager.getInstance().getTabList().size());
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void passwordSwitchOffStopsFormSavingInEveryOpenTab() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/")));
        // Opened straight from the screen's new-tab button, so two tabs exist before the setting
        // changes.
        activity.findViewById(R.id.tab_new).performClick();
        assertEquals(2, TabViewManager.getInstance().getTabList().size());
        ConfigManager.getInstance().setSaveAccountServer(true); // the server shows the row

        activity.findViewById(R.id.menu_settings).performClick();
        // The settings screen is built from the intent the main screen started, as a real start
        // would do.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Turning the row off must clear the setting and turn off form saving in the WebView of
        // every open tab, not only the current one.
        settings.findViewById(R.id.line_acount_pwd_sv).performClick();
        assertFalse(ConfigManager.getInstance().isSaveAccount());
        for (TabViewManager.TabItem item : TabViewManager.getInstance().getTabList()) {
            assertFalse(item.tabView.getTabContent().getWebView().getSettings().getSaveFormData());
        }
    }

    @Test
    public void certificateErrorShowsTheWarning() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://bad.example/")));
        // Made without its constructor so that its shadow can record whether proceed was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // A certificate whose dates lie at the epoch, reported as SSL_EXPIRED for the page's own
        // URL.
        SslCertificate certificate = new SslCertificate("CN=bad.example", "CN=Nobody", new Date(0), new Date(0));
        shadowOf(page()).getWebViewClient().onReceivedSslError(page(), handler,
                new SslError(SslError.SSL_EXPIRED, certificate, "https://bad.example/"));
        // The warning screen is read from the application's queue of started activities, then
        // built so that its continue button can be pressed.
        Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSLDialog.class.getName(), warning.getComponent().getClassName());
        SSLDialog dialog = Robolectric.buildActivity(SSLDialog.class, warning).setup().get();
        dialog.findViewById(R.id.btn_continue).performClick();
        // Continue must tell the error handler to proceed with the page.
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasProceedCalled());
    }

    @Test
    public void adBlockingLeavesFlaggedRequestsUnloadedAndTells() throws Exception {
        // the host's part: the system binds the ad-block service the app asks for, as its manifest declares it
        Launcher.bindDeclaredService(new Intent(RuntimeEnvironment.getApplication(), AdBlockService.class));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")));
        // Idles the main looper once so that the service connection's callback runs before
        // requests are checked.
        Waits.until("bound", () -> true);

        // A non-null response means the request was answered in place and the network load
        // blocked; null lets the WebView load it as usual.
        assertNotNull(shadowOf(page()).getWebViewClient().shouldInterceptRequest(page(), "http://pos.baidu.com/ad.js"));
        assertNull(shadowOf(page()).getWebViewClient().shouldInterceptRequest(page(), "http://news.example/app.js"));
        shadowOf(page()).getWebViewClient().onPageFinished(page(), "http://news.example/");
        Waits.until("tip", () -> ShadowToast.getTextOfLatestToast() != null);
        // After the page finishes, the tip must mention the count of blocked requests, one here.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));

        ConfigManager.getInstance().applyAdBlock(false);
        // With ad blocking turned off, the same ad URL must pass through.
        assertNull(shadowOf(page()).getWebViewClient().shouldInterceptRequest(page(), "http://pos.baidu.com/ad.js"));
    }
}
