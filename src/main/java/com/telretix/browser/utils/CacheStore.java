package com.telretix.browser.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Server lists kept for a while: each key is a file under the app's files folder holding the time
 * it goes stale and the JSON text, so the cache lasts across runs.
 */
public class CacheStore {

    private static CacheStore instance;
    private final File dir;

    private CacheStore(Context context) {
        dir = new File(context.getFilesDir(), "cache_store");
    }

    public static synchronized CacheStore get(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public static CacheStore getInstance(Context context) {
        return get(context);
    }

    /** Keeps the array for the given number of seconds. */
    public synchronized void put(String key, JSONArray value, int seconds) {
        long staleAt = System.currentTimeMillis() + seconds * 1000L;
        FileUtils.writeBytes(fileOf(key), (staleAt + "\n" + value).getBytes(StandardCharsets.UTF_8));
    }

    /** The stored text, or null when the key is absent or stale (a stale entry is removed). */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        byte[] data = FileUtils.readBytes(file);
        if (data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        int newline = text.indexOf('\n');
        try {
            if (newline > 0 && System.currentTimeMillis() < Long.parseLong(text.substring(0, newline))) {
                return text.substring(newline + 1);
            }
        } catch (NumberFormatException e) {
            LogUtil.logException(e);
        }
        file.delete();
        return null;
    }

    public Object read(String key) {
        return get(key);
    }

    /** The stored array, or null when it is absent, stale or unreadable. */
    public JSONArray getAsJSONArray(String key) {
        Object text = get(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray((String) text);
        } catch (JSONException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    private File fileOf(String key) {
        return new File(dir, SecurityUtil.getMD5(key));
    }
}
