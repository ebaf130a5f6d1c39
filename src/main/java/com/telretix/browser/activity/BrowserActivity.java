/*
 * Runs the browser's main screen and is the callback target for the tabs, web pages, bottom bar,
 * menus and settings. onCreate builds the bar, menu, animator, share and float controllers, binds
 * the ad-block service, attaches the shared TabViewManager, restores or opens tabs, starts the
 * update checks, handles the launching intent, shows the guide on a first run and asks the server
 * for its switches. Page events end in refreshBars, which redraws the address bar, bottom bar and
 * tab count from the current tab. pageUrl and blockedOnPage carry the current page and its
 * blocked-request count between the request-interception thread and the page callbacks. Setting
 * changes arrive through onIntChanged and onBooleanChanged and are applied to every tab.
 */
package com.telretix.browser.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.base.BaseActivity;
import com.telretix.browser.bookmark.BookmarkActivity;
import com.telretix.browser.bookmark.BookmarkSavePathActivity;
import com.telretix.browser.bookmark.EditBookmarkActivity;
import com.telretix.browser.download.DownloadActivity;
import com.telretix.browser.download.DownloadHelper;
import com.telretix.browser.common.ui.CommonProgressBar1;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.history.HistoryManager;
import com.telretix.browser.homepage.customlogo.EditLogoView;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.homepage.weather.LocationFinder;
import com.telretix.browser.http.HttpProxy;
import com.telretix.browser.interfaces.SettingsChangeListener;
import com.telretix.browser.listener.MenuListener;
import com.telretix.browser.listener.DownloadCompleteListener;
import com.telretix.browser.listener.PageStatusListener;
import com.telretix.browser.listener.PairListener;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.listener.ToolbarClickListener;
import com.telretix.browser.listener.WebViewEventListener;
import com.telretix.browser.listener.ZoomController;
import com.telretix.browser.manager.AdBlockServiceManager;
import com.telretix.browser.manager.BrowserManagerRegistry;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.SettingsManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.service.IAdBlockService;
import com.telretix.browser.setting.ClearDataActivity;
import com.telretix.browser.setting.NightModeActivity;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.tabview.HomeView;
import com.telretix.browser.tabview.TabContainer;
import com.telretix.browser.tabview.WebContent;
import com.telretix.browser.update.UpdateChecker;
import com.telretix.browser.update.UpdateChecker2;
import com.telretix.browser.update.UpdateHandler;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.browser.view.AddressBarController;
import com.telretix.browser.view.FloatView;
import com.telretix.browser.view.FloatViewController;
import com.telretix.browser.view.FullScreenController;
import com.telretix.browser.view.FunctionMenu;
import com.telretix.browser.view.GuideView;
import com.telretix.browser.view.NightModeAnimator;
import com.telretix.browser.view.NoImageAnimator;
import com.telretix.browser.view.SearchFrame;
import com.telretix.browser.view.ShareView;
import com.telretix.browser.view.TabPage;
import com.telretix.browser.view.TabPageListener;
import com.telretix.browser.view.ToolbarBottomController;
import com.telretix.browser.view.ToolbarMenuView;
import com.telretix.browser.welcome.WelcomeJsonParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The browser's main screen: the tabs with the home page, the address bar, the bottom bar, the
 * search panel, the tab switcher, the function menu and its modes, the share sheet, the float view
 * and the first-run guide.
 */
