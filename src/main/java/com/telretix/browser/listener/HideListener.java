/*
 * Single no-argument callback, onHide, with no return value.
 */
package com.telretix.browser.listener;

public interface HideListener {
    void onHide();
}
