/*
 * Provides the WebView each tab uses, extended with the WebViewWrapper operations the rest of the
 * app calls. Most wrapper methods map directly onto WebView calls. Night mode is drawn with a
 * color filter on a hardware layer. Events are forwarded to Statistics as a four-field map. The
 * loading flag is not managed here: WebContent's WebViewClient sets it when a page starts and
 * clears it when a page finishes, fails, or is stopped, and isLoading only reports it.
 */
package com.telretix.browser.tabview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telretix.browser.listener.WebViewWrapper;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * A tab's WebView, seen by the rest of the app as a WebViewWrapper.
 */
public class BrowserWebView extends WebView implements WebViewWrapper {

    /**
     * This field is package-private so that WebContent can set it, and it stays false until the
     * first page starts.
     */
    boolean loading;

    public BrowserWebView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setScrollPosition(int val) {
        // Only the vertical offset is given, so the horizontal scroll is always reset to 0.
        scrollTo(0, val);
    }

    /** Night mode dims the page. */
    @Override
    public void setNightMode(boolean enable) {
        if (enable) {
            ColorMatrix matrix = new ColorMatrix();
            // Red, green and blue are scaled to 0.6 while alpha stays at 1, so a channel value of
            // 200 draws as 120. Transparency is left unchanged.
            matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The filter applies to the whole view through the hardware layer's Paint. Turning
            // night mode off drops the layer, and the filter goes with it.
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        } else {
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    @Override
    public void loadData(String dataStr, String mimeType) {
        // The two-argument form always passes "UTF-8" as the encoding argument.
        loadData(dataStr, mimeType, "UTF-8");
    }

    @Override
    public void reportEvent(String event, String value, String refExtra, String viewExtra, String adExtra) {
        // The map always has the four keys value, ref, view and ad. A null argument is stored as a
        // null value, since HashMap allows that.
        Map<String, String> map = new HashMap<>();
        map.put("value", value);
        map.put("ref", refExtra);
        map.put("view", viewExtra);
        map.put("ad", adExtra);
        Statistics.recordEventWithMap(event, map);
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // Null headers take the plain loadUrl path, so callers can pass null when they have no
        // extra headers.
        if (headers == null) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
    }

    @Override
    public void evaluateJavascript(String script, boolean b, ValueCallback<String> valueCallback) {
        // The boolean argument is ignored, and the call is the same as the platform
        // evaluateJavascript.
        evaluateJavascript(script, valueCallback);
    }

    @Override
    public void clearCache() {
        // Passing true also removes the cache files on disk.
        clearCache(true);
    }

    @Override
    public void destroyWebView() {
        // After this call the view cannot load anything again.
        destroy();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isPrivate() {
        // The answer comes from the app-wide config rather than from this view, so every tab
        // reports the same value.
        return ConfigManager.getInstance().isPrivacyMode();
    }
}
