package com.telretix.browser.history;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Address tests for the search-engine list. */
public class UrlUtils {

    /**
     * Whether url lies under pattern: the same host and the pattern's path or one below it,
     * whatever the scheme and the query. "https://m.sm.cn/s?" matches "http://m.sm.cn/s?q=a". An empty pattern matches nothing.
     */
    public static boolean matches(String pattern, String url) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(url)) {
            return false;
        }
        String base = stripQuery(stripScheme(pattern));
        String path = stripQuery(stripScheme(url));
        return !base.isEmpty() && path.startsWith(base)
                && (path.length() == base.length() || base.endsWith("/") || path.charAt(base.length()) == '/');
    }

    /** The decoded query parameters of url; the first value of a repeated name wins. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(name)) {
                params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String stripScheme(String url) {
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        return host.toLowerCase(Locale.ROOT) + (slash < 0 ? "" : rest.substring(slash));
    }

    private static String stripQuery(String url) {
        int cut = url.length();
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < cut) {
                cut = i;
            }
        }
        return url.substring(0, cut);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
