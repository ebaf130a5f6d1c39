/*
 * Single method recording an int value under a string key.
 */
package com.telretix.browser.listener;

public interface ValueRecorder {
    void recordValue(String key, int value);
}
