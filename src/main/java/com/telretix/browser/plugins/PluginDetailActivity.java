/*
 * Shows one web page, whose address comes from the "detail_url" intent extra, in a WebView with
 * zoom, wide viewport and JavaScript turned on. onCreate inflates the layout and then runs
 * initWebView before adjustStatusBar. The order matters because adjustStatusBar reads the
 * statusBar field that initWebView fills. Links tapped in the page load back into the same view.
 */
package com.telretix.browser.plugins;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.view.CustomStatusBar;

public class PluginDetailActivity extends LemonBaseActivity{

	private String url;
	private WebView webView;
    private CustomStatusBar statusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugins_detail);
		
		// Must run before adjustStatusBar, which uses statusBar without a null check.
		initWebView();
		adjustStatusBar();
	}

	private void initWebView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("detail_url");

		LogUtil.debug("PluginDetailActivity", "get url from intent " + url);
		statusBar = (CustomStatusBar) findViewById(R.id.detail_status_bar_replace);
		if(AppConfig.debugEnabled){
            statusBar.setVisibility(View.GONE);
        }
		webView = (WebView) findViewById(R.id.wv_plugins_detail);
		webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                LogUtil.debug("PluginDetailActivity","open url :" + url);
                return true;
            }
        });
		webView.loadUrl(url);	
		webView.setWebChromeClient(new WebChromeClient());
		
	}
	
	/**
     * 调整StatusBar的高度
     */
    private void adjustStatusBar() {
        // Only API levels above 18 resize the placeholder to AppConfig.statusBarHeight; lower
        // levels keep the layout's height. The cast requires the placeholder's parent to be a
        // RelativeLayout.
        if (Build.VERSION.SDK_INT > 18) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
            lp.height = AppConfig.statusBarHeight;
            statusBar.setLayoutParams(lp);
        }
    }
}
