package com.telretix.browser.listener;

import android.widget.ScrollView;

public interface ScrollPositionListener {
    /**
     * Receives the ScrollView and a clamp flag for each axis, with a separate end callback.
     */
    void onScrollChanged(int adjust, int mScrollY, ScrollView mView, boolean clampedX, boolean clampedY);
    void onScrollEnd();
}
