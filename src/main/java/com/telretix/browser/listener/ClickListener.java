/*
 * Single no-argument callback, onTouchStart, that returns nothing.
 */
package com.telretix.browser.listener;

public interface ClickListener {
    void onTouchStart();
}
