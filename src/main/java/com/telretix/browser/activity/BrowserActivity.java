package com.telretix.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.BaseActivity;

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

    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_GOTO);
        if (url != null) {
            textUrl.setText(url);
        }
    }
}
