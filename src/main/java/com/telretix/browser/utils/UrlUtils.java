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

    /** The url's host, "" when it has none. */
    public static String getHost(String url) {
        String host = getUrlKey(url);
        return host == null ? "" : host;
    }

    /** The last part of the url's path, e.g. "a.png" for "http://h/x/a.png?v=1". */
    public static String getBaseName(String url) {
        String segment = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    /** Adds key=value to the url's query; a null value is sent empty. */
    public static String addParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + key + "=" + Uri.encode(value == null ? "" : value);
    }
}
