/*
 * Forwards the launching intent to BrowserActivity and closes itself at once, with a translucent
 * status bar and no transition animation.
 */
package com.telretix.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.telretix.browser.base.BaseActivity;

/**
 * 欢迎界面，将启动 intent 转交给 BrowserActivity
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Clone intent
        Intent intent = ((Intent) getIntent().clone());
        // The clone keeps the original action, data, extras and flags; only the target class
        // changes.
        intent.setClass(this, BrowserActivity.class);
        String action = intent.getAction();
        // Web search intents pass through unchanged; for any other action, including none, a data
        // URI is also copied as a string into EXTRA_GOTO.
        if (TextUtils.isEmpty(action) || (!action.equals(Intent.ACTION_WEB_SEARCH))) {
            Uri data = intent.getData();
            if (data != null) {
                intent.putExtra(BrowserActivity.EXTRA_GOTO, data.toString());
            }
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


}
