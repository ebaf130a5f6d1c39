/*
 * Builds and drives the WebView behind one browser tab. init must be called first: it stores the
 * tab's listeners, creates a BrowserWebView that reports scroll and layout changes, applies
 * settings from ConfigManager and the tab model, and installs the clients, touch handler and
 * download handler. Page events then go to those listeners. Events that change what the user sees,
 * such as the address, progress, title and error state, are passed on only while this tab is
 * TabViewManager's current tab. History saving and the page listener's finish and error callbacks
 * run for background tabs too. The remaining public methods are thin pass-throughs to the WebView,
 * plus screen capture, form filling and JavaScript bridges.
 */
package com.telretix.browser.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telretix.browser.common.model.TabModel;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.BitmapListener;
import com.telretix.browser.listener.ClickListener;
import com.telretix.browser.listener.DownloadCompleteListener;
import com.telretix.browser.listener.LayoutChangeListener;
import com.telretix.browser.listener.MarkerListener;
import com.telretix.browser.listener.OnProgressListener;
import com.telretix.browser.listener.ScrollListener;
import com.telretix.browser.listener.WebViewEventListener;
import com.telretix.browser.listener.WebViewWrapper;
import com.telretix.browser.listener.ZoomController;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.controller.VCExtensionCommunicateController;
import com.telretix.browser.safe.ssl.SslErrorManager;
import com.telretix.browser.view.PageEventListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * A tab's page: one WebView, whose client callbacks go to the listeners the tab hands in.
 */
public class WebContent {

    /** Keeps the pages a tab visits. */
    public interface DataStore {
        /**
         * This is called for each finished page in the tab, whether or not it is in front, with
         * the page's title at that moment.
         */
        void saveHistory(String url, String title);
    }

    /** Told of the page's address and load state. */
    public interface EventCallback extends PageEventListener {
    }

    /**
     * isCurrent compares this container with TabViewManager's current tab to decide which events
     * to pass on.
     */
    private final TabContainer tab;
    /**
     * This stays null until init runs, so every other method depends on init having been called
     * first.
     */
    private BrowserWebView webView;
    private WebViewEventListener pageListener;
    private DownloadCompleteListener downloadListener;
    private ScrollListener scrollListener;
    private ZoomController swipeListener;
    private DataStore dataStore;
    private EventCallback eventCallback;
    private ClickListener touchListener;
    private OnProgressListener progressListener;
    private LayoutChangeListener layoutListener;
    /**
     * This is the last progress value the ChromeClient received, stored even while the tab is in
     * the background.
     */
    private int progress;
    /**
     * This is where the last ACTION_DOWN landed, and each ACTION_MOVE measures the swipe distance
     * from it.
     */
    private float downX;
    private float downY;

    public WebContent(TabContainer tab) {
        this.tab = tab;
    }

