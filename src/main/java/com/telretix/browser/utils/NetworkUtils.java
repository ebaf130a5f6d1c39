/*
 * Network checks that use the application context from JuziApp, so callers need no Context.
 */
package com.telretix.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telretix.browser.JuziApp;

public class NetworkUtils {

    /** No connected network. */
    public static boolean isUnavailable() {
        return !HttpUtils.isNetworkAvailable(JuziApp.getAppContext());
    }

    /** The connected network is Wi-Fi. */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) JuziApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false for a connection of any other type, such as mobile data, and also when no
        // network is connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
