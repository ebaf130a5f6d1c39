/*
 * Single no-argument callback, onShow, with no return value.
 */
package com.telretix.browser.listener;

public interface ShowListener {
    void onShow();
}
