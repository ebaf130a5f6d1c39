package com.telretix.browser.listener;

/**
 * The function menu's owner: sets the image mode.
 */
public interface MenuListener extends ImageModeCallback {
    void setImageMode(int mode);
}
