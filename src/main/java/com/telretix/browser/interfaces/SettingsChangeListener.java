package com.telretix.browser.interfaces;

/**
 * Told when a setting kept by SettingsManager changes.
 */
public interface SettingsChangeListener {
    void onIntSettingChanged(String key, int value);

    void onBooleanSettingChanged(String key, boolean value);
}