    public void init(MarkerListener marker, WebViewEventListener pageListener, DownloadCompleteListener downloadListener,
                     Activity activity, TabModel model, View.OnLongClickListener longClickListener,
                     ScrollListener scrollListener, ZoomController swipeListener, DataStore dataStore,
                     EventCallback eventCallback, ClickListener touchListener, OnProgressListener progressListener,
                     LayoutChangeListener layoutListener) {
        // The listeners are stored before the WebView exists, because the anonymous subclass and
        // the clients read them through WebContent.this.
        this.pageListener = pageListener;
        this.downloadListener = downloadListener;
        this.scrollListener = scrollListener;
        this.swipeListener = swipeListener;
        this.dataStore = dataStore;
        this.eventCallback = eventCallback;
        this.touchListener = touchListener;
        this.progressListener = progressListener;
        this.layoutListener = layoutListener;

        webView = new BrowserWebView(activity) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (WebContent.this.scrollListener != null) {
                    // The listener receives deltas rather than positions. For example, scrolling
                    // from y 100 to y 160 reports (0, 60).
                    WebContent.this.scrollListener.onScroll(l - oldl, t - oldt);
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (WebContent.this.layoutListener != null) {
                    WebContent.this.layoutListener.onLayout(changed, l, t, r, b);
                }
            }
        };
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for every tab, and wide viewport with overview mode
        // fits wide pages to the screen width at first load.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The save-account setting is read once, when the page is built, so later changes reach
        // only WebViews built after them.
        settings.setSaveFormData(ConfigManager.getInstance().isSaveAccount());
        String userAgent = TabViewManager.getInstance().getUserAgent();
        // Only a non-empty user agent replaces the WebView's default string. Null or "" keeps the
        // default.
        if (userAgent != null && userAgent.length() > 0) {
            settings.setUserAgentString(userAgent);
        }
        applyFontSize(model.getFontSize());
        // Any nonzero image mode means images are not loaded.
        setNoImageMode(ConfigManager.getInstance().getImageMode() != 0);
        webView.setNightMode(ConfigManager.getInstance().isNightMode());
        // An object added this way becomes visible to page scripts after the next page load, under
        // the given name.
        webView.addJavascriptInterface(new VCExtensionCommunicateController(), "vcExtensionCommunicateController");
        webView.setOnLongClickListener(longClickListener);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the WebView handle the same event as usual, for scrolling,
                // links and zoom, after the swipe tracking has seen it.
                onTouchEvent(event);
                return false;
            }
        });
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener((url, downloadUserAgent, contentDisposition, mimeType, contentLength) -> {
            if (WebContent.this.downloadListener != null) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                WebContent.this.downloadListener.onDownloadComplete(url, downloadUserAgent, contentDisposition, mimeType,
                        fileName, webView.getTitle(), contentLength);
            }
        });
    }

    private boolean isCurrent() {
        // This is an identity comparison, so it is true only for the exact container instance that
        // is current.
        return TabViewManager.getInstance().getCurrentTab() == tab;
    }

    /**
     * A touch first restores the bars; a horizontal swipe then goes back or forward as
     * SLIDING_BACK_FORWARD allows (1 from an edge, 2 anywhere), the same way as on the home page.
     */
    private void onTouchEvent(MotionEvent event) {
        // Touches are only observed here and never consumed. The swipe listener draws any back or
        // forward feedback.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (touchListener != null) {
                    touchListener.onTouchStart();
                }
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // Any mode other than 1 or 2 makes swipe false, so no back or forward swipe is
                // reported.
                int mode = ConfigManager.getInstance().getSlidingBackForward();
                boolean fromLeft = downX < AppConfig.edgeSlop;
                boolean fromRight = webView.getWidth() - downX < AppConfig.edgeSlop;
                // In mode 2, a move of (+80, +20) past touchSlop counts because it is more
                // horizontal than vertical. In mode 1, the same move counts only if the press
                // began within edgeSlop of the left or right edge.
                boolean swipe = Math.abs(moveX) > AppConfig.touchSlop
                        && (mode == 2 ? Math.abs(moveX) > Math.abs(moveY) : mode == 1 && (fromLeft || fromRight));
                if (swipe && swipeListener != null) {
                    // A rightward move goes back and a leftward move goes forward, and only when
                    // history allows it. The distance is reported again on each move event.
                    if (moveX > 0 && (mode == 2 || fromLeft) && canGoBack()) {
                        swipeListener.onSwipeBack(Math.abs(moveX));
                    } else if (moveX < 0 && (mode == 2 || fromRight) && canGoForward()) {
                        swipeListener.onSwipeForward(Math.abs(moveX));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The swipe listener gets the release point on each ACTION_UP, whether or not a
                // swipe was reported.
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(event.getX(), event.getY());
                }
                break;
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no page listener, false lets the WebView load the URL itself.
            return pageListener != null && pageListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set before the plugins run and the listeners hear of the start, so
            // isLoading is already true inside their callbacks.
            webView.loading = true;
            PluginManager.getInstance().injectByTiming(view, url, "onPageStarted");
            // Background tabs do not report address changes or load starts, so they leave the
            // visible address bar alone.
            if (eventCallback != null && isCurrent()) {
                eventCallback.onUrlChanged(url);
                eventCallback.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.loading = false;
            // Page listeners and history saving run for background tabs too. Only eventCallback
            // waits for the tab to be current.
            PluginManager.getInstance().injectByTiming(view, url, "onPageFinished");
            if (pageListener != null) {
                pageListener.onPageFinished(view, url);
            }
            if (dataStore != null) {
                dataStore.saveHistory(url, view.getTitle());
            }
            if (eventCallback != null && isCurrent()) {
                eventCallback.onPageFinished();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The WebView calls this off the UI thread, so the page listener's method runs there
            // as well. Returning null lets the WebView fetch the resource normally.
            return pageListener == null ? null : pageListener.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The loading flag is cleared here too, because a failed load should not leave
            // isLoading stuck at true.
            webView.loading = false;
            if (pageListener != null) {
                pageListener.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (eventCallback != null && isCurrent()) {
                eventCallback.onPageError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SslErrorManager's dialog decides whether the handler proceeds or cancels.
            SslErrorManager.getInstance().showSslErrorDialog(handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (pageListener != null) {
                pageListener.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                // Without a listener, the request is cancelled so the page does not wait on
                // credentials that will never come.
                handler.cancel();
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (pageListener != null) {
                // The copied list is a snapshot. After visiting three pages, for example, it gives
                // index 2 and size 3.
                WebBackForwardList list = view.copyBackForwardList();
                pageListener.onHistoryChanged(view, url, isReload, list.getCurrentIndex(), list.getSize());
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is stored for every tab, so getLoadingProgress is correct when the tab
            // comes to the front, even though only the current tab reports it.
            progress = newProgress;
            if (isCurrent()) {
                if (pageListener != null) {
                    pageListener.onProgressChanged(newProgress);
                }
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles of background tabs are not reported. getTitle reads the title from the
            // WebView when it is needed.
            if (pageListener != null && isCurrent()) {
                pageListener.onReceivedTitle(title);
            }
        }
    }

    /** Text size -1, 0 or 1 (small, medium, large). */
    void applyFontSize(int fontSize) {
        // Any negative value maps to 85 percent, any positive value to 120, and 0 to 100. For
        // example, -2 gives 85 and 3 gives 120.
        webView.setTextZoom(fontSize < 0 ? 85 : fontSize > 0 ? 120 : 100);
    }

    public void destroy() {
        // The view is detached from its parent before it is destroyed, so no layout still holds a
        // destroyed WebView. Once this has run, this WebContent cannot load again.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroyWebView();
    }

    /** Every load type loads the page the same way. */
    public void loadUrl(String url, int type) {
        loadUrl(url, type, null);
    }

    public void loadUrl(String url, int type, Map<String, String> extraHeaders) {
        // A null map makes loadUrlWithHeaders use the plain loadUrl.
        webView.loadUrlWithHeaders(url, extraHeaders);
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    /** Nothing in the page changes: the window itself goes full screen. */
    public void setFullscreen(boolean fullscreen) {
    }

    public void setNoImageMode(boolean noImage) {
        // The two flags are set together: one stops the page from loading images itself, and the
        // other blocks image fetches over the network.
        webView.getSettings().setLoadsImagesAutomatically(!noImage);
        webView.getSettings().setBlockNetworkImage(noImage);
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void stopContent() {
        // This stops the current load and also pauses the WebView. resumeContent only resumes the
        // WebView and does not restart the load.
        webView.stopLoading();
        webView.onPause();
    }

    public void resumeContent() {
        webView.onResume();
    }

    public boolean isLoading() {
        return webView.isLoading();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
        // The flag is cleared immediately after stopping rather than waiting for a finish or error
        // callback.
        webView.loading = false;
    }

    public void setScrollY(int y) {
        webView.setScrollPosition(y);
    }

    public int getScrollY() {
        return webView.getScrollY();
    }

    public void setZoom(int percent) {
        // The value is a percentage, so 150 shows the page at 150%. With 0, the WebView picks its
        // default scale.
        webView.setInitialScale(percent);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * This returns the same object as getWebView, typed as the wrapper interface.
     */
    public WebViewWrapper getWebViewHolder() {
        return webView;
    }

    /** The page as it shows now, or null before it is laid out. */
    public Bitmap captureScreen() {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        // RGB_565 uses 2 bytes per pixel and drops alpha, so a 1080x1920 view takes about 4.1 MB.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void captureScreenAsync(final BitmapListener listener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                // The listener receives null when the view has no size yet.
                listener.onBitmap(captureScreen());
            }
        });
    }

    public void executeJs(String js) {
        // The null callback discards the script's result.
        webView.evaluateJavascript(js, null);
    }

    public void evaluateJavascript(String script, boolean b, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, b, callback);
    }

    public void setNightMode(boolean enabled) {
        webView.setNightMode(enabled);
    }

    /** Fills the page's first form: its text and password fields, in order, get the given values. */
    public void fillForm(String first, String second, String third, String fourth, String fifth) {
        StringBuilder values = new StringBuilder("[");
        for (String value : new String[]{first, second, third, fourth, fifth}) {
            // JSONObject.quote escapes quotes, backslashes and "</", so a value cannot end the
            // script string. Null values become the JavaScript literal null.
            values.append(value == null ? "null" : JSONObject.quote(value)).append(',');
        }
        // The trailing comma becomes the closing bracket. For example, ("me", "pw", null, null,
        // null) becomes ["me","pw",null,null,null].
        values.setCharAt(values.length() - 1, ']');
        // Only text, password and email inputs take values, in document order. A null entry leaves
        // its field unchanged but still uses up that field's turn.
        executeJs("(function(v){var f=document.forms[0];if(!f)return;var n=0;"
                + "for(var i=0;i<f.elements.length&&n<v.length;i++){var e=f.elements[i];"
                + "if(e.type=='text'||e.type=='password'||e.type=='email'){if(v[n]!=null)e.value=v[n];n++;}}})("
                + values + ")");
    }

    public int getLoadingProgress() {
        return progress;
    }

    public void clearCache() {
        webView.clearCache();
    }

    public boolean isSecure() {
        String url = getUrl();
        return url != null && url.startsWith("https://");
    }

    /** Makes value readable by the page as name.getValue(). */
    public void addJsInterface(final String value, String name) {
        // The value is captured when this is called, so later changes on the Java side do not
        // reach the page. Because of the @JavascriptInterface annotation, getValue is the only
        // method exposed.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getValue() {
                return value;
            }
        }, name);
    }
}
