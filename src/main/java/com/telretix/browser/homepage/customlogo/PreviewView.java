/*
 * Overlay that previews a url in a WebView. A new WebView is built on each loadUrl call and added
 * to preview_container, and a progress bar hides once the page reaches 100. Teardown, by the title
 * bar's back button or by clearPreview, hides the overlay, clears the WebView's history, removes
 * it from the container, destroys it and hides the soft keyboard. loadUrl must run before either
 * teardown, because both act on the WebView field.
 */
package com.telretix.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.utils.AppStateUtil;

import java.lang.reflect.Method;

public class PreviewView extends RelativeLayout implements View.OnClickListener {
    private CommonTitleBar titleBar;
    private WebView webView;
    private RelativeLayout container;
    private ProgressBar progressBar;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_preview, this);
        titleBar = findViewById(R.id.preview_title_bar);
        titleBar.setOnBackListener(this);
        container = findViewById(R.id.preview_container);
        progressBar = findViewById(R.id.preview_progress);
        // Taps on the overlay itself also reach onClick, but only a view with the id
        // common_img_back triggers teardown there.
        setOnClickListener(this);
    }

    public void loadUrl(String url) {
        webView = new WebView(getContext());
        container.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning false makes the WebView load link targets itself rather than passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar stays visible during partial progress and hides only once the page
                // reports 100.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        // Set the HIGH Render Priority
        if (Build.VERSION.SDK_INT < 18) {
            try {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
            }
        }
        // Set userAgent
        settings.setUserAgentString(webView.getSettings().getUserAgentString() + " demoua demobrowser");
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        setPageCache(settings);
        // DOM storage and app cache
        settings.setDomStorageEnabled(true);
        // The app cache goes in the app-private "cache" directory; getDir creates it when it does
        // not exist.
        settings.setAppCachePath(JuziApp.getAppContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(url);
    }

    /**
     * setPageCacheCapacity is looked up by reflection and given 5. Where the method is absent,
     * getMethod throws and the setting is skipped.
     */
    private void setPageCache(WebSettings settings) {
        try {
            Class clazz = WebSettings.class;
            Method method = clazz.getMethod("setPageCacheCapacity", int.class);
            Object[] args = new Object[1];
            args[0] = 5;
            method.invoke(settings, args);
        } catch (Exception e) {
        }
    }

    /**
     * Tears down unless it comes within 500 ms of the click before (AppStateUtil.isFastClick());
     * then the preview stays as it is.
     */
    public void clearPreview() {
        if (!AppStateUtil.isFastClick()) {
            setVisibility(View.GONE);
            webView.clearHistory();
            container.removeAllViews();
            webView.destroy();
            hideKeyboard();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch(id) {
            case R.id.common_img_back:
                setVisibility(View.GONE);
                webView.clearHistory();
                container.removeAllViews();
                webView.destroy();
                hideKeyboard();
                break;
        }
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisible(visible);
    }

    /**
     * Posted so it runs after pending UI work. The keyboard is hidden only when the activity has a
     * focused view, whose window token hideSoftInputFromWindow needs. The context must be an
     * Activity for the casts.
     */
    public void hideKeyboard() {
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && ((Activity) getContext()).getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }
}
