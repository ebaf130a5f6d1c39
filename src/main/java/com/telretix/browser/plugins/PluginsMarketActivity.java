/*
 * Hosts the plugin market page in a WebView and exposes a VCExtensionCommunicateController to its
 * scripts as "vcExtensionCommunicateController". The page address comes from "detail_url" or,
 * failing that, "center_url", and a separate statistics event is recorded for each. Once loaded,
 * the activity registers itself with PluginManager. callJs is then the way back into the page,
 * running a named script function with a JSON argument on the UI thread.
 */
package com.telretix.browser.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.activity.WelcomeActivity;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.controller.VCExtensionCommunicateController;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.view.CustomStatusBar;

public class PluginsMarketActivity extends LemonBaseActivity {
	private WebView webView;
	private String url;
	private VCExtensionCommunicateController controller;
    private CustomStatusBar statusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugins_market);
		initWebView();
        adjustStatusBar();
	}

    /**
     * Builds the call text as functionName(jsonArg), so callJs("f", "{\"a\":1}") runs f({"a":1}).
     * jsonArg is inserted as is and must already be a valid script expression. It does nothing
     * while webView is null, which is the case when no URL was given.
     */
    public void callJs(final String functionName, final String jsonArg) {
        if (webView == null) {
            return;
        }

        // Posted to the UI thread because WebView calls must run there, and callers may run on
        // other threads.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // evaluateJavascript exists only from KitKat on, and its result is ignored.
                    // Older versions fall back to a javascript: URL, and any failure in either
                    // path is swallowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(functionName + "(" +
                                        jsonArg + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                    } else {
                        webView.loadUrl("javascript:" + functionName + "(" +
                                jsonArg + ")");
                    }
                } catch (Throwable e) {
                    //do nothing
                }
            }
        });
    }

	private void initWebView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("detail_url");
		// "detail_url" wins when both extras are present.
		if(!TextUtils.isEmpty(url)) {
			Statistics.recordEvent("plugin_item_detail");
		} else {
			url = intent.getStringExtra("center_url");
			if(TextUtils.isEmpty(url)) {
				// With neither extra, setup stops here. webView, statusBar and controller stay
				// null, nothing loads and the activity is not registered with PluginManager.
				return;
			} else {
				Statistics.recordEvent("plugin_center_detail");
			}
		}

		LogUtil.debug("PluginsMarketActivity", "get url from intent " + url);
        statusBar = (CustomStatusBar) findViewById(R.id.status_bar_replace);
        if(AppConfig.debugEnabled){
            statusBar.setVisibility(View.GONE);
        }

		webView = (WebView) findViewById(R.id.wv_plugins_market);
		controller = new VCExtensionCommunicateController();
		webView.addJavascriptInterface(controller, "vcExtensionCommunicateController");
		webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the market's own pages get the bridge: other sites open in the browser
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(PluginsMarketActivity.this.url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), PluginsMarketActivity.this, WelcomeActivity.class));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
		webView.loadUrl(url);	
		webView.setWebChromeClient(new WebChromeClient());

		// Registration happens only when a URL was found, after the bridge and page load are set
		// up.
		PluginManager.getInstance().setActivity(this);
	}
	
	/**
     * 调整StatusBar的高度
     */
    private void adjustStatusBar() {
        // The null check covers the early return in initWebView, where statusBar is never looked
        // up.
        if (Build.VERSION.SDK_INT > 18 && statusBar != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
            lp.height = AppConfig.statusBarHeight;
            statusBar.setLayoutParams(lp);
        }
    }
}
