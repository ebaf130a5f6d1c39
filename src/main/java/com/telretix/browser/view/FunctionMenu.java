/*
 * Runs the slide-up function panel of browser toggles: no-image mode, privacy, fullscreen, screen
 * lock, read mode, doodle and QR code. initViews() must run first: it inflates the ViewStub, looks
 * up the buttons and wires them to this class's onClick. show() and hide() animate the inner
 * panel, while the update methods pick each button's icon from ConfigManager state. Each click
 * changes a ConfigManager setting, calls MenuListener, opens another Activity, or just closes the
 * panel, and several also record an "a54" statistics event through trackClick.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.activity.WebSiteQrcodeActivity;
import com.telretix.browser.cropedit.CropEditActivity;
import com.telretix.browser.cropedit.CropEditActorController;
import com.telretix.browser.listener.MenuListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.ScreenshotUtils;
import com.telretix.browser.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FunctionMenu implements View.OnClickListener, ToolbarController {

    private Activity activity;
    private MenuListener menuListener;

    private View functionRoot;
    private View llFunction;
    private TextView noImgButton;
    private TextView privacyButton;
    private TextView fullscreenButton;
    private TextView screenLockButton;
    private TextView readModeButton;
    // 生成二维码
    private TextView qrcodeButton;
    // 涂鸦
    private TextView paintButton;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Built on the first no-image click, inflated once there, and then reused for later clicks.
     */
    private NoImageTypeSelector noImageSelector;

    // 传给二维码页面的bitmap
    private Bitmap qrBitmap;

    public FunctionMenu(Activity activity, MenuListener menuListener) {
        this.activity = activity;
        this.menuListener = menuListener;
    }

    /**
     * The update methods and show() use the views found here, so this must run before them. The
     * stub can only be inflated once, so a second call would fail.
     */
    public void initViews() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.function_layout);
        functionRoot = stub.inflate();
        // The panel starts hidden and only show() makes it visible.
        functionRoot.setVisibility(View.GONE);

        noImgButton = (TextView) functionRoot.findViewById(R.id.btn_no_img_mode);
        privacyButton = (TextView) functionRoot.findViewById(R.id.btn_privacy_mode);
        fullscreenButton = (TextView) functionRoot.findViewById(R.id.btn_fullscreen);
        screenLockButton = (TextView) functionRoot.findViewById(R.id.btn_screen_lock);
        paintButton = (TextView) functionRoot.findViewById(R.id.btn_paint);
        readModeButton = (TextView) functionRoot.findViewById(R.id.btn_read_mode);
        qrcodeButton = (TextView) functionRoot.findViewById(R.id.btn_create_qrcode);
        initPlaceholder();

        noImgButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        screenLockButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        readModeButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);

        // A tap on the outer root hides the menu. The inner panel also gets this listener, which
        // makes it clickable, so taps on its background are consumed, match no case in onClick,
        // and leave the menu open.
        functionRoot.findViewById(R.id.root_function_view).setOnClickListener(this);
        llFunction = functionRoot.findViewById(R.id.ll_function);
        llFunction.setOnClickListener(this);

        refreshStates();
    }

    private void initPlaceholder() {
    }

    private void refreshStates() {
        // Any image mode other than 0 counts as no-image mode being on.
        this.updateNoImageIcon(ConfigManager.getInstance().getImageMode() != 0);
        // 更新隐私模式图标
        this.updatePrivacyIcon(ConfigManager.getInstance().isPrivacyMode());
        // 更新全屏图标
        this.updateFullscreenIcon(ConfigManager.getInstance().isFullScreen());
        // 更新屏幕锁定图标
        this.updateScreenLockIcon(ConfigManager.getInstance().isScreenLock());
        // 更新阅读模式
        this.updateReadModeIcon(ConfigManager.getInstance().isReadModeEnabled());

    }

    /**
     * Does nothing until initViews() has run. Icons are refreshed on every show, so settings
     * changed elsewhere since the last show are reflected.
     */
    public void show() {
        if (functionRoot != null) {
            refreshStates();
            initPlaceholder();
            functionRoot.setVisibility(View.VISIBLE);
            // Loaded on first use and reused on every later show.
            if (showAnim == null) {
                showAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.menu_slide_in_from_bottom);
            }
            llFunction.startAnimation(showAnim);
            // The QR-code button is made invisible on every show, even though its click case
            // exists.
            qrcodeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The root stays VISIBLE while the panel slides out and is set GONE in onAnimationEnd, so
     * isShowing() still returns true during the animation.
     */
    public void hide() {
        if (functionRoot != null) {
            if (hideAnim == null) {
                hideAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.menu_slide_out_to_bottom);
            }
            llFunction.startAnimation(hideAnim);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    functionRoot.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean isShowing() {
        // isShown() is also false when an ancestor view is hidden, not only when the root is GONE.
        return functionRoot != null && functionRoot.isShown();
    }

    /**
     * All five update methods follow the same pattern: when the flag is true, the button gets the
     * "_off" drawable; when false, it gets the "_on" one, set as the top compound drawable.
     */
    public void updateNoImageIcon(boolean hasNoImg) {
        if (hasNoImg) {
            noImgButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_no_img_off, 0, 0);
        } else {
            noImgButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_no_img_on, 0, 0);
        }
    }

    public void updatePrivacyIcon(boolean isPrivacy) {
        if (isPrivacy) {
            privacyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_privacy_off, 0, 0);
        } else {
            privacyButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_privacy_on, 0, 0);
        }
    }

    public void updateFullscreenIcon(boolean isFullscreen) {
        if (isFullscreen) {
            fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen_off, 0, 0);
        } else {
            fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen_on, 0, 0);
        }
    }

    public void updateScreenLockIcon(boolean isLock) {
        if (isLock) {
            screenLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_screen_lock_off, 0, 0);
        } else {
            screenLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_screen_lock_on, 0, 0);
        }
    }

    /**
     * Here the enabled state maps to read_mode_closed and the disabled state maps to
     * read_mode_used.
     */
    public void updateReadModeIcon(boolean isEnabled) {
        if (isEnabled) {
            readModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_mode_closed, 0, 0);
        } else {
            readModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_mode_used, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {

        // Most cases close the menu with the slide-out animation before acting. Paint hides it at
        // once instead, and a tap on the panel background matches no case.
        switch (v.getId()) {
            case R.id.btn_no_img_mode:
                this.hide();
                if (noImageSelector == null) {
                    noImageSelector = new NoImageTypeSelector(activity, menuListener);
                    noImageSelector.inflateLayout();
                }
                // Mode 0 means images are shown, so the selector opens to pick a no-image type.
                // Any other mode is switched straight back to 0 through the listener, and a toast
                // confirms it.
                if (ConfigManager.getInstance().getImageMode() == 0) {
                    noImageSelector.show();
                } else {
                    menuListener.setImageMode(0);
                    ToastUtil.getInstance().show(R.string.no_img_mode_off);
                }
                trackClick("无图模式");
                break;
            case R.id.btn_privacy_mode:
                this.hide();
                trackClick("隐私模式");
                boolean isPrivacy = ConfigManager.getInstance().isPrivacyMode();
                // The new privacy state's icon is only redrawn by refreshStates() on the next
                // show().
                ConfigManager.getInstance().setPrivacyMode(!isPrivacy);
                break;
            case R.id.btn_fullscreen:
                this.hide();
                boolean isFullscreen = ConfigManager.getInstance().isFullScreen();
                ConfigManager.getInstance().applyFullScreen(!isFullscreen);
                break;
            case R.id.btn_screen_lock:
                this.hide();
                boolean isLock = ConfigManager.getInstance().isScreenLock();
                ConfigManager.getInstance().applyScreenLock(!isLock);
                // isLock is the state before the toggle. When locking (old false), the orientation
                // is forced to portrait if it isn't already. When unlocking, it is released to
                // UNSPECIFIED.
                if (!isLock) {
                    if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;
            case R.id.btn_paint:
                // Hidden immediately rather than animated. The doodle editor then gets its source
                // image from the shared CropEditActorController.
                functionRoot.setVisibility(View.GONE);
                // Old controller state is cleared before the new screenshot is set, so the editor
                // doesn't start from a previous session.
                CropEditActorController.clear();
                CropEditActorController.setSourceImage(ScreenshotUtils.capture(activity, true, true));
                Intent intent = new Intent(activity, CropEditActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.root_function_view:
                // 隐藏菜单
                this.hide();
                break;
            case R.id.btn_read_mode:
                this.hide();
                boolean readModeEnabled = ConfigManager.getInstance().isReadModeEnabled();
                // Chosen from the state before the toggle: 1 is passed when turning read mode on
                // and 2 when turning it off.
                if (!readModeEnabled) {
                    TabViewManager.getInstance().getCurrentTab().applyReadMode(1);
                } else {
                    TabViewManager.getInstance().getCurrentTab().applyReadMode(2);
                }
                // The config is flipped first, so the value read back on the next line and passed
                // to the plugin is the new state.
                ConfigManager.getInstance().setReadModeEnabled(!readModeEnabled);
                PluginManager.getInstance().toggleReaderMode(ConfigManager.getInstance().isReadModeEnabled());
                break;
            case R.id.btn_create_qrcode:
                this.hide();
                trackClick("生成二维码");
                // Passes whatever bitmap was last given to setQrBitmap, which is null if it was
                // never called.
                WebSiteQrcodeActivity.start(activity, TabViewManager.getInstance().getCurrentUrl(), TabViewManager.getInstance().getCurrentTitle(), qrBitmap);
                break;
        }
    }

    /**
     * Logs the same "a54" event id as the bottom toolbar, told apart only by the click_key value.
     */
    private void trackClick(String clickValue) {
        Map<String, String> event = new HashMap<>();
        event.put("click_key", clickValue);
        Statistics.recordEventWithMap("a54", event);
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }
}
