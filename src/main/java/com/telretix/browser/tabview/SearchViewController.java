/*
 * Builds and runs the browser home page header and cards. The constructor's initViews finds and
 * sizes the header views from the shorter screen side, shows or hides each card from ConfigManager
 * switches and registers for config changes; attach must be called after that to wire clicks,
 * touches, scroll callbacks and the logo change listener. Scroll position drives a collapse of the
 * search box header over collapseDistance pixels. Touches at the top of the scroll view drive a
 * pull-to-refresh of the weather, and horizontal drags turn into back or forward on the current
 * tab. The sizing fields are static, so each new instance overwrites them for all instances.
 */
package com.telretix.browser.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.common.constants.ConfigKeys;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.homepage.HomepageInitializer;
import com.telretix.browser.homepage.NewsCardController;
import com.telretix.browser.homepage.NewsPanel;
import com.telretix.browser.homepage.ToolsPanel;
import com.telretix.browser.homepage.customlogo.ChangeListener;
import com.telretix.browser.homepage.customlogo.HomeLogoView;
import com.telretix.browser.homepage.customlogo.LogoEntry;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.homepage.customlogo.ServerLogoConfig;
import com.telretix.browser.homepage.customlogo.ServerLogoParser;
import com.telretix.browser.homepage.weather.RefreshListener;
import com.telretix.browser.homepage.weather.WeatherView;
import com.telretix.browser.listener.ClickListener;
import com.telretix.browser.listener.HideListener;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.listener.ViewLoadListener;
import com.telretix.browser.listener.ZoomController;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.skin.SkinInfo;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.usercenter.UserCenter;
import com.telretix.browser.utils.ActivityUtils;
import com.telretix.browser.utils.AppStateUtil;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.UrlUtils;
import com.telretix.browser.view.ObservableScrollView;
import com.telretix.browser.view.SearchFrame;
import com.telretix.business.qrcode.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, config-observer, hide, weather-refresh and scroll callback for its own views,
 * so most entry points below are called by those views rather than by the owner.
 */
