package com.telretix.browser.utils;

import android.os.SystemClock;

public class AppStateUtil {

    private static long lastClick;

    /** True for a click within 500 ms of the one before. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
