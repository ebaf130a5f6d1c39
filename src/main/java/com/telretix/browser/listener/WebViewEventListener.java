/*
 * Mixes page event callbacks (progress, title, errors, page finish, load status, page size,
 * history changes and HTTP auth) with control methods. The control methods cover page listener
 * registration, an AdBlockServiceManager setter, find-all search, a history toggle and
 * back/forward list access. Only shouldOverrideUrlLoading, shouldInterceptRequest and
 * getBackForwardList return values.
 */
package com.telretix.browser.listener;

import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.telretix.browser.manager.AdBlockServiceManager;

public interface WebViewEventListener {

    void removePageListener(PageStatusListener pageListener);

    void onProgressChanged(int newProgress);

    void onReceivedTitle(String title);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageFinished(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onReady();

    /**
     * The HttpAuthHandler is passed through so the implementer can proceed with or cancel the auth
     * request.
     */
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    void onLoadStatus(WebView view, String url, int code);

    void onPageSize(WebView view, String url, int width, int height);

    /**
     * Carries the url, a reload flag, and the current index within a history of the given size.
     */
    void onHistoryChanged(WebView view, String url, boolean isReload, int currentIndex, int size);

    void addPageListener(PageStatusListener pageListener);

    void setWebViewManager(AdBlockServiceManager adManager);

    void findAll(String searchText, WebView.FindListener findListener);

    void setHistoryEnabled(boolean enabled);

    WebBackForwardList getBackForwardList();
}
