package com.telretix.browser.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson gson = new Gson();

    /** The object the JSON text describes, or null when it cannot be read. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }
}
