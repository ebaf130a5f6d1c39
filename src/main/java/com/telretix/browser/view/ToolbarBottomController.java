/*
 * Drives the browser's bottom toolbar. It finds the toolbar views in the Activity, keeps back and
 * forward enabled to match navigation state, and shows or hides the bar with animations through
 * the StateController methods. Taps are not left to the views: the caller feeds onTouchDown,
 * onTouchMove and onTouchUp, and those track whether a gesture stays a click, map its x position
 * to a button and pass that button to onClick. A long press on the menu button opens search
 * instead. Button actions go to ToolbarClickListener, and ConfigManager changes to TOOLBAR_POS are
 * forwarded to the layout helper.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.callback.ActionCallback;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.impl.ToolbarLayoutImpl;
import com.telretix.browser.listener.MenuListener;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.listener.StateController;
import com.telretix.browser.listener.ToolbarClickListener;
import com.telretix.browser.listener.ToolbarLayoutListener;
import com.telretix.browser.listener.VisibilityListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ToolbarBottomController implements View.OnClickListener, StateController, PreferenceListener {

    private Activity activity;
    //底栏按钮
    private View backButton;
    private View backButtonContainer;
    private View forwardButton;
    private View forwardContainer;
    private View multiwindowContainer;
    private ImageView multiwindowIcon;
    private View homeContainer;
    private RelativeLayout tipContainer;
    private View tipView;
    private TextView tipText;
    private TextView tipSettingText;
    private View tipCloseView;
    private View menuContainer;
    //底栏盲区
    private View blankAreaLeft;
    private View blankAreaRight;
    //隐私模式标志
    private View privacyLogo;
    //底部栏
    private View toolbarBottom;
    //收起菜单按钮
    private View menuDoneView;
    //皮肤按钮
    private View skinContainer;
    //显示菜单的按钮
    private View menuShownView;
    //收起菜单按钮
    private View menuDoneContainer;
    //分享按钮
    private View shareContainer;
    //菜单布局
    private ToolbarMenuView toolbarMenuView;
    //中间区域
    private View areaMiddle;
    //上次的点击区坐标位置
    private float downX, downY;
    //按下时的X坐标
    private float startX;
    private boolean touchActive;
    //按下时选中的view
    private View pressedView;
    //长按菜单按钮时打开搜索
    private LongPressRunnable longPressRunnable;
    /**
     * Both timeouts are read again from ViewConfiguration on each touch down.
     */
    private int tapTimeout;

    private int longPressTimeout;
    //用于判断是点击还是滑动
    private boolean clickCandidate = false;

    private ToolbarClickListener toolbarListener;

    private MenuListener menuListener;

    /**
     * Set by openSearch() when a long press fires, so that lifting the same finger does not also
     * open the menu. It is cleared on the next touch down that lands on an enabled button.
     */
    private boolean menuClicked = false;

    private SearchFrame searchFrame;

    /**
     * Tracks bar visibility for isActive(). In pause() it stays true until the slide-out animation
     * ends.
     */
    private boolean bottomVisible = true;

    private ActionCallback actionCallback;

    /**
     * Arranges the blank side areas and the middle area according to the configured toolbar mode
     * and position.
     */
    private ToolbarLayoutListener toolbarLayout = new ToolbarLayoutImpl();

    public ToolbarBottomController(Activity activity, ToolbarClickListener toolbarListener, SearchFrame searchFrame,
                                   ToolbarMenuView toolbarMenuView) {
        this.activity = activity;
        this.toolbarListener = toolbarListener;
        this.searchFrame = searchFrame;
        this.toolbarMenuView = toolbarMenuView;
        // Views are looked up at construction, so the touch and state methods can be used right
        // away.
        this.initViews();
    }

    public void register() {
        ConfigManager.getInstance().addObserver(this);
    }

    public void setCallbacks(MenuListener menuListener, ActionCallback actionCallback) {
        this.menuListener = menuListener;
        this.actionCallback = actionCallback;
        this.initViews();
    }

    private void initViews() {
        toolbarBottom = activity.findViewById(R.id.toolbar_bottom);

        backButton = activity.findViewById(R.id.backward);
        backButtonContainer = activity.findViewById(R.id.rl_backward);
        forwardButton = activity.findViewById(R.id.forward);
        forwardContainer = activity.findViewById(R.id.rl_forward);
        homeContainer = activity.findViewById(R.id.rl_home);
        menuContainer = activity.findViewById(R.id.rl_menu);
        multiwindowContainer = activity.findViewById(R.id.rl_multiwindow);
        multiwindowIcon = (ImageView) multiwindowContainer.findViewById(R.id.iv_multi);
        blankAreaLeft = activity.findViewById(R.id.blank_area_left);
        blankAreaRight = activity.findViewById(R.id.blank_area_right);
        areaMiddle = activity.findViewById(R.id.area_middle);
        privacyLogo = activity.findViewById(R.id.iv_privacy_logo);

        menuDoneView = activity.findViewById(R.id.menu_done_view);
        menuShownView = activity.findViewById(R.id.menu_shown);
        menuDoneContainer = activity.findViewById(R.id.rl_menu_done);
        skinContainer = activity.findViewById(R.id.rl_skin);
        shareContainer = activity.findViewById(R.id.rl_share);

        tipContainer = (RelativeLayout) activity.findViewById(R.id.rl_bottom_tip);

        // Back and forward start disabled until updateNavState() reports navigation history.
        backButtonContainer.setEnabled(false);
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        forwardContainer.setEnabled(false);

        // Registers for ConfigManager callbacks, of which only onIntChanged acts.
        ConfigManager.getInstance().addObserver(this);

        setupToolbarLayout();

        if (ConfigManager.getInstance().isPrivacyMode()) {
            setPrivacyLogoVisible(true);
        } else {
            setPrivacyLogoVisible(false);
        }

        // Opening the menu swaps in the done view, which also switches findViewAt() to the
        // three-button layout. Closing it restores the privacy logo only when privacy mode is
        // still on.
        toolbarMenuView.setShownListener(new VisibilityListener() {
            @Override
            public void onVisible() {
                menuDoneView.setVisibility(View.VISIBLE);
                menuShownView.setVisibility(View.GONE);
                privacyLogo.setVisibility(View.GONE);
            }

            @Override
            public void onHidden() {
                menuDoneView.setVisibility(View.GONE);
                menuShownView.setVisibility(View.VISIBLE);
                if (ConfigManager.getInstance().isPrivacyMode()) {
                    privacyLogo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Determines the layout of toolbar
     */
    private void setupToolbarLayout() {
        // The layout helper is given the three areas before the configured default mode is applied
        // to them.
        int mode = ConfigManager.getInstance().getDefaultMode();
        toolbarLayout.attachViews(activity,
                blankAreaLeft, areaMiddle, blankAreaRight);
        toolbarLayout.setVisibleAt(mode, false);
    }

    private void showBottomTipOnce() {
        // The static flag stops the tip from appearing again while this class is loaded.
        // markSlideGuideShown() also records it in ConfigManager.
        if (AppConfig.bottomTipShown) {
            return;
        }

        ConfigManager.getInstance().markSlideGuideShown();

        createBottomTip();
        AppConfig.bottomTipShown = true;
    }

    private void createBottomTip() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so the layout params are set by hand before it is added to
        // the tip container.
        tipView = LayoutInflater.from(activity).inflate(R.layout.view_bottom_tip, null);
        tipView.setLayoutParams(params);

        tipText = (TextView) tipView.findViewById(R.id.tv_bottom_tip);
        tipSettingText = (TextView) tipView.findViewById(R.id.tv_bottom_tip_setting);
        tipCloseView = tipView.findViewById(R.id.tv_bottom_tip_close);

        tipSettingText.setOnClickListener(this);
        tipCloseView.setOnClickListener(this);

        tipContainer.addView(tipView);
        tipContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_multiwindow: {
                toolbarListener.onMultiWindowClick();
                trackClick("多标签");
            }
            break;
            case R.id.rl_home: {
                toolbarListener.onHomeClick();
                trackClick("主页");
            }
            break;
            case R.id.rl_menu: {
                // Skipped when a long press has just opened search during the same touch.
                if (!menuClicked) {
                    toolbarListener.onMenuClick();
                    trackClick("菜单");
                }
            }
            break;
            case R.id.rl_forward:
                // The first back or forward click also shows the one-time bottom tip.
                showBottomTipOnce();
                toolbarListener.onForwardClick();
                trackClick("前进");
                break;
            case R.id.rl_backward:
                showBottomTipOnce();
                toolbarListener.onBackwardClick();
                trackClick("后退");
                break;
            case R.id.rl_share:
                toolbarListener.onShareClick();
                break;
            case R.id.rl_menu_done:
                // Closes the menu through the same listener call as the menu button, but without
                // the long-press guard or tracking.
                toolbarListener.onMenuClick();
                break;
            case R.id.rl_skin:
                toolbarListener.onSkinClick();
                break;
            case R.id.tv_bottom_tip_setting:
                // The tip is removed before the settings screen opens with the sliding-emphasis
                // action and a right-to-left transition.
                tipContainer.removeView(tipView);
                tipContainer.setVisibility(View.GONE);
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.setAction("com.telretix.browser.ACTION_EMPHASIZE_SLIDING");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.tv_bottom_tip_close:
                tipContainer.removeView(tipView);
                tipContainer.setVisibility(View.GONE);
                break;
        }
    }

    private void trackClick(String clickValue) {
        Map<String, String> event = new HashMap<>();
        event.put("click_key", clickValue);
        Statistics.recordEventWithMap("a54", event);
    }

    /**
     * Locate the toolbar view under the given x coordinate.
     *
     * @param x the x coordinate of the touch event.
     */
    private View findViewAt(float x) {
        // Buttons are treated as equal-width slots from the first button's left edge to the last
        // button's left edge. For example, with five buttons, back at 0 and multiwindow at 400,
        // each slot is 100 wide, so x=250 gives pos 2, which is the menu button.
        boolean shown = menuDoneView.isShown();
        int[] location = new int[2];
        int count;
        if (shown) {
            // Skin view is a reference
            skinContainer.getLocationInWindow(location);
            // Number of buttons
            count = 3;
        } else {
            backButtonContainer.getLocationInWindow(location);
            // Number of buttons
            count = 5;
        }

        float start = location[0];
        // A touch left of the first button matches nothing.
        if (x < start) {
            return null;
        }

        View view = null;
        if (shown) {
            shareContainer.getLocationInWindow(location);
        } else {
            multiwindowContainer.getLocationInWindow(location);
        }
        float end = location[0];
        // Dividing by count-1 sizes the slots so the last button's left edge starts the final
        // slot. Any pos past the last case, such as x=520 in the example above giving pos 5,
        // matches no case and returns null.
        float width = (end - start) / (count - 1);
        int pos = (int) ((x - start) / width);
        if (shown) {
            switch (pos) {
                case 0:
                    view = skinContainer;
                    break;
                case 1:
                    view = menuDoneContainer;
                    break;
                case 2:
                    view = shareContainer;
                    break;
            }
        } else {
            switch (pos) {
                case 0:
                    view = backButtonContainer;
                    break;
                case 1:
                    view = forwardContainer;
                    break;
                case 2:
                    view = menuContainer;
                    break;
                case 3:
                    view = homeContainer;
                    break;
                case 4:
                    view = multiwindowContainer;
                    break;
            }
        }
        return view;
    }

    public void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        touchActive = true;
        startX = downX;
        clickCandidate = true;
        tapTimeout = ViewConfiguration.getTapTimeout();
        // The long press fires after both delays combined: for example, a 100 ms tap timeout and a
        // 500 ms long-press timeout give 600 ms.
        longPressTimeout = tapTimeout + ViewConfiguration.getLongPressTimeout();

        pressedView = findViewAt(downX);

        // Disabled buttons, such as back with no history, get no pressed highlight and leave
        // menuClicked unchanged.
        if (pressedView != null && pressedView.isEnabled()) {
            menuClicked = false;
            pressedView.setPressed(true);
        }

        // Created once and reused, so removeCallbacks() always matches the instance that was
        // posted.
        if (longPressRunnable == null) {
            longPressRunnable = new LongPressRunnable();
        }
        // menuContainer.isPressed() is true only when it was the button just pressed above. The
        // long press is armed only then, and only while the menu is closed.
        if (!toolbarMenuView.isShown() && menuContainer.isPressed()) {
            menuContainer.postDelayed(longPressRunnable,
                    longPressTimeout);
        }
    }

    public void openSearch() {
        menuClicked = true;
        // On the home page, search opens empty over the home frame. Otherwise it opens over the
        // content frame, pre-filled with the current URL when there is one.
        if (TabViewManager.getInstance().isShowingHome()) {
            if (searchFrame != null) {
                searchFrame.showSearch("", activity.findViewById(R.id.home_frame));
            }
        } else {
            if (searchFrame != null) {
                String keyword = TabViewManager.getInstance().getCurrentUrl();
                if (!TextUtils.isEmpty(keyword)) {
                    searchFrame.showSearch(keyword, activity.findViewById(R.id.content_frame));
                } else {
                    searchFrame.showSearch("", activity.findViewById(R.id.content_frame));
                }
            }
        }
    }

    /**
     * 底部事件处理
     *
     * @param event
     * @return true - 仍视为点击，false - 已滑动
     */
    public boolean onTouchMove(MotionEvent event) {
        // Returns true while the finger stays within the threshold. Once the gesture becomes a
        // swipe, clickCandidate stays false for the rest of the touch, because the first condition
        // requires it to be true.
        boolean result = true;
        float x = event.getX();
        float y = event.getY();
        // Both axes must stay under 20 dp converted to pixels. For example, if that gives 40 px, a
        // 30 px drift still counts as a click, while a 50 px drift turns the gesture into a swipe.
        if (clickCandidate && Math.abs(downX - x) < DensityUtils.dp2px(activity.getApplicationContext(), 20.0f) &&
                Math.abs(downY - y) < DensityUtils.dp2px(activity.getApplicationContext(), 20.0f)) {
            clickCandidate = true;
            LogUtil.debug("ToolbarBottomController", "mToolbarBottomClick=true");
        } else {
            LogUtil.debug("ToolbarBottomController", "mToolbarBottomClick=false");
            clickCandidate = false;
            // A swipe is no long press: the pending one is cancelled.
            menuContainer.removeCallbacks(longPressRunnable);
            if (pressedView != null && pressedView.isEnabled()) {
                pressedView.setPressed(false);
            }

            // The reference point moves to the current position once the gesture is a swipe.
            downX = x;
            downY = y;

            result = false;
        }
        return result;
    }

    public boolean onTouchUp(MotionEvent event) {
        boolean result = false;
        // Any pending long press is cancelled on release, whether or not the touch was a click.
        menuContainer.removeCallbacks(longPressRunnable);

        if (clickCandidate) {
            LogUtil.debug("ToolbarBottomController", "performClick");
            // The button is chosen from the release x, not the press x, so a drift within the
            // threshold that crosses a slot boundary clicks the neighbouring button.
            View view = findViewAt(event.getX());
            // "a57" is recorded for every toolbar click made while the menu's done view is not
            // visible, even when no button is hit.
            if (menuDoneView != null && menuDoneView.getVisibility() != View.VISIBLE) {
                Statistics.recordEvent("a57");
            }
            if (view != null && view.isEnabled()) {
                onClick(view);
            }

            clickCandidate = false;

            if (pressedView != null && pressedView.isEnabled()) {
                pressedView.setPressed(false);
            }

            result = true;
        }
        return result;
    }

    public void updateNavState(boolean canReverse, String url, boolean canGoForward, boolean canGoBack) {

        // When canReverse is true, back and forward follow canGoBack and canGoForward. When it is
        // false, back is always enabled and only forward follows its flag.
        if (canReverse) {
            if (canGoBack) {
                backButton.setEnabled(true);
                backButtonContainer.setEnabled(true);
            } else {
                backButton.setEnabled(false);
                backButtonContainer.setEnabled(false);
            }
            if (canGoForward) {
                forwardButton.setEnabled(true);
                forwardContainer.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
                forwardContainer.setEnabled(false);
            }
        } else {
            backButton.setEnabled(true);
            backButtonContainer.setEnabled(true);
            if (canGoForward) {
                forwardButton.setEnabled(true);
                forwardContainer.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
                forwardContainer.setEnabled(false);
            }
        }

    }

    @Override
    public void onBooleanChanged(String key, boolean value) {
    }

    @Override
    public void onStringChanged(String key, String value) {
    }

    @Override
    public void onIntChanged(String key, int value) {
        // Only the toolbar position key is acted on, and its value goes to the layout helper.
        // Other int keys are ignored.
        if (key.equals("TOOLBAR_POS")) {
            toolbarLayout.setToolbarPos(value);
        }
    }

    public void resetLayout() {
        toolbarLayout.onLayoutReset();
    }

    @Override
    public void start() {
        // Shows the bar with the toolbar_bottom_out animation. stop() shows it the same way but
        // without animating.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_out);
        toolbarBottom.startAnimation(animation);
        toolbarBottom.setVisibility(View.VISIBLE);
        bottomVisible = true;
    }

    @Override
    public void stop() {
        toolbarBottom.setVisibility(View.VISIBLE);
        bottomVisible = true;
    }

    @Override
    public void resume() {
        // Hides the bar at once. pause() instead slides it out first, and the bar and the flag
        // change only when that animation ends.
        toolbarBottom.setVisibility(View.GONE);
        bottomVisible = false;
    }

    @Override
    public void pause() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_in);
        toolbarBottom.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarBottom.setVisibility(View.GONE);
                bottomVisible = false;
            }
        });
    }

    @Override
    public boolean isActive() {
        return bottomVisible;
    }

    public void setPrivacyLogoVisible(boolean visible) {
        if (visible) {
            privacyLogo.setVisibility(View.VISIBLE);
        } else {
            privacyLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Posted on menuContainer by onTouchDown() and removed on a swipe or on release, so it runs
     * only when the finger stays put past the long-press delay.
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            openSearch();
        }
    }
}
