/*
 * Shows which app currently answers plain web links and offers a button that opens the system
 * settings where the default browser is chosen. The state text is refreshed in onResume, so coming
 * back from the settings screen shows the new choice. The settings button tries the default-apps
 * screen first and falls back to the general settings screen.
 */
package com.telretix.browser.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;

/**
 * Tells which app opens web links and leads to the system's default-apps settings to choose this
 * one.
 */
public class SetDefaultBrowserActivity extends LemonBaseActivity {

    private TextView stateText;

    /**
     * onCreate only wires the button. The state text is filled in onResume, which also runs after
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_browser);
        stateText = (TextView) findViewById(R.id.tv_default_browser_state);
        findViewById(R.id.btn_set_default_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateText.setText(describeDefault());
    }

    private String describeDefault() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = getPackageManager().resolveActivity(view, 0);
        // When no single app is the default, the system's resolver answers, and it belongs to the
        // package "android".
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return getString(R.string.default_browser_none);
        }
        // The app identifies itself by comparing package names with its own.
        if (getPackageName().equals(info.activityInfo.packageName)) {
            return getString(R.string.default_browser_this);
        }
        // The other app's label, as the PackageManager loads it, is inserted into the message.
        return getString(R.string.default_browser_other, info.loadLabel(getPackageManager()));
    }

    private void openSystemSettings() {
        // The default-apps settings screen exists from Android N (API 24) onward. Older devices go
        // straight to the general settings.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS : Settings.ACTION_SETTINGS;
        try {
            startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            // Some devices have no activity for the default-apps action, so this retries with the
            // general settings screen.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
