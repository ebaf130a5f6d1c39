/*
 * Shows a screen of check boxes for cache, cookies with site storage, and form data, plus a button
 * that clears whatever is checked. It also holds a switch for the clear-on-exit setting, which is
 * stored in ConfigManager. The clearing itself lives in the static clear(), which needs only a
 * Context so that it can run without this screen. The button reads the boxes at the moment it is
 * tapped and then confirms with a toast.
 */
package com.telretix.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.browser.view.switchbutton.SwitchButton;

/**
 * Clears what the web pages left behind (cache, cookies and site storage, form data), as
 * chosen, and holds the clear-on-exit setting.
 */
public class ClearDataActivity extends LemonBaseActivity {

    /**
     * The boxes are read only when the button is tapped, so their states are not stored anywhere.
     */
    private CheckBox cacheBox;
    private CheckBox cookiesBox;
    private CheckBox formBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);
        cacheBox = (CheckBox) findViewById(R.id.cb_clear_cache);
        cookiesBox = (CheckBox) findViewById(R.id.cb_clear_cookies);
        formBox = (CheckBox) findViewById(R.id.cb_clear_form);
        SwitchButton exitSwitch = (SwitchButton) findViewById(R.id.sb_exit_clear);
        // The switch shows the stored value before its listener is attached, so setting it here
        // does not write the setting back.
        exitSwitch.setChecked(ConfigManager.getInstance().isExitClear());
        exitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigManager.getInstance().setExitClear(isChecked);
            }
        });
        findViewById(R.id.btn_clear_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChosen();
            }
        });
    }

    private void clearChosen() {
        // The toast appears even when no box is checked and nothing was cleared.
        clear(this, cacheBox.isChecked(), cookiesBox.isChecked(), formBox.isChecked());
        ToastUtil.getInstance().show(R.string.clear_data_done);
    }

    /** Clears what is chosen; leaving the app with clear-on-exit on clears all of it. */
    public static void clear(Context context, boolean cache, boolean cookies, boolean form) {
        if (cache) {
            // The WebView cache is shared by the app, so a throwaway WebView can clear it, and
            // true also removes the cached files on disk. Constructing a WebView means this has to
            // be called from the UI thread.
            new WebView(context).clearCache(true);
        }
        if (cookies) {
            // The null callback means removal runs without this code waiting for it. The
            // WebStorage call that follows also clears the sites' stored data, not just their
            // cookies.
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
        }
        if (form) {
            // This step clears only saved form entries, not the cache or cookies.
            WebViewDatabase.getInstance(context).clearFormData();
        }
    }
}
