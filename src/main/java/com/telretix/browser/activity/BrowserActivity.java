package com.telretix.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.BaseActivity;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.tabview.TabContainer;
import com.telretix.browser.utils.ToastUtil;

/**
 * The browser's main screen.
 */
public class BrowserActivity extends BaseActivity {

    /** The address to open, put by WelcomeActivity. */
    public static final String EXTRA_GOTO = "com.telretix.browser.BrowserActivity.goto";

    private TextView textUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        textUrl = (TextView) findViewById(R.id.text_url);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Whether reader mode applies to the current page; PluginManager reports false when the page
     * has nothing to read. The tab follows (on any thread).
     */
    public void setReadModeState(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabContainer tab = TabViewManager.getInstance().getCurrentTab();
                if (tab != null) {
                    tab.applyReadMode(enabled ? 1 : 2);
                }
            }
        });
    }

    /** The reader-mode script now runs in the current page. */
    public void onReadModeOpened() {
        ToastUtil.getInstance().show(R.string.read_mode_opened);
    }

    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_GOTO);
        if (url != null) {
            textUrl.setText(url);
        }
    }
}
