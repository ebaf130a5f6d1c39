/*
 * Callbacks given an Activity at three points; only the bound call also receives a ConfigManager.
 */
package com.telretix.browser.listener;

import android.app.Activity;

import com.telretix.browser.manager.ConfigManager;

public interface ActivityLifecycleListener {
    void onActivityStart(Activity activity);
    void onActivityBound(ConfigManager configManager, Activity activity);
    void onActivityStop(Activity activity);
}
