/*
 * Drives the browser's top address bar: it looks up the bar's views from the activity and routes
 * their clicks to tab actions (refresh, stop, QR scan, menu, search panel). It also shows or hides
 * the bar with in/out animations and moves the main content's top margin to match. initViews must
 * run before any other method, because every view field stays null until then. addressBarShown and
 * addressBarAnimating are shared between the show, toggle and pause paths and the animation
 * callbacks. A SparseArray keyed by view id keeps the search icon's look, so onImageModeSelected
 * can restore what updateSearchIcon saved.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonProgressBar1;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.history.HistoryManager;
import com.telretix.browser.impl.ToolbarControllerImpl;
import com.telretix.browser.impl.ToolbarPresenterImpl;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.listener.ItemStateListener;
import com.telretix.browser.listener.PairListener;
import com.telretix.browser.listener.StateController;
import com.telretix.browser.listener.ToggleListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.searchengine.SearchEngineManager;
import com.telretix.browser.searchengine.bean.SearchEngineVo;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.business.qrcode.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览器首页头部控制
 */
public class AddressBarController implements View.OnClickListener, StateController, ImageModeListener {
    private Activity activity;
    private View toolbarTop;
    public TextView urlText;
    private View qrcodeButton;
    private View refreshButton;
    private View stopButton;
    private ViewGroup contentLayout;
    private View bottomArrow;
    private ImageView searchIcon;

    /**
     * Logical shown state. Show, toggle and mark set it true; only pause sets it false, and pause
     * uses that true-to-false change to decide whether to animate the bar out.
     */
    private boolean addressBarShown = true;
    /**
     * True between an animation's start and end callbacks; showAddressBar skips the margin
     * adjustment while it is set.
     */
    private boolean addressBarAnimating = false;
    private ItemStateListener toolbarController;
    private ToggleListener toolbarPresenter;
    private CommonProgressBar1 progressBar;
    private CommonProgressBar1 fullscreenProgressBar;
    private SearchFrame searchFrame;
    private PairListener browserActions;
    /**
     * Written by updateSearchIcon through saveIconState and read back by onImageModeSelected,
     * keyed by the view id the caller passes.
     */
    private SparseArray<SearchIconState> searchIconStates = new SparseArray<>();

    /**
     * Only stores references and looks up no view here, so initViews has to be called before the
     * bar is used.
     */
    public AddressBarController(PairListener browserActions, Activity activity, ViewGroup mainContentLayout, SearchFrame searchFrame) {
        this.activity = activity;
        this.contentLayout = mainContentLayout;
        this.searchFrame = searchFrame;
        this.browserActions = browserActions;
    }

    public void initViews() {
        toolbarTop = activity.findViewById(R.id.toolbar_top);
        qrcodeButton = activity.findViewById(R.id.btn_qrcode);
        refreshButton = activity.findViewById(R.id.btn_refresh);
        stopButton = activity.findViewById(R.id.btn_stop);
        searchIcon = (ImageView) activity.findViewById(R.id.search_icon);
        bottomArrow = activity.findViewById(R.id.bottom_arrow_iv);
        // refreshSearchEngineIcon touches searchIcon and bottomArrow, so this call must stay after
        // their lookups above.
        refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngine());
        urlText = (TextView) activity.findViewById(R.id.text_url);
        ImageView menuButton = (ImageView) activity.findViewById(R.id.tool_bar_more);

        progressBar = (CommonProgressBar1) activity.findViewById(R.id.progress);
        fullscreenProgressBar = (CommonProgressBar1) activity.findViewById(R.id.fullscreen_progress);

        // The controller and presenter are created only here, so their getters return null before
        // initViews; the controller shares the same refresh/stop buttons and progress bars and
        // gets this object as its listener.
        toolbarController = new ToolbarControllerImpl(toolbarTop, progressBar, fullscreenProgressBar, refreshButton, stopButton, this);
        toolbarPresenter = new ToolbarPresenterImpl(toolbarController);

        qrcodeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        urlText.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qrcode:
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.btn_refresh:
                trackClick("刷新");
                onRefreshClicked();
                break;
            case R.id.btn_stop:
                onStopClicked();
                break;
            // Opening the menu also forces the toolbar back to VISIBLE.
            case R.id.tool_bar_more:// 打开菜单
                openMoreMenu();
                showToolbar();
                break;
            case R.id.text_url:
                openSearchFrame();
                break;
            case R.id.search_icon:
                searchFrame.showSearchEngines(true);
                break;
        }
    }

    /**
     * Sends a statistics event whose map has a single key, click_key, holding the given label;
     * only the refresh click uses it here.
     */
    private void trackClick(String clickValue) {
        Map<String, String> map = new HashMap<>();
        map.put("click_key", clickValue);
        Statistics.recordEventWithMap("a54", map);
    }

    /**
     * The menu is opened through browserActions.onStart, and refreshAddressText calls onStop on
     * the same listener when a page other than the home page is shown.
     */
    private void openMoreMenu() {
        browserActions.onStart();
    }

    /**
     * 显示刷新键，刷新键和停止键是同一个位置的 button
     */
    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * 显示停止键，刷新键和停止键是同一个位置的 button
     */
    public void showStopButton() {
        refreshButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏二维码按钮
     */
    public void hideQrcodeButton() {
        qrcodeButton.setVisibility(View.GONE);
    }


    public ItemStateListener getToolbarController() {
        return toolbarController;
    }

    public ToggleListener getToolbarPresenter() {
        return toolbarPresenter;
    }


    /**
     * INVISIBLE rather than GONE, so the bar keeps its layout space.
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    private void hideFullscreenProgressBar() {
        fullscreenProgressBar.setVisibility(View.INVISIBLE);
    }


    public void showToolbar() {
        toolbarTop.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        toolbarTop.setVisibility(View.GONE);
    }

    /**
     * 标记状态在下次显示的时候toggle
     */
    public void markAddressBarShown() {
        // Changes no view, so a following pause sees a true-to-false change and animates the bar
        // out.
        addressBarShown = true;
    }


    @Override
    public void start() {
        toggleAddressBar();
    }

    @Override
    public void pause() {
        // Animates out only when the flag changes from true to false, so repeated pause calls
        // while the bar is already hidden do nothing.
        boolean oldState = addressBarShown;
        addressBarShown = false;
        if (oldState != addressBarShown) {
            hideAddressBarAnimated();
        }
    }


    @Override
    public void stop() {
        // stop and resume set toolbarTop's visibility directly and leave addressBarShown as it is.
        toolbarTop.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        toolbarTop.setVisibility(View.GONE);
    }

    /**
     * 刷新，停止按钮事件触发
     */
    private void onRefreshClicked() {
        // Picks one of three actions. With no tab URL, it loads whatever getCurrentUrl returns,
        // which is the typed bar text unless that text is the search hint. For example, an empty
        // tab URL with bar text "example.com" loads "example.com".
        String currentUrl = TabViewManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            TabViewManager.getInstance().getCurrentTab().loadUrl(getCurrentUrl(), TabViewManager.getInstance().getCurrentTab().getTabConfig().getLoadMode());
        } else if (currentUrl.equals("file:///android_asset/html/home.html")) {
            TabViewManager.getInstance().getCurrentTab().loadUrl(urlText.getText().toString(),
                    TabViewManager.getInstance().getCurrentTab().getTabConfig().getLoadMode());
        } else {
            // Any other page is reloaded in place.
            TabViewManager.getInstance().getCurrentTab().reload();
        }
    }

    private void onStopClicked() {
        TabViewManager.getInstance().getCurrentTab().stopLoading();
    }

    /**
     * If the bar is off screen, it animates in; the content margin is set only when needAnimate is
     * true. If it is on screen and not animating, only the margin is fixed. With needAnimate false
     * and the bar on screen, only the flag changes.
     */
    public void showAddressBar(boolean needAnimate) {
        addressBarShown = true;
        if (!toolbarTop.isShown()) {
            LogUtil.info("AddressBarController", "needshowAddress: !mAddressBar.isShown()");
            showAddressBarAnimated(needAnimate);
        } else if (needAnimate && toolbarTop.isShown() && !addressBarAnimating) {
            adjustContentMargin();
        }
    }

    /**
     * Despite its name, this never hides the bar; it always sets the flag to true and then picks
     * one of three ways to make sure the bar is showing.
     */
    public void toggleAddressBar() {
        boolean oldState = addressBarShown;
        addressBarShown = true;
        if (!toolbarTop.isShown()) {
            showAddressBarAnimated(true);
        } else if (oldState != addressBarShown) {
            showToolbar();
        } else {
            // The flag was already true and the bar is on screen, so only the margin is checked.
            adjustContentMargin();
        }
    }

    /**
     * Ignores null and leaves the text alone on the home page, where refreshAddressText shows the
     * search hint instead.
     */
    public void setUrlText(String url) {
        if (url != null && !TabViewManager.getInstance().isHomePage()) {
            urlText.setText(url);
        }
    }


    /**
     * Outside debug mode the content margin drops to 0 at once, before the animation plays. At the
     * end the bar becomes INVISIBLE outside debug mode and GONE in debug mode.
     */
    private void hideAddressBarAnimated() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.addressbar_out);
        toolbarTop.startAnimation(anim);
        if (!AppConfig.debugEnabled) {
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            mainLayoutParams.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(mainLayoutParams);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                addressBarAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (AppConfig.debugEnabled) {
                    toolbarTop.setVisibility(View.GONE);
                } else {
                    toolbarTop.setVisibility(View.INVISIBLE);
                }
                addressBarAnimating = false;
            }
        });
    }

    /**
     * The bar is set VISIBLE right away so the in-animation can be seen; the content is pushed
     * down only when the animation ends.
     */
    private void showAddressBarAnimated(final boolean animate) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.addressbar_in);
        toolbarTop.startAnimation(anim);
        toolbarTop.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addressBarAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The margin is set only when animate is true and debug mode is off, so
                // showAddressBar(false) leaves the content where it was.
                if (animate && !AppConfig.debugEnabled) {
                    RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The top margin is the bar height minus 4dp minus 1px, so the content
                    // overlaps the bar's bottom edge. For example, a 150px bar where 4dp converts
                    // to 12px gives 150 - 12 - 1 = 137px.
                    mainLayoutParams.setMargins(0, toolbarTop.getHeight() - DensityUtils.dip2px(activity, 4) - 1, 0, 0);
                    contentLayout.setLayoutParams(mainLayoutParams);
                }
                toolbarTop.setVisibility(View.VISIBLE);
                addressBarAnimating = false;
            }
        });
    }

    /**
     * Sets the margin only when it is 0 or less, so content that is already pushed down is left
     * alone. Uses the same height-minus-4dp-minus-1px formula as the show animation and does
     * nothing in debug mode.
     */
    private void adjustContentMargin() {
        if (!AppConfig.debugEnabled) {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (contentLayoutParams.topMargin <= 0) {
                contentLayoutParams.setMargins(0, toolbarTop.getHeight() - DensityUtils.dip2px(activity, 4) - 1, 0, 0);
                contentLayout.setLayoutParams(contentLayoutParams);
            }
        }
    }

    /**
     * 地址栏显示当前地址或者搜索提示
     */
    public void refreshAddressText(String url) {
        // On the home page, the search icon and hint text are shown, and both progress bars and
        // the toolbar are hidden.
        if (TabViewManager.getInstance().isHomePage()) {
            searchIcon.setVisibility(View.VISIBLE);
            urlText.setText(activity.getString(R.string.search_input_hint));
            hideProgressBar();
            hideFullscreenProgressBar();
            hideToolbar();
        } else {
            browserActions.onStop();
            if (url != null){
                // about:blank leaves the text as it was; any other URL is replaced by the title
                // HistoryManager returns for it, not the URL itself.
                if (!url.equals("about:blank")) {
                    String title = HistoryManager.getInstance().getTitleByUrl(url);
                    urlText.setText(title);
                }
            } else if (urlText.getText() == null || urlText.getText().length() == 0) {
                urlText.setText(activity.getString(R.string.search_input_hint));
            }
        }
    }

    /**
     * 获取当前的url
     */
    public String getCurrentUrl() {
        // Prefers the tab's URL. When that is empty, it falls back to the bar text unless the text
        // equals the search hint, in which case the empty or null tab URL is returned as is.
        String currentUrl = TabViewManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            String text = urlText.getText().toString();
            if (!text.equals(activity.getResources().getString(R.string.search_input_hint))) {
                return text;
            }
        }
        return currentUrl;
    }

    public void checkCurrentUrl() {
        getCurrentUrl();
        String currentUrlNew = TabViewManager.getInstance().getCurrentOriginalUrl();
        if (currentUrlNew != null && currentUrlNew.length() < 0) {
        }
    }


    /**
     * 打开搜索侧板
     */
    private void openSearchFrame() {
        // Opens the search panel with the current URL over home_frame on the home page, or over
        // content_frame otherwise; a null searchFrame makes the click do nothing.
        String url = getCurrentUrl();
        if (TabViewManager.getInstance().isHomePage()) {
            if (searchFrame != null) {
                searchFrame.open(url, activity.findViewById(R.id.home_frame));
            }
        } else {
            if (searchFrame != null) {
                searchFrame.open(url, activity.findViewById(R.id.content_frame));
            }
        }
    }

    @Override
    public boolean isActive() {
        // isShown also needs every parent to be visible, so a visible bar inside a hidden parent
        // counts as inactive.
        return toolbarTop.isShown();
    }

    /**
     * 更新搜索引擎icon
     */
    public void refreshSearchEngineIcon(final int searchEngine) {
        // searchEngine is used as an index into the engine list. This turns the clickable icon and
        // the arrow back on, which updateSearchIcon turns off. A null list or an out-of-range
        // index throws, is caught below and leaves the previous image in place.
        LogUtil.debug("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-searchEngine=" + searchEngine);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setClickable(true);
        bottomArrow.setVisibility(View.VISIBLE);
        try {
            List<SearchEngineVo> searchEngineVoList = SearchEngineManager.getInstance().getSearchEngineList();
            ImageLoaderManager.getInstance().getImageLoader().get(searchEngineVoList.get(searchEngine).getEnginePic(), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.debug("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-onErrorResponse=" + error.getMessage());
                    if (searchIcon != null) {
                        searchIcon.setImageResource(R.drawable.engin_default_bg);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    LogUtil.debug("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-onResponse");
                    // Volley's ImageLoader can call onResponse with no bitmap while the load is
                    // still running, so a null bitmap is ignored until a later call brings one.
                    if (response.getBitmap() != null && searchIcon != null) {
                        searchIcon.setImageBitmap(response.getBitmap());
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.debug("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-catch异常");
            e.printStackTrace();
        }
    }

    /**
     * Saves the icon and arrow visibility they have at call time, together with the given bitmap,
     * under viewId; a later save for the same id replaces the earlier one.
     */
    private void saveIconState(int viewId, Bitmap icon, boolean fromCache) {
        SearchIconState iconState = new SearchIconState(searchIcon.getVisibility(), icon,
                bottomArrow.getVisibility(), fromCache);
        searchIconStates.put(viewId, iconState);
    }

    /**
     * Snapshot of the search icon area for one view id: icon and arrow visibility, the bitmap, and
     * a cache flag.
     */
    private class SearchIconState {
        int iconVisibility;
        Bitmap icon;
        int arrowVisibility;
        boolean fromCache = true;

        SearchIconState(int iconVisibility, Bitmap icon, int arrowVisibility, boolean fromCache) {
            this.iconVisibility = iconVisibility;
            this.icon = icon;
            this.arrowVisibility = arrowVisibility;
            this.fromCache = fromCache;
        }
    }

    /**
     * Switches the icon area to site-icon mode for any viewId: the arrow is hidden and the icon is
     * not clickable. The image changes only when viewId is the current tab; a null icon then shows
     * the default drawable.
     */
    public synchronized void updateSearchIcon(Bitmap icon, int viewId) {
        bottomArrow.setVisibility(View.GONE);
        searchIcon.setClickable(false);
        if (viewId == getCurrentTabId()) {
            if (icon != null) {
                searchIcon.setVisibility(View.VISIBLE);
                searchIcon.setImageBitmap(icon);
            } else {
                searchIcon.setImageResource(R.drawable.icon_default);
            }
        }
        // A null icon is replaced by the decoded default drawable, so the saved state always holds
        // a bitmap.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default);
        }
        saveIconState(viewId, icon, false);
    }

    @Override
    public void onImageModeSelected(int viewId) {
        // Restores what updateSearchIcon saved for viewId; an id with no saved state leaves the
        // icon as it is.
        SearchIconState iconState = searchIconStates.get(viewId);
        if (iconState != null) {
            searchIcon.setImageBitmap(iconState.icon);
            searchIcon.setVisibility(iconState.iconVisibility);
            bottomArrow.setVisibility(iconState.arrowVisibility);
            // The icon is clickable exactly when the arrow is shown.
            searchIcon.setClickable(iconState.arrowVisibility == View.VISIBLE);
        }
    }

    /**
     * Returns 0 when there is no current tab, so updateSearchIcon treats a viewId of 0 as the
     * current tab in that case.
     */
    private int getCurrentTabId() {
        int tabId = 0;
        if (TabViewManager.getInstance().getCurrentTab() != null) {
            tabId = TabViewManager.getInstance().getCurrentTabId();
        }
        return tabId;
    }
}
