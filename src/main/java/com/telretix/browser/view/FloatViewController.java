/*
 * Shows a floating image button driven by remote banner data and opens the banner's link when it
 * is tapped. The constructor binds the view to this controller and applies ConfigManager's
 * float-view data. applyRemoteConfig then starts an image load, and a successful load sets
 * contentLoaded and re-evaluates visibility. updateVisibility shows the view only when enabled,
 * ready, contentLoaded and an enabled config all hold, so callers must set enabled and ready
 * themselves. The view sits flush with the right edge of AppConfig's display size, a quarter of
 * the way down, and is laid out again on refresh and on orientation changes while visible.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telretix.browser.JuziApp;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.http.HttpProxy;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.listener.UrlListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.usercenter.UserCenter;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.UrlUtils;

import java.util.Random;

import org.json.JSONObject;

public class FloatViewController {
    public String logTag = "FloatViewController";
    /**
     * Side length in dp, used for both width and height in applyLayout and updateLayoutParams.
     */
    public int sizeDp = 80;
    public int baseSizeDp = 42;

    public int marginOffset = 0;
    public int pendingState = 0;

    // 0 in portrait, 1 in landscape
    public int orientation = 0;

    private FloatView floatView;
    private Activity activity;

    /**
     * These three flags start false, so updateVisibility keeps the view GONE until setEnabled,
     * setReady and a successful image load have each set theirs.
     */
    private boolean enabled = false;
    private boolean ready = false;
    private boolean contentLoaded = false;

    /**
     * Holds the last value given to applyRemoteConfig, even a null or disabled one; onFloatClicked
     * reads its link URL.
     */
    BannerData remoteConfig;

    public FloatViewController(FloatView fv, Activity activity) {
        this.floatView = fv;
        this.activity = activity;
        this.floatView.setLogic(this);

        // The data may be null; applyRemoteConfig stores it and returns early in that case.
        BannerData floatViewData = ConfigManager.getInstance().getFloatViewData();
        applyRemoteConfig(floatViewData);
    }


    public void refresh() {
        computeMargin();
        updateLayoutParams();
        updateVisibility();
    }

    public void applyRemoteConfig(BannerData data) {
        // Stored before the check, so a null or disabled config makes later updateVisibility calls
        // hide the view.
        this.remoteConfig = data;
        if (remoteConfig == null || !remoteConfig.isEnabled()) {
            return;
        }
        LogUtil.debug(logTag, "initFloatViewRemoteData switch:" + remoteConfig.isEnabled());
        // Without an image URL this class never sets contentLoaded, so the view stays hidden
        // unless setContentLoaded is called from elsewhere.
        if (remoteConfig.getImageUrl() != null){
            loadImage(floatView.getPicture(), remoteConfig.getImageUrl());
        }
        // Layout is skipped while the app reports the float view as blocked.
        if (!JuziApp.getInstance().isFloatViewBlocked()) {
            applyLayout();
        }
    }

    /**
     * Does nothing unless the view is already VISIBLE. If the date is stale, it reports a point
     * and plays the show animation instead of laying out. Otherwise the right edge goes at
     * AppConfig.displayWidth and the top at a quarter of AppConfig.displayHeight. Example: 80 dp at density 2
     * is 160 px, so with displayWidth 1080, leftMargin is 920.
     */
    public void applyLayout() {
        if (!isVisible()) {
            return;
        }
        boolean dateChanged = ConfigManager.getInstance().isDateStale();
        if (dateChanged) {
            reportPoint();
            showDelayed();
        }else{
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatView.getLayoutParams();
            int widthSize = DensityUtils.dip2px(activity, sizeDp);
            int heightSize = DensityUtils.dip2px(activity, sizeDp);
            lp.leftMargin = AppConfig.displayWidth - widthSize;
            lp.topMargin = AppConfig.displayHeight / 4;
            lp.height = heightSize;
            floatView.setLayoutParams(lp);
        }

    }

    /**
     * Waits 1000 ms on the UI thread before playing the view's show animation.
     */
    public void showDelayed() {
        ThreadManager.postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                floatView.playShowAnimation();
            }
        }, 1000);
    }

    /**
     * After 100 ms on a background thread, posts the user's token and the encoded OS type as JSON,
     * and requestListener receives the reply. Any exception while building or sending is logged
     * and dropped.
     */
    public void reportPoint() {
        ThreadManager.postDelayedInBackground(new Runnable() {
            @Override
            public void run() {
                String url = "https://server.example/api/addPoint.do"; // carries the user's token: over TLS only
                // A fresh Random adds a cv value from 0 to 49999 on each call.
                url = UrlUtils.addParam(url, "cv", String.valueOf(new Random().nextInt(50000)));
                try {
                    String token = UserCenter.getInstance().getToken();
                    String osType = Statistics.encode(DeviceUtils.getOsType());
                    JSONObject object = new JSONObject();
                    object.put("token", token);
                    object.put("osType", osType);
                    HttpProxy.postJson(url, object,requestListener);
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        }, 100);
    }

    /**
     * A reply that is not valid JSON throws inside the try and is only logged.
     */
    private UrlListener requestListener = new UrlListener() {
        @Override
        public void onUrl(String rsp) {
            try {
                JSONObject jsonObject = new JSONObject(rsp);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {

                    } else if (code.equals("101")) {

                    } else if (code.equals("102")) {

                    }
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    };

    /**
     * Volley may call onResponse first with isImmediate true and no bitmap when the image is not
     * cached, then again once it arrives, so a missing or recycled bitmap just returns. Load
     * errors are ignored, which leaves contentLoaded false.
     */
    private void loadImage(final ImageView picture, String url) {
        ImageLoaderManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (container.getBitmap() == null || container.getBitmap().isRecycled()) {
                    return;
                }
                picture.setImageBitmap(container.getBitmap());
                // FIT_XY stretches the bitmap to fill the square size set by the layout methods.
                picture.setScaleType(ImageView.ScaleType.FIT_XY);
                // This is the only call in this class that sets contentLoaded true. Visibility is
                // re-evaluated at once, so the view can appear as soon as the image is ready.
                setContentLoaded(true);
                updateVisibility();
            }
        });
    }


    /**
     * Sets the view's own width and height to sizeDp in pixels. It uses the same placement as
     * applyLayout: right edge at AppConfig.displayWidth, top at a quarter of AppConfig.displayHeight.
     */
    public void updateLayoutParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatView.getLayoutParams();
        int widthSize = DensityUtils.dip2px(activity, sizeDp);
        int heightSize = DensityUtils.dip2px(activity, sizeDp);
        lp.leftMargin = AppConfig.displayWidth - widthSize;
        lp.topMargin = AppConfig.displayHeight / 4;
        // Unlike applyLayout, the size goes through the view's own width and height setters, and
        // there is no visibility check.
        floatView.setLayoutWidth(widthSize);
        floatView.setLayoutHeight(heightSize);

        floatView.setLayoutParams(lp);
    }

    /**
     * Landscape always gets 0. In portrait the offset steps with AppConfig.displayHeight: 1920 gives 0,
     * 1600 gives 10, and 1280 gives 20.
     */
    public void computeMargin() {
        // Thresholds are strict: exactly 1900 gives 10 and exactly 1500 gives 20.
        if (orientation == 1) {
            marginOffset = 0;
        } else {
            if (AppConfig.displayHeight > 1900) {
                marginOffset = 0;
            } else if (AppConfig.displayHeight > 1500) {
                marginOffset = 10;
            } else {
                marginOffset = 20;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clearing enabled is enough to hide the view, since updateVisibility needs every flag.
     */
    public void reset() {
        this.setEnabled(false);
        updateVisibility();
    }

    /**
     * Appends the current token to the config's link URL, opens it through TabViewManager and logs
     * a click event; remoteConfig must be non-null when this runs.
     */
    public void onFloatClicked() {
        ConfigManager.getInstance().notifyOptionB();
        String token = UserCenter.getInstance().getToken();
        String url = UrlUtils.addParam(remoteConfig.getLinkUrl(), "token", token);
        TabViewManager.getInstance().jsShowContent(url, null);
        Statistics.onEvent("floatViewClicked");

    }

    public Boolean isVisible() {
        return floatView.getVisibility() == View.VISIBLE;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setContentLoaded(boolean loaded) {
        this.contentLoaded = loaded;
    }

    public void updateVisibility() {
        // Example: enabled, ready and an enabled config, with the image still loading, leave the
        // view GONE until loadImage sets contentLoaded.
        boolean show = enabled &&
                contentLoaded &&
                remoteConfig != null &&
                remoteConfig.isEnabled() &&
                ready;

        floatView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (floatView.getVisibility() == View.VISIBLE) {
            // Any orientation other than portrait, including undefined, maps to 1. A hidden view
            // keeps its old orientation value, and refresh later uses that value for the margin.
            orientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
            computeMargin();
            updateLayoutParams();
        }
    }
}
