package com.telretix.browser.listener;

import android.widget.ScrollView;

public interface ScrollPositionListener {
    /**
     * Receives the ScrollView and whether to hide it and to add a logo, with a separate end callback.
     */
    void onScrollChanged(int viewHeight, int scrollTop, ScrollView scrollView, boolean hideScroll, boolean addLogo);
    void onScrollEnd();
}
