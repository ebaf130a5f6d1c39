/*
 * Change callbacks by key, with one each for String, boolean and int values.
 */
package com.telretix.browser.listener;

public interface PreferenceListener {
    void onStringChanged(String key, String value);

    void onBooleanChanged(String key, boolean value);

    void onIntChanged(String key, int value);
}
