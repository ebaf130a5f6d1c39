/*
 * Wraps a web view behind one interface. Callers get the backing View, install download, chrome
 * and client callbacks, and read settings. They can load urls, raw data or urls with headers, run
 * JavaScript and expose objects to it, and navigate history. They can also query url, title,
 * progress, scroll, scale and private status. Night mode, text zoom, pause, cache clearing,
 * destruction and an event-reporting method sit alongside these.
 */
package com.telretix.browser.listener;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.Map;

public interface WebViewWrapper {
    /**
     * Returns the View to place in a layout, since the wrapper type itself does not extend View.
     */
    View getView();
    void setScrollPosition(int val);
    void setDownloadListener(DownloadListener listener);
    void setWebChromeClient(WebChromeClient webChromeClient);
    void setWebViewClient(WebViewClient webViewClient);
    WebSettings getSettings();
    void setNightMode(boolean enable);
    void setTextZoom(int textZoom);
    void loadUrl(String url);

    void onPause();
    void loadData(String dataStr, String mimeType);
    void reportEvent(String event, String value, String refExtra, String viewExtra, String adExtra);
    /**
     * The headers map is string-to-string and goes with this single url load.
     */
    void loadUrlWithHeaders(String url, Map<String, String> headers);
    String getUrl();

    void evaluateJavascript(String script, boolean b, ValueCallback<String> valueCallback);
    void addJavascriptInterface(Object obj, String name);
    String getTitle();
    boolean canGoBack();
    boolean canGoForward();
    void reload();
    String getOriginalUrl();
    void stopLoading();
    void goBack();
    void goForward();
    void clearHistory();
    void clearCache();
    void destroyWebView();
    boolean isLoading();
    int getProgress();
    boolean isPrivate();
    int getScrollY();
    float getScale();
}