public class SearchViewController implements View.OnClickListener, View.OnLongClickListener,
        PreferenceListener, HideListener, RefreshListener, ObservableScrollView.ScrollCallbacks {

    private ViewGroup rootView;
    private View homeFrame;
    private View contentView;
    private View statusBarView;
    private TextView searchBox;
    private TextView searchBoxIcon;
    private ImageView searchBoxLine;
    private View searchBoxPlace;
    private View searchBoxBg;
    private ImageView qrcodeButton;
    private View leftHand;
    private View rightHand;
    private View lemonIcon;
    private View lemonBg;
    private TextView refreshTip;
    private ImageView weatherLoading;
    /**
     * Taken from weatherLoading's drawable in initViews, so the layout must give that ImageView an
     * AnimationDrawable or the cast there fails.
     */
    private AnimationDrawable loadingAnimation;
    private WeatherView weatherView;
    private ObservableScrollView homeScrollView;
    private RelativeLayout bottomTipLayout;
    private View bottomTipView;

    /**
     * Receives swipe start, end, back and forward events; it is set in attach before bindListeners
     * installs the touch listener that uses it.
     */
    private ZoomController touchDispatcher;

    /**
     * Gets onViewReady with homeFrame when the user opens search, either at once or after the
     * scroll animation reaches collapseDistance.
     */
    private ViewLoadListener frameCallback;

    /**
     * Card controllers are created lazily by the init methods and kept, so each card's views are
     * bound at most once however often its switch is toggled.
     */
    NewsPanel hotCardController = null;
    ToolsPanel toolsController = null;
    HomepageInitializer navigateController = null;
    NewsCardController newsController = null;


    /**
     * Set by scrollToSearchMode; onScrollChanged clears it and fires frameCallback.onViewReady the
     * first time scrollY reaches collapseDistance, so search opens only after the header has
     * collapsed.
     */
    private boolean pendingScrollTop;
    /**
     * Also set by scrollToSearchMode; onHide clears it and scrolls back to the top, so only a
     * search opened through the scroll animation is undone on hide.
     */
    private boolean pendingScrollBack;

    /**
     * Zero in full screen, otherwise AppConfig.statusBarHeight; layoutSearchBox subtracts it from
     * top margins and onScrollChanged adds it back to translations, so the header sits below the
     * status bar in both modes.
     */
    private static int statusBarOffset;

    private View hotCard;
    private View newsCard;
    private View navigateCard;
    private View toolsCard;
    private View bottomBlankArea;

    private ImageView activityBanner;
    /**
     * Read from resources once at class load; only isBannerHost uses it, comparing its host with
     * the banner link's host.
     */
    private static final String bannerUrl = JuziApp.getAppContext().getResources().getString(R.string.banner_url);
    /**
     * Set by applyBannerData; onClick may append a token parameter to it before opening it.
     */
    private String bannerLink;

    private ClickListener touchStateListener;
    private View.OnTouchListener scrollTouchListener;

    /**
     * 下拉刷新天气相关参数
     */
    private float downX;
    /**
     * Touch coordinates use 0 as "not recorded", so onTouchUp clears them and onTouchMove fills
     * them in from the first move when no down was seen.
     */
    private float downY;
    /**
     * Current pull distance in pixels, a third of the finger travel from pullStartY; a value above
     * 0 makes the touch handlers consume the event.
     */
    private float pullOffset;
    /**
     * Y where the pull began; only taken while the list is at the top (or refreshing), and cleared
     * on release.
     */
    private float pullStartY;
    /**
     * Last Y seen during a pull, used to tell whether the finger is moving down or up while a
     * refresh is running.
     */
    private float lastPullY;
    /**
     * 25dp in pixels, set in layoutByScreenSize; the content rests this far down while refreshing,
     * and a release past 1.5 times it starts a refresh.
     */
    private static int pullThreshold;// 刷新UI最大下拉距离
    /**
     * True from the start of a weather request until resetPullState; while set, moves shift the
     * content relative to pullThreshold instead of starting a new pull.
     */
    private boolean refreshing;

    /**
     * Equals the search placeholder's top margin from layoutSearchBox; the header collapse runs
     * between half of this and this full scroll distance.
     */
    private static float collapseDistance;

    /**
     * 3dp and 10dp in pixels, set in layoutByScreenSize and used as gaps in the collapse maths.
     */
    private static float smallPadding;
    private static float mediumPadding;

    /**
     * Lays everything out at once; rootView must hold every id looked up in initViews and its
     * context must be an Activity, since initStatusBarHeight and onClick cast it.
     */
    public SearchViewController(ViewGroup rootView) {
        this.rootView = rootView;
        initViews();
    }

    public View getHomeFrame() {
        return homeFrame;
    }

    /**
     * Picks a blank height in dp from how many cards are enabled, fewer cards giving more blank
     * space; for example 2 cards in short style give 390dp, and 0 or fewer give 570dp (510dp
     * otherwise).
     */
    public void updateBottomBlankHeight(boolean isShortStyle) {
        int cardCount = ConfigManager.getInstance().countEnabledCards();
        // This default is overwritten on every branch below; it only matters as the starting
        // value.
        int h = 20;
        if(cardCount >= 4) {
            if(isShortStyle){
                h = 40;
            }else{
                h = 20;
            }
        } else if(cardCount == 3) {
            if(isShortStyle){
                h = 300;
            }else{
                h = 200;
            }
        } else if(cardCount == 2) {
            if(isShortStyle){
                h = 390;
            }else{
                h = 360;
            }
        } else if(cardCount == 1){
            if(isShortStyle){
                h = 480;
            }else{
                h = 450;
            }
        } else {
            if(isShortStyle){
                h = 570;
            }else{
                h = 510;
            }
        }
        // The dp value is converted to pixels with the root view's density before being set.
        int height = DensityUtils.dpToPx(rootView.getContext(), h);
        // Replaces the area's layout params entirely, so the blank area's parent must be a
        // LinearLayout and any margins set in the layout file are dropped.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        bottomBlankArea.setLayoutParams(params);
    }

    /**
     * Stores the callbacks, then binds listeners; logoEditor is null when the constructor ran
     * initLogoView, so bindListeners hands it to logoView here instead.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void attach(TabViewManager tabViewManager, ViewLoadListener frameCallback, ZoomController touchDispatcher,
            ClickListener listener, ScrollPositionListener logoEditor) {
        this.frameCallback = frameCallback;
        this.touchDispatcher = touchDispatcher;
        this.touchStateListener = listener;
        this.logoEditor = logoEditor;
        bindListeners();
        LogoManager.getInstance().addListener(logoChangeListener);
    }

    /**
     * Delegates to logModuleRefresh, which only writes a log line.
     */
    private void refreshModules(){
        logModuleRefresh();
    }

    private void logModuleRefresh(){
        LogUtil.log("SearchView", "refreshModuleManager called");
    }

    /**
     * Order matters: layoutByScreenSize needs the search box, weather, hand and lemon views
     * already found, and it sets lemonBgHeight, which adjustContentTopMargin reads further down.
     */
    private void initViews() {

        // Cached once; decides whether the hands rotate while scrolling.
        hasNavBar = DeviceUtils.hasNavigationBar(rootView.getContext());

        statusBarView = rootView.findViewById(R.id.home_status_bar);
        searchBox = (TextView) rootView.findViewById(R.id.tv_search_box);

        searchBoxPlace = rootView.findViewById(R.id.search_box_place);
        searchBoxBg = rootView.findViewById(R.id.search_box_bg);
        qrcodeButton = (ImageView) rootView.findViewById(R.id.search_box_btn_qrcode);

        lemonBg = rootView.findViewById(R.id.lemon_bg);
        // The bar behind the collapsed search box starts invisible; onScrollChanged raises its
        // alpha once scrollY passes half of collapseDistance.
        searchBoxBg.setAlpha(0);

        bottomTipLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_bottom_tip));

        refreshTip = ((TextView) rootView.findViewById(R.id.tv_refresh_tip));
        weatherLoading = (ImageView) rootView.findViewById(R.id.weather_loading);
        loadingAnimation = (AnimationDrawable) weatherLoading.getDrawable();

        homeFrame = rootView.findViewById(R.id.home_frame);

        homeScrollView = (ObservableScrollView) rootView.findViewById(R.id.home_scroll_view);
        searchBoxIcon = ((TextView) rootView.findViewById(R.id.search_box_icon));
        searchBoxLine = ((ImageView) rootView.findViewById(R.id.search_box_line));

        lemonIcon = (ImageView) rootView.findViewById(R.id.icon_lemon);
        leftHand = (ImageView) rootView.findViewById(R.id.left_hand);
        rightHand = (ImageView) rootView.findViewById(R.id.right_hand);

        contentView = rootView.findViewById(R.id.content);

        noLogoTip = (TextView) rootView.findViewById(R.id.tv_no_logo_tip);

        weatherView = (WeatherView) rootView.findViewById(R.id.weather_view);
        // Shows cached weather straight away and registers this class for refresh and loading
        // callbacks.
        weatherView.loadCachedWeather(homeScrollView);
        weatherView.setRefreshListener(this);

        layoutByScreenSize();

        activityBanner = (ImageView) rootView.findViewById(R.id.iv_banner_for_activities);

        hotCard = rootView.findViewById(R.id.card_hotcard);
        rlHotCard =rootView.findViewById(R.id.rl_hotcard);
        newsCard = rootView.findViewById(R.id.card_news);
        rlNews = rootView.findViewById(R.id.rl_news);
        navigateCard = rootView.findViewById(R.id.card_navigate);
        rlNavigate = rootView.findViewById(R.id.rl_navigate);
        toolsCard = rootView.findViewById(R.id.card_tools);
        rlTools = rootView.findViewById(R.id.rl_tools);
        bottomBlankArea = rootView.findViewById(R.id.bottom_blank_area);

        // On narrow screens each card container is set to screen width minus 30dp; for example a
        // 640px screen at density 2 (330dp is 660px) gets 640 - 60 = 580px cards, while a 720px
        // screen is left as laid out.
        if (AppConfig.screenWidth <= DensityUtils.dpToPx(rootView.getContext(), 330f)) {
            ViewGroup.LayoutParams lp1 = rlHotCard.getLayoutParams();
            lp1.width = AppConfig.screenWidth - DensityUtils.dpToPx(rootView.getContext(), 30f);
            rlHotCard.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rlNews.getLayoutParams();
            lp2.width = AppConfig.screenWidth - DensityUtils.dpToPx(rootView.getContext(), 30f);
            rlNews.setLayoutParams(lp2);
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) rlNavigate.getLayoutParams();
            lp3.width = AppConfig.screenWidth - DensityUtils.dpToPx(rootView.getContext(), 30f);
            rlNavigate.setLayoutParams(lp3);
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) rlTools.getLayoutParams();
            lp4.width = AppConfig.screenWidth - DensityUtils.dpToPx(rootView.getContext(), 30f);
            rlTools.setLayoutParams(lp4);
        }

        boolean showWeather = ConfigManager.getInstance().isCardWeatherEnabled();
        boolean showNavigate = ConfigManager.getInstance().isCardNavigateEnabled();
        boolean showNews = ConfigManager.getInstance().isCardNewsEnabled();
        boolean showTool = ConfigManager.getInstance().isCardToolsEnabled();
        if (showWeather) {
            weatherView.setVisibility(View.VISIBLE);
        } else {
            weatherView.setVisibility(View.GONE);
        }
        // The hot card is always hidden here; only onHotCardDataChanged or the HOT_CARD_ENABLE
        // switch can show it, and only once data exists.
        hotCard.setVisibility(View.GONE);

        if (showNavigate) {
            showNavigateCard();
        }else{
            navigateCard.setVisibility(View.GONE);
        }

        // When the news feature is off, both the news and navigate cards are hidden whatever their
        // switches say, and requestCvConfig asks the server whether to turn them on.
        if (JuziApp.getNewsConfig().isEnabled()) {
            if (showNews) {
                newsCard.setVisibility(View.VISIBLE);
                initNewsController();
            }else{
                newsCard.setVisibility(View.GONE);
            }
        }else{
            newsCard.setVisibility(View.GONE);
            navigateCard.setVisibility(View.GONE);
            requestCvConfig();
        }



        if (showTool) {
            toolsCard.setVisibility(View.VISIBLE);
            initToolsController();
        }else{
            toolsCard.setVisibility(View.GONE);
        }

        // The margin is adjusted now and again one second after each logo refresh; it only changes
        // while the content's top margin is still 0.
        refreshModules();


        adjustContentTopMargin();


        // 注册配置更改监听
        ConfigManager.getInstance().addObserver(this);

        // Runs before attach, so logoEditor is still null and setEditLogo is skipped here.
        initLogoView();
        logModuleRefresh();
    }

    private void showNavigateCard(){
        navigateCard.setVisibility(View.VISIBLE);
        initNavigateController();
    }

    private HomeLogoView logoView;

    private TextView noLogoTip;

    /**
     * Posts refreshLogos to the UI thread so the view changes run there whatever thread reports
     * the change; the saved flag is not used.
     */
    private ChangeListener logoChangeListener = new ChangeListener() {
        @Override
        public void onChanged(boolean saved) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLogos();
                }
            });
        }
    };

    private ScrollPositionListener logoEditor;

    /**
     * Only proceeds when the layout contains the logo view; refreshLogos itself dereferences
     * logoView, so it must not run when this lookup returns null.
     */
    private void initLogoView() {
        logoView = (HomeLogoView) rootView.findViewById(R.id.view_homepage_logo);
        if (logoView != null) {
            logoView.setScrollView(homeScrollView);
            if(logoEditor != null) {
                logoView.setEditLogo(logoEditor);
            }
            refreshLogos();
        }
    }

    /**
     * Delayed by one second and removed before each repost, so a burst of logo refreshes or
     * setting changes leads to a single margin adjustment.
     */
    private Runnable refreshLogoTask = new Runnable() {
        @Override
        public void run() {
            adjustContentTopMargin();
        }
    };

    private View rlHotCard;
    private View rlNews;
    private View rlNavigate;
    private View rlTools;


    /**
     * Copies the manager's logos into a new list, lets the server config rewrite them, hands them
     * to logoView, then chooses between the logo grid and the empty tip from the logo switch and
     * the list size.
     */
    private void refreshLogos() {
        List<LogoItem2> logos = new ArrayList<LogoItem2>();
        logos.addAll(LogoManager.getInstance().getLogos());
        // Exactly 20 logos marks the edit-logo guide as shown both in ConfigManager and in
        // AppConfig, so this runs once per install.
        if(logos.size()==20 && !AppConfig.logoGuideShown){
            ConfigManager.getInstance().markEditLogoGuideShown();
            AppConfig.logoGuideShown = true;
        }
        updateLogosFromServer(logos);//更新新logo到本地
        logoView.setLogos(logos); // 填充logo到首页
        // With the logo card enabled, an empty list shows the tip instead of the grid; with it
        // disabled, both are hidden.
        if(ConfigManager.getInstance().isCardLogosEnabled()) {
            if (logos.size() == 0) {
                noLogoTip.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            } else {
                noLogoTip.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);
            }
        } else {
            noLogoTip.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
        }

        ThreadManager.getUiHandler().removeCallbacks(refreshLogoTask);
        ThreadManager.postDelayedOnUiThread(refreshLogoTask, 1000);
    }

    /**
     * 根据服务端配置替换本地 logo
     */
    private void updateLogosFromServer(List<LogoItem2> localItemList) {
        // The user type defaults to 1 and is switched to 2, and saved, as soon as the local list
        // does not hold exactly 7 logos; nothing here sets it back to 1, so type 1 reaching the
        // checks below means the list had 7 items.
        int userType = ConfigWrapper.getInt("user_type", 1);
        if(userType == 1) {
            //判断用户类型
            if(localItemList.size() != 7) {
                userType = 2;
                ConfigWrapper.putInt("user_type", userType);
                ConfigWrapper.commit();
            }
        }
        // Each missing or malformed part of the server config (no config, empty or non-boolean
        // replace_all, no entries) returns without touching the local logos.
        ServerLogoConfig serverLogoNode = ServerLogoParser.parse();
        if(serverLogoNode == null) {
            LogUtil.warn("updateLogoListByServer", "ServerLogoNode == null");
            return;
        }
        //判断replaceAll
        String replaceAll = serverLogoNode.replaceAll;
        if(TextUtils.isEmpty(replaceAll)) {
            LogUtil.warn("updateLogoListByServer", "replace_all == null");
            return;
        }
        if(!TextUtils.equals("true", replaceAll) && !TextUtils.equals("false", replaceAll)) {
            LogUtil.warn("updateLogoListByServer", "replace_all is not true or false !");
            return;
        }
        List<LogoEntry> serverLogoList = serverLogoNode.logos;
        if(serverLogoList == null || serverLogoList.size() == 0) {
            LogUtil.warn("updateLogoListByServer", "logo_info == null or size == 0 !");
            return;
        }
        // Full replacement needs exactly 7 server entries and a type-1 user; since type 1 implies
        // 7 local items, position i of the server list overwrites local position i for i from 0 to
        // 6 without running out of range.
        if(TextUtils.equals("true", replaceAll)) {
            //全部替换
            if(serverLogoList.size() != 7) {
                LogUtil.warn("updateLogoListByServer", "logo_info  size != 7 !");
                return;
            }
            if(userType == 2) {
                LogUtil.warn("updateLogoListByServer", "user_type == 2 !");
                return;
            }
            synchronized(localItemList) {
                for(int i=0; i<serverLogoList.size(); i++) {
                    LogoItem2 localLogo = localItemList.get(i);
                    LogoEntry serverLogo = serverLogoList.get(i);
                    long oldId = localLogo.id;
                    localLogo.id = serverLogo.newId;
                    localLogo.title = serverLogo.title;
                    localLogo.url = serverLogo.url;
                    localLogo.img = serverLogo.img;
                    localLogo.md5 = serverLogo.md5;
                    LogUtil.warn("updateLogoListByServer", "替换 --->  " + oldId + "  为----> " + localLogo.id);
                }
                // Saved through the manager only after all seven items have been rewritten.
                LogoManager.getInstance().saveLogosSilently(localItemList);
            }
        } else {
            // Partial replacement matches server entries to local items by oldId; entries are
            // applied in server order, so a later entry whose oldId equals an earlier newId
            // rewrites the same item again.
            if(TextUtils.equals("false", replaceAll)) {
                synchronized(localItemList) {
                    boolean isNeedUpdate = false;
                    for(int i = 0; i < serverLogoList.size(); i ++) {
                        LogoEntry serverLogo = serverLogoList.get(i);
                        int replaceLevel = serverLogo.replaceLevel;
                        // Level 1 applies only to type-1 users and replaces every local item with
                        // that id; levels other than 1 and 2 are ignored.
                        if(replaceLevel == 1 && userType == 1) {
                            //replace_level=1 只替换用户类型为1的logo
                            for(int j = 0; j < localItemList.size(); j ++)
                            {
                                if(localItemList.get(j).id == serverLogo.oldId)
                                {
                                    long oldId = localItemList.get(j).id;
                                    localItemList.get(j).id = serverLogo.newId;
                                    localItemList.get(j).title = serverLogo.title;
                                    localItemList.get(j).url = serverLogo.url;
                                    localItemList.get(j).img = serverLogo.img;
                                    localItemList.get(j).md5 = serverLogo.md5;
                                    LogUtil.warn("updateLogoListByServer", "replace_level == 1  替换 --->  " + oldId + "  为----> " + serverLogo.newId);
                                    isNeedUpdate = true;
                                }
                            }
                        } else if(replaceLevel == 2) {
                            //替换已有的logo，用户添加的logo不修改
                            for(int j = 0; j < localItemList.size(); j ++)
                            {
                                // Level 2 applies to any user but needs an oldId above 0; for
                                // example an entry with oldId 5 and newId 9 turns a local item
                                // with id 5 into id 9 with the new title, url, image and md5.
                                if(localItemList.get(j).id == serverLogo.oldId && serverLogo.oldId > 0)
                                {
                                    long oldId = localItemList.get(j).id;
                                    // A logo the user added is kept unless the entry leaves its id
                                    // unchanged, in which case only its title, url, image and md5
                                    // are refreshed.
                                    if(serverLogo.oldId != serverLogo.newId && LogoManager.getInstance().isUserAddedLogo(serverLogo.oldId)) {
                                        continue;
                                    }
                                    localItemList.get(j).id = serverLogo.newId;
                                    localItemList.get(j).title = serverLogo.title;
                                    localItemList.get(j).url = serverLogo.url;
                                    localItemList.get(j).img = serverLogo.img;
                                    localItemList.get(j).md5 = serverLogo.md5;
                                    isNeedUpdate = true;
                                    LogUtil.warn("updateLogoListByServer", "replace_level == 2  替换 --->  " + oldId + "  为----> " + serverLogo.newId);
                                }
                            }
                        }
                    }
                    // Saves and records the statistics event only when at least one item changed,
                    // so an unmatched server list causes no write.
                    if(isNeedUpdate) {
                        LogoManager.getInstance().saveLogosSilently(localItemList);
                        Statistics.recordEvent("a58");
                    }
                }
            }
        }
    }

    /**
     * Pushes the content below the lemon background using the height from layoutByScreenSize;
     * because it only acts while the top margin is 0, later calls leave an already set margin
     * alone.
     */
    private void adjustContentTopMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (lp.topMargin == 0) {
            lp.topMargin = lemonBgHeight;
            contentView.setLayoutParams(lp);
        }
    }



    /**
     * Each init method creates and binds its controller only if it does not exist yet, so the
     * setting handlers can call them on every toggle.
     */
    private void initToolsController() {
         if (toolsController == null) {
             toolsController = new ToolsPanel(toolsCard);
             toolsController.bindViews();
         }
    }

    private void initHotCardController() {
        if (hotCardController == null) {
            hotCardController = new NewsPanel(hotCard);
            hotCardController.bindViews();
        }
    }

    private void initNewsController() {
        if (newsController == null) {
            newsController = new NewsCardController(newsCard);
            newsController.initViews();
        }
    }


    private int lemonBgHeight;

    private void initNavigateController(){
        if(navigateController == null){
            navigateController = new HomepageInitializer(navigateCard);
            navigateController.initViews();
        }
    }



    /**
     * Cuts the text from the first "{" to the last "}" and parses it; only a response echoing this
     * request's cv with data "1" turns news on, both in ConfigManager and in the news config.
     */
    private void handleCvResponse(String rtnStr, final String cv){
        if (rtnStr != null) {
            String jsonStr;
            JSONObject jsonObj = null;
            String data = null;
            try {
                // Without braces indexOf gives -1 and substring throws, which the generic catch
                // below logs, leaving news off.
                jsonStr = rtnStr.substring(rtnStr.indexOf("{"), rtnStr.lastIndexOf("}") + 1);
                jsonObj = new JSONObject(jsonStr);
                if (jsonObj != null) {
                    if (jsonObj.has("data")) {
                        // The cv must equal the random value sent with the request, so a reply to
                        // another request is ignored.
                        if (jsonObj.has("cv") && cv.equals(jsonObj.getString("cv"))) {
                            data = jsonObj.getString("data");
                            if (data.equals("1")) {
                                // 更新新闻标志
                                ConfigManager.getInstance().enableNews();
                                JuziApp.getNewsConfig().setEnabled(true);
                                // Card visibility is updated on the UI thread, each card still
                                // following its own switch after news is enabled.
                                ThreadManager.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ConfigManager.getInstance().isCardNewsEnabled()){
                                            newsCard.setVisibility(View.VISIBLE);
                                            initNewsController();
                                        }else{
                                            newsCard.setVisibility(View.GONE);
                                        }

                                        if (ConfigManager.getInstance().isCardNavigateEnabled()) {
                                            navigateCard.setVisibility(View.VISIBLE);
                                            initNavigateController();
                                        }else{
                                            navigateCard.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }
    }
    /**
     * Adds the common statistics parameters plus a random cv from 0 to 49999, which
     * handleCvResponse checks in the reply.
     */
    private void requestCvConfig() {
        String url = ConfigKeys.NEWS_CONFIG_URL;
        url = Statistics.appendCommonParams(url, true);
        final String cv = String.valueOf(new Random().nextInt(50000));
        url = Statistics.appendParam(url, "cv", cv);

        // No error listener is given, so a failed request changes nothing and news stays hidden.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String rtnStr = response.toString();
                    handleCvResponse(rtnStr, cv);
                }
            }
        }, null);
        RequestManager.addToRequestQueue(jsObjRequest, "Json reqeust");
    }




    /**
     * 根据屏幕宽度调整View尺寸
     */
    private void layoutByScreenSize() {

        // These statics are recomputed for every instance from the root view's density.
        smallPadding = DensityUtils.dpToPx(rootView.getContext(), 3);

        mediumPadding = DensityUtils.dpToPx(rootView.getContext(), 10);

        pullThreshold = DensityUtils.dpToPx(rootView.getContext(), 25);


        // Sizes are derived from the shorter screen side, so rotating to landscape keeps the same
        // header proportions.
        int deviceWidth = AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth
                : AppConfig.screenHeight;
        // Side padding scales the skin value by the shorter side; for example 1080px and skin 0
        // (88) give 1080*88/1252 = 75 after integer division, so the search box below is 1080 -
        // 150 = 930px wide.
        int pading = deviceWidth * getSkinPaddingDp() / 1252;

        RelativeLayout.LayoutParams boxLp = (RelativeLayout.LayoutParams) searchBox
                .getLayoutParams();
        boxLp.width = (AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth - pading * 2
                : AppConfig.screenHeight - pading * 2);
        searchBox.setLayoutParams(boxLp);

        LinearLayout.LayoutParams weatherLp = (LinearLayout.LayoutParams) weatherView.getLayoutParams();
        weatherLp.width = (AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth - pading * 2
                : AppConfig.screenHeight - pading * 2);
        weatherView.setLayoutParams(weatherLp);

        RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) leftHand.getLayoutParams();
        // Each hand is scaled to the shorter side; at 1080px that is 270px wide and 381px tall.
        leftLp.width = deviceWidth * 314 / 1252;
        leftLp.height = deviceWidth * 442 / 1252;
        // Evaluated left to right with truncation toward zero: at 1080px, -1080*314/1252 is -270,
        // times 127 is -34290, divided by 314 is -109, so 109px of each hand hangs off the screen
        // edge.
        leftLp.leftMargin = -deviceWidth * 314 / 1252 * 127 / 314;
        leftHand.setLayoutParams(leftLp);

        RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightHand.getLayoutParams();
        rightLp.width = deviceWidth * 314 / 1252;
        rightLp.height = deviceWidth * 442 / 1252;
        rightLp.rightMargin = -deviceWidth * 314 / 1252 * 127 / 314;
        rightHand.setLayoutParams(rightLp);

        RelativeLayout.LayoutParams lemonBgLp = (RelativeLayout.LayoutParams) lemonBg.getLayoutParams();
        // The lemon background and icon share this height, 703px at 1080px; it is stored for
        // adjustContentTopMargin.
        lemonBgLp.height = deviceWidth * 815 / 1252;
        lemonBg.setLayoutParams(lemonBgLp);
        lemonBgHeight = lemonBgLp.height;

        RelativeLayout.LayoutParams lemonLp = (RelativeLayout.LayoutParams) lemonIcon.getLayoutParams();
        lemonLp.width = deviceWidth;
        lemonLp.height = deviceWidth * 815 / 1252;
        lemonIcon.setLayoutParams(lemonLp);

        // Must come after the sizes above; it ends in layoutSearchBox, which sets
        // collapseDistance.
        initStatusBarHeight();
    }




    /**
     * Captured by onScrollChanged on its first pass after layout (0 means not yet captured) and
     * reset by applySearchBoxWidth; the collapse widens the box from this width.
     */
    private int searchBoxFullWidth;
    /**
     * Width of the search icon, captured with searchBoxFullWidth; used to slide the icon toward
     * the left edge.
     */
    private int navIconWidth;
    /**
     * Last width applied during the collapse, so setLayoutParams is only called when the width
     * really changes.
     */
    private float currentSearchWidth;

    /**
     * 初始化状态栏高度
     */
    private void initStatusBarHeight() {
        // 仅在 API 19 以上处理状态栏高度
        if (Build.VERSION.SDK_INT > 18) {
            // Runs only on API 19 and above and only while the height is unknown: it tries the
            // window's visible frame top first, then the stored STATUS_BAR_HEIGHT, then
            // DeviceUtils, and stores any non-zero value it finds.
            if (AppConfig.statusBarHeight == 0) {
                Rect frame = new Rect();
                ((Activity) rootView.getContext()).getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);
                // The frame top can read 0, in which case the stored or measured value is used and
                // nothing new is written.
                if (frame.top != 0) {
                    AppConfig.statusBarHeight = frame.top;
                    ConfigWrapper.putInt("STATUS_BAR_HEIGHT",
                            AppConfig.statusBarHeight);
                    ConfigWrapper.commit();
                } else {
                    int statusBarHeight = ConfigWrapper.getInt(
                            "STATUS_BAR_HEIGHT", 0);
                    if (statusBarHeight != 0) {
                        AppConfig.statusBarHeight = statusBarHeight;
                    } else {
                        statusBarHeight = DeviceUtils
                                .getStatusBarHeight((Activity) rootView.getContext());
                        if (statusBarHeight != 0) {
                            AppConfig.statusBarHeight = statusBarHeight;
                            ConfigWrapper.putInt(
                                    "STATUS_BAR_HEIGHT",
                                    AppConfig.statusBarHeight);
                            ConfigWrapper.commit();
                        }
                    }
                }
            }
            // Runs even when the height was already known, so the search box is laid out on every
            // call; on API 18 and below this path does not run and collapseDistance keeps its
            // earlier value.
            applyStatusBarOffset(AppConfig.fullScreen);
        }
    }

    /**
     * Public so the owner can redo the header when full screen is toggled; the static offset
     * affects every instance.
     */
    public void applyStatusBarOffset(boolean hideStatusBar) {

        statusBarOffset = hideStatusBar ? 0 : AppConfig.statusBarHeight;

        layoutSearchBox();
    }

    private void layoutSearchBox() {
        int deviceWidth = AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth
                : AppConfig.screenHeight;

        RelativeLayout.LayoutParams placeLp = (RelativeLayout.LayoutParams) searchBoxPlace
                .getLayoutParams();
        // Top margin is the skin's top value scaled to the shorter side minus the status bar; for
        // example 380 at 1080px with a 72px status bar gives 327 - 72 = 255px, which becomes
        // collapseDistance.
        placeLp.topMargin = getSkinTopOffset() * deviceWidth / 1252 - statusBarOffset;
        searchBoxPlace.setLayoutParams(placeLp);
        collapseDistance = placeLp.topMargin;

        RelativeLayout.LayoutParams boxIconLp = (RelativeLayout.LayoutParams) searchBoxIcon
                .getLayoutParams();
        // The search icon sits 25 units lower than the placeholder and the QR button and divider
        // 12 units lower, scaled the same way: at 1080px that is 349 - 72 and 338 - 72.
        boxIconLp.topMargin = (getSkinTopOffset() + 25) * deviceWidth / 1252 - statusBarOffset;
        searchBoxIcon.setLayoutParams(boxIconLp);

        RelativeLayout.LayoutParams qrcodeLp = (RelativeLayout.LayoutParams) qrcodeButton
                .getLayoutParams();
        qrcodeLp.topMargin = (getSkinTopOffset() + 12) * deviceWidth / 1252 - statusBarOffset;
        qrcodeButton.setLayoutParams(qrcodeLp);

        RelativeLayout.LayoutParams boxLineLp = (RelativeLayout.LayoutParams) searchBoxLine
                .getLayoutParams();
        boxLineLp.topMargin = deviceWidth * (getSkinTopOffset() + 12) / 1252 - statusBarOffset;
        searchBoxLine.setLayoutParams(boxLineLp);

        final RelativeLayout.LayoutParams statusBarLp = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        // The status bar view takes the offset's height, so it is 0 in full screen.
        statusBarLp.height = statusBarOffset;
        statusBarView.setLayoutParams(statusBarLp);
    }

    /**
     * Maps the skin index through SkinInfo, falling back to the raw index when the mapping is -1;
     * any id outside 0 to 5 keeps the default of 380.
     */
    private int getSkinTopOffset() {
        int top = 380;
        int skinIndex = ConfigManager.getInstance().getCurrentSkin();
        int mappingId = SkinInfo.getMappingId(skinIndex);
        if (mappingId == -1) mappingId = skinIndex;
        switch (mappingId) {
            case 0:
                top = 380; break;
            case 1:
                top = 560; break;
            case 2:
                top = 500; break;
            case 3:
                top = 380; break;
            case 4:
                top = 527; break;
            case 5:
                top = 527; break;
        }
        return top;
    }

    /**
     * Uses the raw skin index without the SkinInfo mapping, unlike getSkinTopOffset; index 0 gives
     * 88 and every other index 25.
     */
    private int getSkinPaddingDp() {
        int padding = 25;
        switch (ConfigManager.getInstance().getCurrentSkin()) {
            case 0: padding = 88; break;
            case 1: padding = 25; break;
            case 2: padding = 25; break;
            case 3: padding = 25; break;
            case 4: padding = 25; break;
            case 5: padding = 25; break;
        }
        return padding;
    }

    /**
     * Set once in initViews; onClick and onHide check the navigation bar again instead of using
     * this.
     */
    private boolean hasNavBar;

    /**
     * Called only from attach, so clicks, touch handling and scroll callbacks are inactive until
     * then.
     */
    private void bindListeners() {

        searchBox.setOnClickListener(this);
        searchBoxPlace.setOnClickListener(this);

        qrcodeButton.setOnClickListener(this);
        noLogoTip.setOnClickListener(this);
        activityBanner.setOnClickListener(this);

        createTouchListener();

        homeScrollView.setCallbacks(this);
        homeScrollView.setScrollDurationFactor(3.0);
        // Reruns onScrollChanged with the current scroll after every layout pass, which captures
        // the box widths once the views have real sizes and keeps the header in step after size
        // changes.
        homeScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScrollChanged(homeScrollView.getScrollY());
                    }
                });

        homeScrollView.setOnTouchListener(scrollTouchListener);
        // Only a SearchFrame callback gets this class as its hide listener, so onHide and the
        // scroll-back only happen with that frame.
        if (frameCallback instanceof SearchFrame) {
            ((SearchFrame) frameCallback).setHideListener(this);
        }

        if(logoView != null && logoEditor != null) {
            logoView.setEditLogo(logoEditor);
        }
    }

    private void createTouchListener() {

        scrollTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On every touch event, a scroll at or above the top is smoothed back to 0, which
                // settles any overscroll.
                if (homeScrollView.getScrollY() <= 0) {
                    homeScrollView.smoothScrollTo(0, 0);
                }

                // Each handler returns true while the content is pulled, so the scroll view does
                // not also scroll during a pull.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return onTouchDown(event);
                    case MotionEvent.ACTION_MOVE:
                        return onTouchMove(event);
                    case MotionEvent.ACTION_UP:
                        return onTouchUp(event);
                    default:
                        // ACTION_CANCEL and pointer actions fall here and leave the pull state as
                        // it is.
                        return hasPullOffset();

                }
            }
        };

    }

    /**
     * Clears the gesture coordinates, ends the swipe, checks for a tap on the search box, then
     * settles the pull.
     */
    private boolean onTouchUp(MotionEvent event) {
        downX = 0;
        downY = 0;
        // 手指抬起：结束滑动
        touchDispatcher.onSwipeEnd(event.getX(), event.getY());
        // Clearing lastPullY lets the next down or move record a fresh value.
        lastPullY = 0;
        // search box 可搜索按钮：用户点击
        handleSearchBoxClick(contentView.getContext(), event);
        // While refreshing, a pull past the threshold springs back to the threshold and the
        // release is not consumed.
        if (refreshing) {
            if (pullOffset > pullThreshold) {
                contentView
                        .animate()
                        .translationY(pullThreshold)
                        .setDuration(350)
                        .setInterpolator(new DecelerateInterpolator(1.5f));
            }
            pullOffset = pullThreshold;
            pullStartY = 0;
        } else {
            // Refresh needs pullOffset above 1.5 times the threshold; since pullOffset is a third
            // of the finger travel, a 75px threshold needs more than 112.5px of offset, about
            // 337.5px of drag.
            if (pullOffset > pullThreshold * 1.5) {
                contentView
                        .animate()
                        .translationY(pullThreshold)
                        .setDuration(350)
                        .setInterpolator(new DecelerateInterpolator(1.5f));
                // Starting the request also shows the spinner; the refresh ends when
                // onLoadingChanged schedules resetPullState.
                weatherView.requestWeather();
                refreshing = true;
                pullOffset = pullThreshold;

                weatherLoading.setVisibility(View.VISIBLE);
                if (!loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                }

            } else {
                contentView.animate().translationY(0).setDuration(350)
                        .setInterpolator(new DecelerateInterpolator(1.5f));
                pullOffset = 0;
            }
            pullStartY = 0;

            refreshTip.setVisibility(View.INVISIBLE);

            // True only when a refresh started, since pullOffset is then the threshold and
            // otherwise 0.
            return hasPullOffset();
        }
        return false;
    }

    private boolean hasPullOffset() {
        return pullOffset > 0;
    }

    /**
     * Records where the gesture starts and tells the listener and swipe dispatcher; the pull start
     * is only taken at the top and only if not already set.
     */
    private boolean onTouchDown(MotionEvent event) {
        touchStateListener.onTouchStart();
        // 记录X Y坐标
        downX = event.getX();
        downY = event.getY();
        // 手指按下：开始滑动
        touchDispatcher.onSwipeStart(downX, downY);
        if (homeScrollView.getScrollY() <= 0 && pullStartY == 0) {
            pullStartY = event.getY();
        }
        if (lastPullY == 0) {
            lastPullY = event.getY();
        }
        return hasPullOffset();
    }

    /**
     * Both dispatchers pass the absolute horizontal distance since the down event.
     */
    private void dispatchLeftSwipe(MotionEvent event) {
        touchDispatcher.onSwipeBack(Math.abs(event.getX() - downX));
        MotionEvent.obtain(event).setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
    }

    private void dispatchRightSwipe(MotionEvent event) {
        touchDispatcher.onSwipeForward(Math.abs(event.getX() - downX));
        MotionEvent.obtain(event).setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
    }

    /**
     * Mode 2 takes any drag, mode 1 only drags starting within edgeSlop of a side edge, and any
     * other mode never switches pages; a true result makes onTouchMove skip the pull logic.
     */
    private boolean interceptHorizontalSwipe(MotionEvent event) {
        float moveX = event.getX() - downX;
        float moveY = event.getY() - downY;
        //处理左右滑前进后退
        int mode = ConfigManager.getInstance().getSlidingBackForward();
        if(mode == 2)
        {
            //全屏滑动
            if( moveX > 0 && (Math.abs(moveX) > AppConfig.touchSlop) && (Math.abs(moveX) > Math.abs(moveY)) )
            {
                // In full-screen mode a rightward drag longer than touchSlop and more horizontal
                // than vertical goes back, and the mirror leftward drag goes forward, each only if
                // the current tab can.
                if(TabViewManager.getInstance().getCurrentTab().canGoBack())
                {
                    dispatchLeftSwipe(event);
                    return true;
                }
            }
            else if( moveX < 0 && (Math.abs(moveX) > AppConfig.touchSlop) && (Math.abs(moveX) > Math.abs(moveY)) )
            {
                if(TabViewManager.getInstance().getCurrentTab().canGoForward())
                {
                    dispatchRightSwipe(event);
                    return true;
                }
            }
        }
        else if(mode == 1)
        {
            //侧滑
            if(downX < AppConfig.edgeSlop && ( Math.abs(moveX) > AppConfig.touchSlop))
            {
                // In edge mode the direction of the drag is not checked: a drag starting at the
                // left edge goes back and one at the right edge goes forward once it passes
                // touchSlop.
                if(TabViewManager.getInstance().getCurrentTab().canGoBack())
                {
                    dispatchLeftSwipe(event);
                    return true;
                }
            }
            else if(homeScrollView.getWidth() - downX < AppConfig.edgeSlop && ( Math.abs(moveX) > AppConfig.touchSlop))
            {
                if(TabViewManager.getInstance().getCurrentTab().canGoForward())
                {
                    dispatchRightSwipe(event);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills in start coordinates when no down was recorded, so a gesture whose down was not seen
     * can still pull or swipe.
     */
    private boolean onTouchMove(MotionEvent event) {
        if (downX == 0) {
            downX = event.getX();
        }
        if (downY == 0) {
            downY = event.getY();
        }
        if (lastPullY == 0) {
            lastPullY = event.getY();
        }


        //检测是否为左右滑动
        boolean isHorizontalSwipe = interceptHorizontalSwipe(event);
        // A page switch wins over the pull, and the move is consumed.
        if(isHorizontalSwipe)
        {
            return true;
        }
        /* 仅在天气View展示 时，才实现下拉刷新功能 */
        if (ConfigManager.getInstance().isCardWeatherEnabled()) {
            // The pull start is taken from the first move at the top, or from any move while
            // refreshing.
            if (pullStartY == 0 && (homeScrollView.getScrollY() <= 0 || refreshing)) {
                pullStartY = event.getY();
            }
            // Pulling needs the list at the top and no weather request in flight; otherwise a
            // running refresh lets the scroll view handle the move.
            if (homeScrollView.getScrollY() <= 0 && weatherView.isRequestFinished()) {
                float xDiff = event.getX() - downX;
                float yDiff = event.getY() - downY;
                // Movement within touchSlop on both axes is treated as a tap and changes nothing.
                if (Math.abs(xDiff) > AppConfig.touchSlop
                        || Math.abs(yDiff) > AppConfig.touchSlop) {
                    if (event.getY() - pullStartY > 0 && !refreshing) {
                        // The content moves a third of the finger travel; for example a 300px drag
                        // moves it 100px.
                        pullOffset = (event.getY() - pullStartY) / 3;
                        contentView.setTranslationY(pullOffset);
                        lastPullY = event.getY();

                    } else if ((event.getY() - lastPullY > 0 && refreshing)
                            || refreshing && event.getY() - lastPullY <= 0
                            && pullOffset > pullThreshold) {
                        // While refreshing, moving down, or moving up while still past the
                        // threshold, keeps the content at the pull plus the threshold it already
                        // rests on.
                        pullOffset = (event.getY() - pullStartY) / 3;
                        contentView.setTranslationY(pullOffset
                                + pullThreshold);
                        lastPullY = event.getY();

                    } else if (refreshing && event.getY() - lastPullY <= 0) {
                        // Moving up during a refresh at or below the threshold is handed to the
                        // scroll view.
                        lastPullY = event.getY();
                        return false;
                    }
                }
            } else {
                if (refreshing) {
                    lastPullY = event.getY();
                    return false;
                }
            }

            // While refreshing the tip is left alone; otherwise it follows the pull distance.
            if (refreshing) {
                lastPullY = event.getY();
                return hasPullOffset();
            } else {
                // pullThreshold is an int, so the half point is truncated: 75 gives 37. The tip is
                // hidden below it, shows the pull text up to 1.5 times the threshold and switches
                // to the refreshing text beyond.
                if (pullOffset < pullThreshold / 2) {
                    refreshTip.setVisibility(View.INVISIBLE);
                } else if (pullOffset > pullThreshold / 2
                        && pullOffset < pullThreshold * 1.5) {
                    refreshTip.setVisibility(View.VISIBLE);
                    refreshTip.setText(R.string.weather_pull_down_refresh);
                } else if (pullOffset >= pullThreshold * 1.5) {
                    refreshTip.setText(R.string.weather_pull_up_refreshing);
                }
                return hasPullOffset();
            }
        }
        return false;
    }

    /**
     * SearchBox click判断
     */
    private void handleSearchBoxClick(Context context, MotionEvent event) {
        // Counts as a tap only if the finger ends within 5dp of pullStartY, so a pull is not taken
        // as a click.
        if (Math.abs(pullStartY - event.getY()) < DensityUtils.dpToPx(context,
                5)) {
            int[] location = new int[2];
            searchBox.getLocationOnScreen(location);
            int[] scrollLocation = new int[2];
            homeScrollView.getLocationOnScreen(scrollLocation);
            LogUtil.log("Click", "mSearchBox x=" + location[0]);
            LogUtil.log("Click", "mSearchBox y=" + location[1]);

            LogUtil.log("Click", "mScroll x=" + scrollLocation[0]);
            LogUtil.log("Click", "mScroll y=" + scrollLocation[1]);
            LogUtil.log("Click", "mSearchBox x+width=" + (location[0] + searchBox.getWidth()));
            LogUtil.log("Click", "mSearchBox y+height=" + (location[1] + searchBox.getHeight()));
            LogUtil.log("Click", "ev.getX()=" + event.getX());
            LogUtil.log("Click", "ev.getY()=" + event.getY());
            int offset = DensityUtils.dpToPx(context, 10);
            float x = event.getX();
            // The scroll view's screen Y is added to convert the event into screen coordinates; X
            // is compared as it is against the box's screen X.
            float y = event.getY() + scrollLocation[1];
            // The hit box extends 10dp to the left, above and below the search box, and its right
            // edge stops short by the QR button width so taps there do not open search.
            if (x >= location[0] - offset
                    && x <= location[0] + searchBox.getWidth()
                    - qrcodeButton.getWidth()
                    && y >= location[1] - offset
                    && y <= location[1] + searchBox.getHeight() + offset) {
                searchBox.performClick();
            }
        }
    }

    /**
     * Runs on each scroll change and after each layout; it moves the header pieces and, depending
     * on scrollY, keeps the header open, blends it into the collapsed bar, or holds it collapsed.
     */
    @Override
    public void onScrollChanged(final int scrollY) {

        // Skipped while the scroll view is not shown, since positions read from hidden views are
        // not meaningful.
        if (homeScrollView.isShown()) {


            // The first shown pass after layout sizes the background bar to the placeholder bottom
            // plus 3dp and the status bar, and captures the box and icon widths the collapse
            // interpolates from.
            if (searchBoxFullWidth == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchBoxBg
                        .getLayoutParams();
                lp.height = (int) (searchBoxPlace.getY()
                        + searchBoxPlace.getHeight()
                        + smallPadding + statusBarOffset);
                searchBoxBg.setLayoutParams(lp);

                searchBoxFullWidth = searchBox.getWidth();

                navIconWidth = searchBoxIcon.getWidth();
            }

            // The box stays at its placeholder until scrolling passes it, then sticks 3dp below
            // the visible top.
            float boxTop = Math.max(searchBoxPlace.getTop(), scrollY + smallPadding);
            boxTop += statusBarOffset;
            searchBox.setTranslationY(boxTop);
            // The icons follow the same position shifted up by collapseDistance, clamped so they
            // never go above the status bar.
            float iconTop = Math.max(searchBoxPlace.getTop(), scrollY + smallPadding) - collapseDistance + statusBarOffset;
            // 顶开上边距，防止状态栏覆盖 图标
            if (iconTop < statusBarOffset) {
                iconTop = statusBarOffset;
            }
            searchBoxIcon.setTranslationY(iconTop);
            qrcodeButton.setTranslationY(iconTop);
            searchBoxLine.setTranslationY(iconTop);
            // Past collapseDistance the background bar moves down with the scroll so it stays at
            // the visible top.
            if (scrollY >= collapseDistance) {
                float backTop = Math.max(searchBoxPlace.getTop(), scrollY);
                searchBoxBg.setTranslationY(backTop - collapseDistance);
            } else {
                searchBoxBg.setTranslationY(0);
            }

            // Without a navigation bar the hands tilt by a quarter of the scroll, capped at the
            // placeholder top; for example scrollY 120 gives 30 and -30 degrees.
            if (!hasNavBar) {
                leftHand.setRotation(Math.min(
                        searchBoxPlace.getTop(), scrollY)
                        * 1f / 4);
                rightHand.setRotation(-Math.min(
                        searchBoxPlace.getTop(), scrollY)
                        * 1f / 4);
            }



            // Up to half of collapseDistance the header shows fully: full box width, no icon
            // shift, background hidden and artwork opaque.
            if (scrollY <= collapseDistance * 1.0f / 2) {

                if (searchBoxFullWidth != 0
                        && currentSearchWidth != searchBoxFullWidth) {
                    ViewGroup.LayoutParams lp = searchBox
                            .getLayoutParams();
                    lp.width = searchBoxFullWidth;
                    searchBox.setLayoutParams(lp);

                    currentSearchWidth = searchBoxFullWidth;
                }
                searchBoxBg.setAlpha(0);
                searchBoxIcon.setTranslationX(0);
                qrcodeButton.setTranslationX(0);
                searchBoxLine.setTranslationX(0);
                lemonIcon.setAlpha(1);
                leftHand.setAlpha(1);
                rightHand.setAlpha(1);
                searchBox.setAlpha(1);
                searchBoxPlace.setAlpha(1);
            } else if (scrollY <= collapseDistance
                    && scrollY >= collapseDistance * 1.0 / 2) {

                // 输入框宽度
                float xBox = (AppConfig.screenWidth
                        - smallPadding * 2
                        - searchBoxFullWidth)
                        * 1.0f
                        / searchBoxFullWidth
                        / collapseDistance
                        * (scrollY - collapseDistance / 2)
                        * 2 + 1;
                // Between half and full collapseDistance, t = (scrollY - c/2) / c * 2 runs from 0
                // to 1 and the box width is full + (screen - 6dp - full) * t; with a 1080px
                // screen, 9px padding, 930px box and t 0.5 that is 996px.
                if (currentSearchWidth != searchBoxFullWidth
                        * xBox) {
                    ViewGroup.LayoutParams lp = searchBox
                            .getLayoutParams();
                    lp.width = (int) (searchBoxFullWidth * xBox);
                    searchBox.setLayoutParams(lp);

                    currentSearchWidth = searchBoxFullWidth
                            * xBox;
                }
                // 搜索图标
                float xScroll = -(AppConfig.screenWidth
                        * 0.5f - navIconWidth
                        * 0.5f - smallPadding - mediumPadding)
                        / (collapseDistance)
                        * (scrollY - collapseDistance / 2)
                        * 2;
                // The icon slides left by up to half the screen minus half its width and both
                // paddings; with a 60px icon, 9px and 30px paddings that is 471px at t = 1.
                searchBoxIcon.setTranslationX(xScroll);

                // 辅助层
                float xLog = (scrollY - collapseDistance / 2)
                        / collapseDistance * 2;
                // The background fades in by t while artwork, hands and box fade out by 1 - t.
                searchBoxBg.setAlpha(xLog);

                // 头像
                lemonIcon.setAlpha(1 - xLog);
                leftHand.setAlpha(1 - xLog);
                rightHand.setAlpha(1 - xLog);
                // 搜索框
                searchBox.setAlpha(1 - xLog);
                searchBoxPlace.setAlpha(1 - xLog);
            } else if (scrollY > collapseDistance) {

                // 插值计算缩放比 输入框
                float xBox = (AppConfig.screenWidth
                        - smallPadding * 2
                        - searchBoxFullWidth)
                        * 1.0f
                        / searchBoxFullWidth
                        / collapseDistance
                        * (collapseDistance - collapseDistance / 2)
                        * 2 + 1;
                // Past collapseDistance the same formulas are fixed at t = 1, so the header holds
                // its fully collapsed state.
                if (currentSearchWidth != searchBoxFullWidth
                        * xBox) {
                    ViewGroup.LayoutParams lp = searchBox.getLayoutParams();
                    lp.width = (int) (searchBoxFullWidth * xBox);
                    searchBox.setLayoutParams(lp);
                    currentSearchWidth = searchBoxFullWidth
                            * xBox;
                }

                // 图标位置
                float xScroll = -(AppConfig.screenWidth
                        * 0.5f - navIconWidth
                        * 0.5f - smallPadding - mediumPadding)
                        / (collapseDistance)
                        * (collapseDistance - collapseDistance / 2)
                        * 2;
                searchBoxIcon.setTranslationX(xScroll);

                searchBoxBg.setAlpha(1);
                lemonIcon.setAlpha(0);
                leftHand.setAlpha(0);
                rightHand.setAlpha(0);
                searchBox.setAlpha(0);
                searchBoxPlace.setAlpha(0);

            }

            // Completes scrollToSearchMode: once the animated scroll reaches collapseDistance the
            // search view is opened once.
            if (pendingScrollTop && scrollY >= collapseDistance) {
                pendingScrollTop = false;
                if (frameCallback != null) {
                    frameCallback.onViewReady("", homeFrame);
                }
            }
            if (homeScrollView.getScrollY() <= 0) {
                homeScrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * True only when the background alpha is exactly 1, which happens once scrollY reaches
     * collapseDistance.
     */
    public boolean isSearchBoxOpaque() {
        return 1 == searchBoxBg.getAlpha();
    }

    /**
     * Includes the 3dp gap the box keeps from the top when stuck.
     */
    public int getSearchBoxHeight() {
        return (int) (searchBox.getHeight() + smallPadding);
    }

    @Override
    public void onScrollBegin() {
    }

    /**
     * Snaps a stopped scroll to either the top or the collapsed position; with collapseDistance
     * 255 and 50dp at 150px, 100 goes to 0, 300 goes to 405 and 500 is left alone.
     */
    @Override
    public void snapToNearestState() {
        int scrollY = homeScrollView.getScrollY();
        // Posting lets the snap run after the current scroll event finishes.
        if (scrollY < collapseDistance / 2) {
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    homeScrollView.smoothScrollTo(0, 0);
                }
            });

        } else if (scrollY >= collapseDistance / 2
                && scrollY <= collapseDistance
                + DensityUtils.dpToPx(rootView.getContext(), 50)) {
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    homeScrollView.smoothScrollTo(0, (int) collapseDistance
                            + DensityUtils.dpToPx(rootView.getContext(), 50));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped by isFastClick.
        if (!AppStateUtil.isFastClick()) {
            if (v.getId() == R.id.tv_search_box
                    || v.getId() == R.id.search_box_place) {
                // Scrolls into search mode only when the header is not already collapsed and there
                // is no navigation bar; otherwise search opens straight away.
                boolean scroll = homeScrollView.getScrollY() < collapseDistance
                        && !DeviceUtils.hasNavigationBar(v.getContext());

                scrollToSearchMode(scroll);
            } else if (v.getId() == R.id.search_box_btn_qrcode) {
                // The QR scanner is only started while the activity is not finishing.
                if (!ActivityUtils.isFinishing((Activity) rootView
                        .getContext())) {
                    Intent captureIntent = new Intent(rootView.getContext(),
                            CaptureActivity.class);
                    rootView.getContext().startActivity(captureIntent);
                    ((Activity) rootView.getContext()).overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            } else if (v.getId() == R.id.tv_no_logo_tip) {
                // logoEditor comes from attach; this listener is only set in bindListeners, which
                // attach calls after storing it.
                logoEditor.onScrollChanged(DensityUtils.dpToPx(rootView.getContext(), 78) + AppConfig.statusBarHeight, 0, homeScrollView, true, true);
            } else if (v.getId() == R.id.tv_bottom_tip_setting) {
                bottomTipLayout.removeView(bottomTipView);
                bottomTipLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_bottom_tip_close) {
                bottomTipLayout.removeView(bottomTipView);
                bottomTipLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.iv_banner_for_activities) {
                // A token is added only when the link's host matches the configured banner host
                // and the link has no token parameter yet, so repeated clicks do not stack tokens.
                if (isBannerHost(bannerLink) && !InputValidator.contains(bannerLink, "token=")) {
                    String token = UserCenter.getInstance().getToken();
                    bannerLink = UrlUtils.addParam(bannerLink, "token", token);
                }
                // Opens the link through the tab manager and records the click.
                TabViewManager.getInstance().jsShowContent(bannerLink, null);
                Statistics.recordEvent("bannerViewClicked");
                ConfigManager.getInstance().notifyOptionB();

            }
        }
    }

    /**
     * Compares hosts case-insensitively; an empty link or banner resource, or a URL without a
     * host, gives false.
     */
    private static boolean isBannerHost(String link) {
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(bannerUrl)) {
            return false;
        }
        String host = Uri.parse(link).getHost();
        String expected = Uri.parse(bannerUrl).getHost();
        return host != null && expected != null && host.equalsIgnoreCase(expected);
    }

    private void scrollToSearchMode(boolean scroll) {
        if (scroll) {
            // Both flags arm the follow-up steps: onScrollChanged opens search at collapseDistance
            // and onHide scrolls back.
            pendingScrollTop = true;
            pendingScrollBack = true;
            homeScrollView.smoothScrollTo(0, (int) collapseDistance
                    + DensityUtils.dpToPx(rootView.getContext(), 50));
        } else {
            if (frameCallback != null) {
                frameCallback.onViewReady("", homeFrame);
            }
        }
    }

    /**
     * Skipped while refreshing so a running refresh keeps its spinner and position; otherwise the
     * pull is cleared after 700ms.
     */
    public void scheduleResetPull() {
        if (!refreshing) {
            ThreadManager.postDelayedOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetPullState();
                }

            }, 700);
        }
    }

    @Override
    public void onHide() {
        if (pendingScrollBack) {
            pendingScrollBack = false;
            // Devices with a navigation bar jump back to the top at once; others animate.
            if (DeviceUtils.hasNavigationBar(rootView.getContext())) {
                homeScrollView.scrollTo(0, 0);
            } else {
                homeScrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Called from the weather view; enters the refreshing state and slides the content to the
     * threshold without a pull.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        weatherLoading.setVisibility(View.VISIBLE);
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
        contentView
                .animate()
                .translationY(pullThreshold)
                .setDuration(350).setInterpolator(new DecelerateInterpolator(1.5f));

    }

    @Override
    public void onLoadingChanged(final boolean result) {
        // The result text is only shown when the spinner is visible, that is for refreshes this
        // class started; the reset after 700ms happens either way.
        if (weatherLoading.isShown()) {
            weatherLoading.setVisibility(View.INVISIBLE);
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            refreshTip.setVisibility(View.VISIBLE);
            if (result) {
                refreshTip.setText(R.string.weather_refresh_ok);
            } else {
                refreshTip.setText(R.string.weather_refresh_fail);
            }
        }
        ThreadManager.postDelayedOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetPullState();
            }

        }, 700);
    }

    /**
     * Returns the content over 500ms and clears all pull state, so the next gesture starts fresh.
     */
    private void resetPullState() {
        refreshTip.setVisibility(View.INVISIBLE);
        contentView
                .animate()
                .translationY(0)
                .setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f));
        pullOffset = 0;
        pullStartY = 0;
        refreshing = false;
    }

    /**
     * 监听配置改变 刷新页面功能项
     */
    @Override
    public void onBooleanChanged(String key, boolean value) {
        // Each recognised key changes the matching view, and all but BANNER_SERVER_ENABLE then
        // reschedule the content margin through refreshAfterSettingChange; unknown keys are
        // ignored.
        if (key.equals("CARD_WEATHER_ENABLE")) {
            if (value) {
                weatherView.setVisibility(View.VISIBLE);
                LogUtil.log("SearchView","notify Changed weather is open in SearchView");
                weatherView.requestWeather();
            } else {
                weatherView.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("CARD_NEWS_ENABLE")){
            // The news card needs both its switch and the news config, the same rule initViews
            // uses.
            if (value && JuziApp.getNewsConfig().isEnabled()) {
                newsCard.setVisibility(View.VISIBLE);
                initNewsController();
            } else{
                newsCard.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("CARD_NAVIGATE_ENABLE")){
            if (value) {
                navigateCard.setVisibility(View.VISIBLE);
                initNavigateController();
            } else{
                navigateCard.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("CARD_TOOLS_ENABLE")){
            if (value) {
                toolsCard.setVisibility(View.VISIBLE);
                initToolsController();
            } else{
                toolsCard.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("CARD_LOGOS_ENABLE")){
            // Enabling logos shows the grid when logos exist, otherwise the empty tip.
            if (value){
                List<LogoItem2> logos = LogoManager.getInstance().getLogos();
                if (logos != null && logos.size() > 0){
                    logoView.setVisibility(View.VISIBLE);
                }else{
                    noLogoTip.setVisibility(View.VISIBLE);
                }
            }else{
                logoView.setVisibility(View.GONE);
                noLogoTip.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("HOT_CARD_ENABLE")){
            // The hot card can only appear once data has arrived and its controller exists.
            if (value && hotCardController !=null && hotCardController.getNewsData() != null && hotCardController.getNewsData().hasData()) {
                hotCard.setVisibility(View.VISIBLE);
            } else {
                hotCard.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("BANNER_LOCAL_ENABLE")) {
            if (value) {
                // This local holds the banner image URL and shadows the static bannerUrl used by
                // isBannerHost; a failed load hides the banner again.
                String bannerUrl = ConfigManager.getInstance().getBannerImgUrl().toString();
                LogUtil.log("banner",bannerUrl);
                loadBannerImage(activityBanner, bannerUrl);
                activityBanner.setVisibility(View.VISIBLE);
            } else {
                activityBanner.setVisibility(View.GONE);
            }
            refreshAfterSettingChange();
        } else if (key.equals("BANNER_SERVER_ENABLE")) {
            logModuleRefresh();
        } else if (key.equals("ENABLE_FULL_SCREEN")){
            refreshAfterSettingChange();
        }
    }


    /**
     * Creates the hot card controller on the first non-empty data and shows the card only if its
     * switch is on; empty data hides it.
     */
    public void onHotCardDataChanged(String key, BannerData value) {
        if (key.equals("HOT_CARD_ENABLE")) {
            if (value.hasData()) {//有数据
                if (hotCardController == null) {
                    initHotCardController();
                }
                hotCardController.setNewsData(value);
                if(ConfigManager.getInstance().isHotCardEnabled()) {
                    hotCard.setVisibility(View.VISIBLE);
                }
            } else {
                hotCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reschedules the delayed margin task, replacing any pending one.
     */
    private void refreshAfterSettingChange(){
        refreshModules();
        ThreadManager.getUiHandler().removeCallbacks(refreshLogoTask);
        ThreadManager.postDelayedOnUiThread(refreshLogoTask, 1000);
        ConfigManager.getInstance().setDisableScreenShot(true);
    }

    @Override
    public void onStringChanged(String key, String value) {

    }

    @Override
    public void onIntChanged(String key, int value) {

    }

    public void unregisterWeatherReceiver(){
        if (weatherView != null)
            weatherView.unregisterReceiver();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Public hook that redoes the header margins from the current skin and status bar offset.
     */
    public void updateSearchBoxLayout() {
        layoutSearchBox();
    }

    public void resizeSearchBox() {
        applySearchBoxWidth();
    }

    /**
     * Recomputes the background height and the full box width as layoutByScreenSize does and
     * stores the width, so the next collapse starts from it.
     */
    private void applySearchBoxWidth() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchBoxBg.getLayoutParams();
        lp.height = (int) (searchBoxPlace.getY() + searchBoxPlace.getHeight() + smallPadding + statusBarOffset);
        searchBoxBg.setLayoutParams(lp);

        int deviceWidth = AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth
                : AppConfig.screenHeight;
        int pading = deviceWidth * getSkinPaddingDp() / 1252;
        RelativeLayout.LayoutParams boxLp = (RelativeLayout.LayoutParams) searchBox.getLayoutParams();
        boxLp.width = (AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth - pading * 2
                : AppConfig.screenHeight - pading * 2);
        searchBox.setLayoutParams(boxLp);
        searchBoxFullWidth = boxLp.width;
    }

    /**
     * Persists the image URL, loads it only if the local banner switch is on, and keeps the link
     * for clicks.
     */
    public void applyBannerData(final BannerData value) {
        String bannerImgUrl = value.getImgUrl();
        // 存储图片URL本地
        ConfigWrapper.putString("bannerImgUrl", bannerImgUrl);
        ConfigWrapper.commit();
        LogUtil.log("SearchView",bannerImgUrl);

        if (ConfigManager.getInstance().isBannerEnableLocal()) {
            loadBannerImage(activityBanner, bannerImgUrl);
        }
        // 存储BannerLink
        bannerLink = value.getLink();
        // 延迟300ms刷新Module
        ThreadManager.postDelayedOnUiThread(new Runnable() {
            // The module refresh runs after 300ms and only writes a log line.
            @Override
            public void run() {
                logModuleRefresh();
            }
        }, 300);
    }

    /**
     * Loads through the Volley image loader; an error hides the banner.
     */
    private void loadBannerImage(final ImageView imageView, final String bannerUrl) {
        ImageLoaderManager.getInstance().getImageLoader().get(bannerUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                imageView.setVisibility(View.GONE);
                LogUtil.logException(volleyError);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // Volley can report a response without a bitmap before the image arrives, so only
                // a response that carries one updates the view.
                if(imageContainer.getBitmap() != null) {
                    ThreadManager.postDelayedOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (imageView == null){
                                return;
                            }
                            imageView.setVisibility(View.VISIBLE);
                            BitmapDrawable drawable = new BitmapDrawable(imageContainer.getBitmap());
                            // setBackground exists from API 16, so older devices use
                            // setBackgroundDrawable.
                            if(Build.VERSION.SDK_INT < 16) {
                                imageView.setBackgroundDrawable(drawable);
                            } else {
                                imageView.setBackground(drawable);
                            }
                            // The event is recorded and the URL stored only when the loaded URL
                            // differs from the stored one, so reloading the same image records
                            // nothing.
                            if(!TextUtils.equals(bannerUrl, ConfigManager.getInstance().getBannerImgUrl())) {
                                Statistics.recordEvent("bannerImgRplOk");
                                ConfigManager.getInstance().setBannerImgUrl(bannerUrl);
                            }
                        }
                    }, 0);
                }
            }
        });
    }
}
