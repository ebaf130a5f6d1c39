/*
 * Switches the browser between a normal mode and a full-screen mode that a floating button enters
 * and the next touch leaves. init must run once after the layout exists, because it looks up the
 * views, reads the full-screen preference, places the button and registers for preference changes.
 * setFullScreen hides the toolbar or pauses secondaryLogic, and restoreMode restarts whichever
 * controllers are inactive. fullScreenEnabled follows the ENABLE_FULL_SCREEN setting and
 * fullScreenOn records whether full screen is in effect. onTouchStart acts only when both are
 * true.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.view.View;

import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.ClickListener;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.listener.StateController;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DensityUtils;

/**
 * 全屏模式控制器。
 */
public class FullScreenController implements View.OnClickListener, PreferenceListener, ClickListener {

    private Activity activity;
    private StateController primaryLogic;
    private StateController secondaryLogic;
    private ToolbarController toolbar;
    private FullScreenButton fullScreenButton;
    private View progressView;
    /**
     * init sets this true when the preference is off and false otherwise.
     */
    private boolean fullScreenOn;

    private boolean fullScreenEnabled;

    public FullScreenController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call this after the activity layout is set, because the views are looked up here. The button
     * position is applied 100 ms later on the UI thread. Example: displayWidth 1080 at density 3 gives
     * X = 1080 - 110 - 30 = 940.
     */
    public void init(StateController primaryLogic, StateController secondaryLogic, ToolbarController toolbar) {
        this.primaryLogic = primaryLogic;
        this.secondaryLogic = secondaryLogic;
        this.toolbar = toolbar;

        fullScreenButton = (FullScreenButton) this.activity.findViewById(R.id.full_screen_btn);
        fullScreenButton.setOnClickListener(this);
        progressView = activity.findViewById(R.id.fullscreen_progress);
        fullScreenEnabled = ConfigManager.getInstance().isFullScreen();
        ThreadManager.postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                int btnX = AppConfig.displayWidth - 110 - DensityUtils.dip2px(
                        activity, 10.0F);
                int btnY = AppConfig.displayHeight - 110 - DensityUtils.dip2px(activity, 10.0F);
                fullScreenButton.setPosition(btnX, btnY);
                // The field is read when the runnable runs, so a preference change during the 100
                // ms wait is respected.
                if (fullScreenEnabled) {
                    fullScreenButton.setVisibility(View.VISIBLE);
                }
            }
        }, 100);

        if (fullScreenEnabled) {
            this.fullScreenOn = false;
        } else {
            // With the preference off the button is hidden at once, and the delayed runnable
            // leaves it hidden.
            fullScreenButton.setVisibility(View.GONE);
            this.fullScreenOn = true;
        }
        // Registered after the fields above are set, so onBooleanChanged works on an initialised
        // controller.
        ConfigManager.getInstance().addObserver(this);
    }

    @Override
    public void onClick(View v) {
        setFullScreen(true);
        // INVISIBLE rather than GONE keeps the progress view's layout space.
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * smooth selects pausing or resuming primaryLogic. A showing toolbar is hidden and
     * secondaryLogic is left as it is; otherwise secondaryLogic is paused.
     */
    public void setFullScreen(boolean smooth) {
        if (smooth) {
            primaryLogic.pause();
        } else {
            primaryLogic.resume();
        }

        if (toolbar.isShowing()) {
            toolbar.hide();
        } else {
            secondaryLogic.pause();
        }

        fullScreenButton.setVisibility(View.GONE);

        fullScreenOn = true;
    }

    /**
     * Only inactive controllers are touched: with smooth an inactive primaryLogic is started,
     * without it stopped, and an inactive secondaryLogic is always started.
     */
    public void restoreMode(boolean smooth) {
        if (!primaryLogic.isActive()) {
            // 置为正常模式
            if (smooth) {
                primaryLogic.start();
            } else {
                primaryLogic.stop();
            }
        }

        if (!secondaryLogic.isActive()) {
            secondaryLogic.start();
        }

        fullScreenButton.setVisibility(View.VISIBLE);

        fullScreenOn = false;
    }


    @Override
    public void onTouchStart() {
        // A touch does nothing unless the mode is allowed and currently on.
        if (fullScreenEnabled && fullScreenOn) {
            restoreMode(true);
        }
    }

    public void refreshPosition() {
        // Uses the same placement as init and reads AppConfig's size when the runnable runs, but
        // leaves the button's visibility unchanged.
        ThreadManager.postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                int btnX = AppConfig.displayWidth - 110 - DensityUtils.dip2px(
                        activity, 10.0F);
                int btnY = AppConfig.displayHeight - 110 - DensityUtils.dip2px(activity, 10.0F);
                fullScreenButton.setPosition(btnX, btnY);
            }
        }, 100);
    }

    @Override
    public void onStringChanged(String key, String value) {

    }

    @Override
    public void onIntChanged(String key, int value) {

    }

    @Override
    public void onBooleanChanged(String key, boolean value) {
        // Switched off while the bars are hidden, the bars come back at once, since touches no
        // longer restore them. The activity hides the button itself.
        if (key.equals("ENABLE_FULL_SCREEN")) {
            if (!value && fullScreenEnabled && fullScreenOn) {
                // restoreMode changes view visibility, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreMode(true);
                    }
                });
            }
            // Updated after the check, so the check sees the old value.
            fullScreenEnabled = value;
        }
    }
}
