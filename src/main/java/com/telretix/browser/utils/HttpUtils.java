/*
 * Checks whether the device has a connected network and builds Apache HttpClient instances that
 * speak plain http. The user-agent getters all return the value ConfigManager reports as effective
 * and ignore the Context they take. isNetworkConnected, getHttpConfig and getClientConfig only
 * forward to the method above each of them.
 */
package com.telretix.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telretix.browser.manager.ConfigManager;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network, so the method returns false
        // instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The browser's user agent. */
    public static String getUserAgent(Context context) {
        return ConfigManager.getInstance().getEffectiveUa();
    }

    public static String getHttpConfig(Context context) {
        return getUserAgent(context);
    }

    public static String getClientConfig(Context context) {
        return getUserAgent(context);
    }

    /** A client for plain http with the given user agent. */
    public static HttpClient createHttpClient(String userAgent) {
        // Only the "http" scheme gets a socket factory, so this client has no factory for an https
        // url.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        // Each call makes its own pooled connection manager, so clients from separate calls share
        // no connections.
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .setUserAgent(userAgent)
                .build();
    }
}
