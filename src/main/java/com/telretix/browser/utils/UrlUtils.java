package com.telretix.browser.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /** A key for files kept per site: the url's host, or null when it has none. */
    public static String getUrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? null : host;
    }
}
