/*
 * Two no-argument callbacks, onShow and onHide, returning nothing.
 */
package com.telretix.browser.listener;

public interface TabSwitchListener {
    void onShow();
    void onHide();
}
