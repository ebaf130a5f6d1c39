package com.telretix.browser.listener;

/**
 * Told which no-image mode the user picked.
 */
public interface ImageModeCallback {
    void onModeSelected(int mode);
}
