package com.telretix.browser.utils;

import android.os.SystemClock;

import com.telretix.browser.JuziApp;

public class AppStateUtil {

    private static long lastClick;
    private static Object lastClickApp;

    /** True for a click within 500 ms of the one before in this run of the app. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClickApp == JuziApp.getInstance() && now - lastClick < 500;
        lastClick = now;
        lastClickApp = JuziApp.getInstance();
        return fast;
    }
}
