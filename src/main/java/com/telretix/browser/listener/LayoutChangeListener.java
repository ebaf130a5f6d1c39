/*
 * Layout callback with a changed flag and left, top, right and bottom as ints.
 */
package com.telretix.browser.listener;

public interface LayoutChangeListener {
    void onLayout(boolean changed, int l, int t, int r, int b);
}