public class BrowserActivity extends BaseActivity implements ToolbarClickListener,
        WebViewEventListener, WebContent.EventCallback, WebContent.DataStore, ZoomController,
        TabPageListener, PreferenceListener, MenuListener, DownloadCompleteListener {

    /** The address to open, put by WelcomeActivity. */
    public static final String EXTRA_GOTO = "com.telretix.browser.BrowserActivity.goto";

    private TabViewManager tabs;
    private HomeView homeView;
    private SearchFrame searchFrame;
    private AddressBarController addressBar;
    private ToolbarBottomController bottomBar;
    private ToolbarMenuView menuView;
    private FullScreenController fullScreen;
    private FunctionMenu functionMenu;
    private NightModeAnimator nightAnimator;
    private NoImageAnimator noImageAnimator;
    private ShareView shareView;
    private FloatViewController floatView;
    private GuideView guideView;
    private CommonProgressBar1 progressBar;
    private View tabSwitcher;
    private LinearLayout tabList;
    private AdBlockServiceManager adBlock;
    /**
     * Filled through addPageListener; each listener receives every load status that onLoadStatus
     * reports.
     */
    private final List<PageStatusListener> pageListeners = new ArrayList<PageStatusListener>();
    /**
     * Volatile because shouldInterceptRequest, which WebView calls off the UI thread, reads it as
     * the page a request belongs to.
     */
    private volatile String pageUrl;
    /**
     * Counts the requests blocked since the last address change; onUrlChanged resets it, and
     * onPageFinished adds it to the stored total.
     */
    private volatile int blockedOnPage;
    /**
     * Set by onSwipeBack and onSwipeForward, and consumed and reset by onSwipeEnd.
     */
    private float swipeDistance;
    private boolean swipeBack;
    /** The tab whose home page the back key showed from its first page: back there leaves. */
    private TabContainer homeByBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Built first because the address bar and bottom bar controllers both take it.
        searchFrame = new SearchFrame(this);
        addressBar = new AddressBarController(browserActions, this, (ViewGroup) findViewById(R.id.main_content), searchFrame);
        addressBar.initViews();
        progressBar = (CommonProgressBar1) findViewById(R.id.progress);
        menuView = (ToolbarMenuView) findViewById(R.id.toolbar_menu);
        bottomBar = new ToolbarBottomController(this, this, searchFrame, menuView);
        functionMenu = new FunctionMenu(this, this);
        functionMenu.initViews();
        nightAnimator = new NightModeAnimator(this, findViewById(R.id.night_mode_layout));
        nightAnimator.bindViews();
        noImageAnimator = new NoImageAnimator(this, findViewById(R.id.noimg_layout));
        noImageAnimator.bindViews();
        // init takes the address bar, bottom bar and function menu, so it must run after all three
        // exist.
        fullScreen = new FullScreenController(this);
        fullScreen.init(addressBar, bottomBar, functionMenu);
        // The listener follows later toolbar position changes; the direct call applies the stored
        // position once now.
        SettingsManager.getInstance().registerListener(toolbarPosition);
        bottomBar.onIntChanged("TOOLBAR_POS", SettingsManager.getInstance().getToolbarPos());
        shareView = (ShareView) findViewById(R.id.share_view);
        shareView.setShareListener(new PageSharer(this));
        floatView = new FloatViewController((FloatView) findViewById(R.id.float_view), this);
        floatView.setEnabled(!JuziApp.getInstance().isFloatViewBlocked());
        DeviceUtils.setFullScreen(this, ConfigManager.getInstance().isFullScreen());
        if (ConfigManager.getInstance().isScreenLock()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setNightBrightness(ConfigManager.getInstance().isNightMode());
        // ACTION_DOWN is always consumed so that the view keeps receiving the MOVE and UP events
        // of the gesture; CANCEL and every other action return false.
        findViewById(R.id.toolbar_bottom).setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    bottomBar.onTouchDown(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return bottomBar.onTouchMove(event);
                case MotionEvent.ACTION_UP:
                    return bottomBar.onTouchUp(event);
                default:
                    return false;
            }
        });
        findViewById(R.id.menu_settings).setOnClickListener(v -> openFromMenu(SettingActivity.class));
        findViewById(R.id.menu_bookmarks).setOnClickListener(v -> openFromMenu(BookmarkActivity.class));
        // The current tab's title and address fill in the bookmark editor; tabs is assigned
        // further down in onCreate, but this runs only on a click.
        findViewById(R.id.menu_add_bookmark).setOnClickListener(v -> {
            menuView.hide();
            startActivity(new Intent(this, EditBookmarkActivity.class)
                    .putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_ADD_BOOKMARK)
                    .putExtra("name", tabs.getCurrentTitle()).putExtra("url", tabs.getCurrentUrl()));
        });
        findViewById(R.id.menu_downloads).setOnClickListener(v -> openFromMenu(DownloadActivity.class));
        findViewById(R.id.menu_night_mode).setOnClickListener(v -> openFromMenu(NightModeActivity.class));
        tabSwitcher = findViewById(R.id.tab_switcher);
        tabList = (LinearLayout) findViewById(R.id.tab_list);
        // The new tab is added in the background; onTabPageAdded then switches to it and closes
        // the switcher.
        findViewById(R.id.tab_new).setOnClickListener(v ->
                onTabPageAdded(new TabPage(this, tabs.addTab(null, true, true), this, null)));
        findViewById(R.id.tab_switcher_close).setOnClickListener(v -> tabSwitcher.setVisibility(View.GONE));

        BrowserManagerRegistry registry = BrowserManagerRegistry.getInstance();
        registry.setPageListener(this);
        registry.setDownloadListener(this);
        // adBlock must be set before bind; while the bound service is not yet available,
        // shouldInterceptRequest lets every request through.
        setWebViewManager(new AdBlockServiceManager());
        adBlock.bind(this);

        ViewGroup homeContainer = (ViewGroup) findViewById(R.id.home_container);
        // Inflated without attaching to the parent, then added explicitly, so the layout params
        // come from homeContainer.
        ViewGroup home = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_home, homeContainer, false);
        homeContainer.addView(home);
        homeView = new HomeView(home);
        tabs = TabViewManager.getInstance();
        homeView.getSearchView().attach(tabs, searchFrame, this, fullScreen,
                (ScrollPositionListener) home.findViewById(R.id.view_edit_logo));
        tabs.attach(this, homeView, (ViewGroup) findViewById(R.id.content_frame), this, this, this,
                fullScreen, null, null);
        // When no saved tabs are restored, one fresh tab is opened so that a current tab exists
        // for the calls below.
        if (!tabs.restoreTabs()) {
            tabs.addTab(null, true, true);
        }
        ConfigManager.getInstance().addObserver(this);
        PluginManager.getInstance().init(this);
        // The update checker gets a condition that holds only while the current tab shows its home
        // page.
        ThreadManager.execute(new UpdateChecker(new UpdateHandler(this), true,
                () -> tabs.getCurrentTab() != null && tabs.getCurrentTab().isHomeShown()));
        // Of the updated item names, welcome downloads all welcomes and updateLogo notifies the
        // logo listeners; any other name is ignored.
        ThreadManager.execute(new UpdateChecker2((name, file) -> {
            if ("welcome".equals(name)) {
                WelcomeJsonParser.downloadAllWelcomes();
            } else if ("updateLogo".equals(name)) {
                LogoManager.getInstance().notifyListeners(false);
            }
        }));
        // Handled only after the tabs exist, because an address from the intent is loaded into
        // them.
        handleIntent(getIntent());
        if (!ConfigManager.getInstance().isGuideViewFinished()) {
            guideView = new GuideView(this);
            guideView.setGuideListener(this::onGuideFinished);
            ((ViewGroup) findViewById(R.id.main_root)).addView(guideView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The float view may show only when no guide covers the screen; onGuideFinished allows it
        // later.
        floatView.setReady(guideView == null);
        floatView.refresh();
        // Asks for version 2 of the switch settings with the common parameters; onSwitches
        // receives the reply.
        HttpProxy.sendPack(Statistics.appendCommonParams(HttpProxy.buildUrl(HttpProxy.SWITCH_URL, "v", "2")), null,
                this::onSwitches);
        LocationFinder.locate(this);
    }

    /** The server's switches: each flag stored, and the banner, hot card and float view given their data. */
    private void onSwitches(String reply) {
        // With no reply, the stored switches stay as they were.
        if (reply == null) {
            return;
        }
        try {
            // The banner, hotCard, float and saveAccount sections and each enabled flag are all
            // read before the first value is stored, so if any of them is missing the exception is
            // thrown first and nothing changes.
            JSONObject switches = new JSONObject(reply);
            BannerData banner = bannerData(switches.getJSONObject("banner"));
            BannerData hotCard = bannerData(switches.getJSONObject("hotCard"));
            BannerData floatData = bannerData(switches.getJSONObject("float"));
            ConfigManager config = ConfigManager.getInstance();
            config.setSaveAccountServer(switches.getJSONObject("saveAccount").getBoolean("enabled"));
            config.setBannerEnableServer(banner.isEnabled());
            config.setHotCardFromServer(hotCard.isEnabled());
            ConfigWrapper.putString("float_img_url", floatData.getImgUrl());
            ConfigWrapper.putString("float_link_url", floatData.getLink());
            config.setFloatEnableServer(floatData.isEnabled());
            // The home views get new data only for an enabled banner or hot card; a disabled one
            // just changes the stored flag.
            if (banner.isEnabled()) {
                homeView.getSearchView().applyBannerData(banner);
            }
            if (hotCard.isEnabled()) {
                homeView.getSearchView().onHotCardDataChanged("HOT_CARD_ENABLE", hotCard);
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    private static BannerData bannerData(JSONObject item) throws JSONException {
        // enabled is required and throws when missing; every other field falls back to null when
        // absent.
        return new BannerData(item.getBoolean("enabled"), item.optString("imgUrl", null), item.optString("link", null),
                item.optString("newsUrl", null), item.optString("backgroundUrl", null), item.optString("title", null),
                item.optString("moreUrl", null));
    }

    private void openFromMenu(Class<?> screen) {
        menuView.hide();
        startActivity(new Intent(this, screen));
    }

    /** A page's download goes to the download dialog, with the page as referer. */
    @Override
    public void onDownloadComplete(String url, String userAgent, String contentDisposition, String mimeType,
                                   String fileName, String description, long size) {
        // The page on screen, not the download address, goes in as referer, together with the
        // cookies stored for the download address.
        DownloadHelper.startDownload(pageUrl, url, CookieManager.getInstance().getCookie(url), userAgent,
                contentDisposition, mimeType, size);
    }

    /** The first-run guide is done with for good; the float view may show. */
    private void onGuideFinished() {
        // The null check makes a second call do nothing once the guide has been removed.
        if (guideView != null) {
            ConfigManager.getInstance().setGuideViewFinished(true);
            ((ViewGroup) guideView.getParent()).removeView(guideView);
            guideView = null;
            floatView.setReady(true);
            floatView.refresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning this newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Reader mode is on or off for the current page (from the plugins' bridge thread). */
    public void setReadModeState(final boolean enabled) {
        // Runs on the UI thread because the call arrives from the bridge thread; applyReadMode
        // gets 1 when reader mode is enabled and 2 when it is not.
        runOnUiThread(() -> {
            TabContainer tab = tabs.getCurrentTab();
            if (tab != null) {
                tab.applyReadMode(enabled ? 1 : 2);
            }
        });
    }

    /** The reader-mode script now runs in the current page. */
    public void onReadModeOpened() {
        ToastUtil.getInstance().show(R.string.read_mode_opened);
    }

    /** A link from another app opens in the current tab; a web search shows its results. */
    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_GOTO);
        // An EXTRA_GOTO address wins over a web-search action carried in the same intent.
        if (url != null) {
            tabs.jsShowContent(url, null);
        } else if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            searchFrame.go(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the current tab is resumed or paused with the activity.
        if (tabs.getCurrentTab() != null) {
            tabs.getCurrentTab().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabs.getCurrentTab() != null) {
            tabs.getCurrentTab().onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are refreshed before the float view, full-screen controller, search box and bottom
        // bar lay themselves out again, since they may read them.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = AppConfig.displayWidth = metrics.widthPixels;
        AppConfig.screenHeight = AppConfig.displayHeight = metrics.heightPixels;
        floatView.onConfigurationChanged(newConfig);
        fullScreen.refreshPosition();
        homeView.getSearchView().resizeSearchBox();
        homeView.getSearchView().updateSearchBoxLayout();
        bottomBar.resetLayout();
    }

    @Override
    protected void onDestroy() {
        ConfigManager.getInstance().removeObserver(this);
        ConfigManager.getInstance().removeObserver(bottomBar);
        SettingsManager.getInstance().unregisterListener(toolbarPosition);
        shareView.unregisterListener();
        shareView.release();
        homeView.getSearchView().unregisterWeatherReceiver();
        // Every tab's view is released before the registry and plugin caches are cleared;
        // super.onDestroy runs last.
        for (TabViewManager.TabItem item : tabs.getTabList()) {
            item.tabView.release();
        }
        BrowserManagerRegistry.getInstance().clear();
        PluginManager.getInstance().clearCaches();
        adBlock.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the topmost open layer, in this order: logo editor, search panel, tab
        // switcher, toolbar menu, function menu, share sheet; only then does it navigate the tab,
        // and with nothing left it leaves the activity.
        TabContainer tab = tabs.getCurrentTab();
        EditLogoView logoEditor = (EditLogoView) findViewById(R.id.view_edit_logo);
        if (logoEditor.isShown()) {
            logoEditor.onBackPressed();
        } else if (searchFrame.isShowing()) {
            searchFrame.hide();
        } else if (tabSwitcher.getVisibility() == View.VISIBLE) {
            tabSwitcher.setVisibility(View.GONE);
        } else if (menuView.getVisibility() == View.VISIBLE) {
            menuView.hide();
        } else if (functionMenu.isShowing()) {
            functionMenu.hide();
        } else if (shareView.isShown()) {
            shareView.hideMenu();
        } else if (tab != null && (!tab.isHomeShown() || (tab.canGoBack() && tab != homeByBack))) {
            // firstPage means a page with no history is shown, so onBackwardClick shows the home
            // page and homeByBack remembers the tab. Example: open a link in a new tab, back shows
            // home, and a second back leaves instead of returning to the page.
            boolean firstPage = !tab.isHomeShown() && !tab.getTabContent().canGoBack();
            onBackwardClick();
            homeByBack = firstPage ? tab : null;
        } else {
            // When the exit-clear setting is on, data is cleared before the activity finishes.
            if (ConfigManager.getInstance().isExitClear()) {
                ClearDataActivity.clear(this, true, true, true);
            }
            super.onBackPressed();
        }
    }

    // The bars, as the current tab's page changes.

    private void refreshBars() {
        TabContainer tab = tabs.getCurrentTab();
        // With no tab nothing is redrawn, including the tab count.
        if (tab == null) {
            return;
        }
        String url = tab.getCurrentUrl();
        if (tab.isHomeShown()) {
            // On the home page the address text is cleared, and the bottom bar's third argument is
            // whether the tab holds a page address, matching onForwardClick, which returns to the
            // page only then.
            addressBar.refreshAddressText(null);
            bottomBar.updateNavState(true, url, url != null, tab.canGoBack());
        } else {
            addressBar.showToolbar();
            addressBar.showAddressBar(true);
            addressBar.refreshAddressText(url);
            // A page passes the web view's own back state, since onBackwardClick shows the home
            // page when that history is empty.
            bottomBar.updateNavState(tab.getTabContent().canGoBack(), url, tab.canGoForward(), tab.canGoBack());
        }
        ((TextView) findViewById(R.id.tab_count)).setText(String.valueOf(tabs.getTabList().size()));
    }

    @Override
    public void onUrlChanged(String url) {
        pageUrl = url;
        // A new address starts a fresh blocked-request count.
        blockedOnPage = 0;
        refreshBars();
    }

    @Override
    public void onPageStarted() {
        addressBar.showStopButton();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished() {
        addressBar.showRefreshButton();
        progressBar.setVisibility(View.INVISIBLE);
        refreshBars();
        // Tabs are saved after each finished load.
        tabs.saveTabs();
        if (blockedOnPage > 0) {
            // The blocked count goes into the stored total with the tip setting, then is reset so
            // that a later finish on the same page does not add it twice.
            ConfigManager.getInstance().addAdBlockedCount(blockedOnPage, ConfigManager.getInstance().isAdBlockTipEnabled());
            blockedOnPage = 0;
        }
    }

    @Override
    public void onPageError() {
        addressBar.showRefreshButton();
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void saveHistory(String url, String title) {
        // No history is kept in privacy mode, for a null address, or for about: pages such as
        // about:blank.
        if (!ConfigManager.getInstance().isPrivacyMode() && url != null && !url.startsWith("about:")) {
            HistoryManager.getInstance().addHistory(url, title);
        }
    }

    // The bottom bar.

    @Override
    public void onBackwardClick() {
        TabContainer tab = tabs.getCurrentTab();
        // On the home page, back returns to the tab's page when it can; on a page the web view
        // goes back; a page without history shows the home page instead, and onHomeClick refreshes
        // the bars itself, hence the early return.
        if (tab.isHomeShown()) {
            if (tab.canGoBack()) {
                tab.showWebContent();
            }
        } else if (tab.getTabContent().canGoBack()) {
            tab.goBack();
        } else {
            onHomeClick();
            return;
        }
        refreshBars();
    }

    @Override
    public void onForwardClick() {
        TabContainer tab = tabs.getCurrentTab();
        if (tab.isHomeShown()) {
            // From the home page, forward returns to the tab's page only when the tab holds an
            // address.
            if (tab.getCurrentUrl() != null) {
                tab.showWebContent();
            }
        } else if (tab.canGoForward()) {
            tab.goForward();
        }
        refreshBars();
    }

    @Override
    public void onHomeClick() {
        TabContainer tab = tabs.getCurrentTab();
        // Clearing homeByBack lets back on this home page return to the page instead of leaving.
        homeByBack = null;
        tab.showHomeContent();
        tabs.setHomeVisibility(View.VISIBLE);
        tabs.setWebVisibility(View.GONE);
        refreshBars();
        // Saved so that the tab's switch to its home page is written along with the other tabs.
        tabs.saveTabs();
    }

    @Override
    public void onMenuClick() {
        menuView.toggle();
    }

    @Override
    public void onMultiWindowClick() {
        // The list is rebuilt on every open, so it shows tabs added or closed since the last time;
        // tapping an entry switches to that tab and closes the switcher.
        tabList.removeAllViews();
        for (TabViewManager.TabItem item : tabs.getTabList()) {
            final TabContainer tab = item.tabView;
            tabList.addView(new TabPage(this, tab, this, v -> {
                tabs.switchToTab(tab);
                tabSwitcher.setVisibility(View.GONE);
            }));
        }
        tabSwitcher.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareClick() {
        menuView.hide();
        shareView.showMenu();
    }

    @Override
    public void onSkinClick() {
        menuView.hide();
    }

    // The tab switcher.

    @Override
    public void onTabPageAdded(TabPage tabPage) {
        tabs.switchToTab(tabPage.getTab());
        tabSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void onTabPageRemoved(TabPage tabPage) {
        tabs.closeTab(tabPage.getTab());
        // Reopening the switcher rebuilds the list without the closed tab.
        onMultiWindowClick();
    }

    /** The address bar's more button, and a page's address shown. */
    private final PairListener browserActions = new PairListener() {
        @Override
        public void onStart() {
            // Opens the function menu; onStop hides the toolbar menu.
            functionMenu.show();
        }

        @Override
        public void onStop() {
            menuView.hide();
        }
    };

    /** The share sheet moves the bottom bar. */
    private final SettingsChangeListener toolbarPosition = new SettingsChangeListener() {
        @Override
        public void onIntSettingChanged(String key, int value) {
            bottomBar.onIntChanged(key, value);
        }

        @Override
        public void onBooleanSettingChanged(String key, boolean value) {
        }
    };

    // The function menu's image modes: 0 pictures, 1 never, 2 smart.

    @Override
    public void setImageMode(int mode) {
        // Only the stored setting changes here; the tabs and the no-image overlay change in
        // onIntChanged for ENABLE_IMG.
        ConfigManager.getInstance().setImageMode(mode);
    }

    @Override
    public void onModeSelected(int mode) {
        setImageMode(mode);
    }

    // Swipes back and forward, from the home page and from pages.

    @Override
    public void reset() {
        swipeDistance = 0;
    }

    @Override
    public void onSwipeBack(float distance) {
        swipeBack = true;
        swipeDistance = distance;
    }

    @Override
    public void onSwipeStart(float x, float y) {
        reset();
    }

    @Override
    public void onSwipeForward(float distance) {
        swipeBack = false;
        swipeDistance = distance;
    }

    /** The finger lifts: a swipe of a fifth of the screen or more goes back or forward. */
    @Override
    public void onSwipeEnd(float x, float y) {
        // Example: on a 1080-pixel-wide screen the threshold is 216 pixels, so a back swipe of 250
        // goes back and one of 200 does nothing; the state is reset either way.
        if (swipeDistance >= AppConfig.screenWidth / 5f) {
            if (swipeBack) {
                onBackwardClick();
            } else {
                onForwardClick();
            }
        }
        reset();
    }

    // The pages' callbacks.

    @Override
    public void setWebViewManager(AdBlockServiceManager adManager) {
        this.adBlock = adManager;
    }

    /** With ad blocking on, a request the ad-block service flags is answered empty. */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        IAdBlockService service = adBlock.getAdBlockService();
        // Null lets WebView load the request itself, as it does while the service is absent or
        // blocking is off.
        if (service == null || !ConfigManager.getInstance().isAdBlockEnabled()) {
            return null;
        }
        try {
            // The current page address is passed along with the request address.
            if (service.shouldBlock(url, pageUrl)) {
                blockedOnPage++;
                // An empty text/plain body answers the request in place of the blocked resource.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
        } catch (Exception e) {
            // Any exception from the service is logged and the request loads normally.
            LogUtil.error(e);
        }
        return null;
    }

    /** Web addresses load in the page; other schemes go to the app that handles them. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // No scheme, or http, https, about, file or javascript, stays in the WebView; anything
        // else, such as mailto:, is offered to another app through ACTION_VIEW.
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)
                || "file".equals(scheme) || "javascript".equals(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.error(e);
        }
        // True even when no app handles the link, so the WebView never tries to load such a
        // scheme.
        return true;
    }

    @Override
    public void onProgressChanged(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar shows below 100 and hides at 100.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onReceivedTitle(String title) {
        // An empty or null title keeps the text already shown.
        if (!TextUtils.isEmpty(title)) {
            addressBar.setUrlText(title);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView error code is passed on as the status, so listeners see success only for the
        // 200 sent by onPageFinished.
        onLoadStatus(view, failingUrl, errorCode);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        onLoadStatus(view, url, 200);
    }

    @Override
    public void onLoadStatus(WebView view, String url, int code) {
        for (PageStatusListener listener : pageListeners) {
            listener.onPageStatus(url, code, code == 200);
        }
    }

    @Override
    public void addPageListener(PageStatusListener pageListener) {
        pageListeners.add(pageListener);
    }

    @Override
    public void removePageListener(PageStatusListener pageListener) {
        pageListeners.remove(pageListener);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Every HTTP authentication request is cancelled, so no login prompt is ever shown.
        handler.cancel();
    }

    @Override
    public void onPageSize(WebView view, String url, int width, int height) {
    }

    @Override
    public void onHistoryChanged(WebView view, String url, boolean isReload, int currentIndex, int size) {
        refreshBars();
    }

    @Override
    public void findAll(String searchText, WebView.FindListener findListener) {
        WebView page = tabs.getCurrentTab().getTabContent().getWebView();
        // The listener is set before the search starts so that it receives the asynchronous
        // results.
        page.setFindListener(findListener);
        page.findAllAsync(searchText);
    }

    @Override
    public void setHistoryEnabled(boolean enabled) {
    }

    @Override
    public WebBackForwardList getBackForwardList() {
        // Reads the current tab's web view; this assumes a current tab exists.
        return tabs.getCurrentTab().getTabContent().getWebView().copyBackForwardList();
    }

    // Settings that change the screen.

    @Override
    public void onIntChanged(String key, int value) {
        if ("SEARCH_ENGINE".equals(key)) {
            // The address bar's search-engine icon follows the new value.
            addressBar.refreshSearchEngineIcon(value);
        } else if ("AD_BLOCKED_COUNT".equals(key)) {
            // Shows the blocked-ad tip with the value that was reported.
            Toast.makeText(this, getString(R.string.ad_blocked_tip, value), Toast.LENGTH_SHORT).show();
        } else if ("ENABLE_IMG".equals(key)) {
            for (TabViewManager.TabItem item : tabs.getTabList()) {
                // A non-zero ENABLE_IMG turns no-image mode on in every tab and plays the no-image
                // overlay; 0 turns it off and hides the overlay.
                item.tabView.setNoImageMode(value != 0);
            }
            if (value != 0) {
                noImageAnimator.showNoImage(() -> { });
            } else {
                noImageAnimator.hideNoImage(() -> { });
            }
        } else if ("FONT_SIZE".equals(key)) {
            for (TabViewManager.TabItem item : tabs.getTabList()) {
                // The new font size is applied to every open tab.
                item.tabView.setFontSize(value);
            }
        }
    }

    @Override
    public void onBooleanChanged(String key, boolean value) {
        if ("PRIVACY_MODE".equals(key)) {
            // The bottom bar's privacy logo shows while privacy mode is on.
            bottomBar.setPrivacyLogoVisible(value);
        } else if ("SAVE_ACCOUNT".equals(key)) {
            for (TabViewManager.TabItem item : tabs.getTabList()) {
                // Form data saving follows the setting in every open tab's WebView.
                item.tabView.getTabContent().getWebView().getSettings().setSaveFormData(value);
            }
        } else if ("ENABLE_FULL_SCREEN".equals(key)) {
            // also set from the plugins' bridge thread
            runOnUiThread(() -> switchFullScreen(value));
        } else if ("ENABLE_NIGHT_MODE".equals(key)) {
            // set from a background thread
            runOnUiThread(() -> switchNightMode(value));
        } else if ("float_enable_local".equals(key)) {
            // The user's own float setting enables or disables the view before its visibility is
            // recomputed.
            floatView.setEnabled(value);
            floatView.updateVisibility();
        } else if ("float_enable_server".equals(key)) {
            // The server data is applied again before the visibility is recomputed.
            floatView.applyRemoteConfig(ConfigManager.getInstance().getFloatViewData());
            floatView.updateVisibility();
        }
    }

    /** The status bar goes or comes back; the full-screen button shows while the mode is on. */
    private void switchFullScreen(boolean on) {
        DeviceUtils.setFullScreen(this, on);
        // AppConfig.fullScreen keeps the shared state in step with the window.
        AppConfig.fullScreen = on;
        homeView.getSearchView().applyStatusBarOffset(on);
        findViewById(R.id.full_screen_btn).setVisibility(on ? View.VISIBLE : View.GONE);
        for (TabViewManager.TabItem item : tabs.getTabList()) {
            // Every open tab follows the new mode.
            item.tabView.setFullscreen(on);
        }
    }

    /** The pages and the window go dark or light behind the day/night overlay. */
    private void switchNightMode(boolean night) {
        // The tabs and the window brightness change only when the animator calls onSwitchEnded;
        // onSwitchFinished then captures the current tab's screen.
        NightModeAnimator.NightModeListener done = new NightModeAnimator.NightModeListener() {
            @Override
            public void onSwitchEnded() {
                for (TabViewManager.TabItem item : tabs.getTabList()) {
                    item.tabView.setNightMode(night);
                }
                setNightBrightness(night);
            }

            @Override
            public void onSwitchFinished() {
                tabs.getCurrentTab().captureScreenInNightMode();
            }
        };
        if (night) {
            nightAnimator.switchToNight(done);
        } else {
            nightAnimator.switchToDay(done);
        }
    }

    /** Night mode dims the window to the brightness chosen in the settings; day follows the system. */
    private void setNightBrightness(boolean night) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE gives brightness back to the system; the night value comes from
        // DeviceUtils.
        params.screenBrightness = night ? DeviceUtils.getNightModeBrightness(this)
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    @Override
    public void onStringChanged(String key, String value) {
    }
}
