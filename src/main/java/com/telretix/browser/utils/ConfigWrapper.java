/*
 * Reads and writes app settings in the shared preferences file named config, which is opened from
 * the application context in multi-process mode. Every read goes straight to the preferences.
 * Every put and remove goes into one lazily created editor that all callers share, so changes
 * reach the file only after commit, save or apply, and reads made before that still see the old
 * values. String lists are stored as JSON array text under a single key.
 */
package com.telretix.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telretix.browser.JuziApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * The settings file "config". Writes go into one shared editor and reach the file on commit().
 */
public class ConfigWrapper {

    /**
     * Made on the first write and then kept for the life of the process, so writes from separate
     * callers pile up until one of them commits.
     */
    private static SharedPreferences.Editor editor;

    private static SharedPreferences prefs() {
        return JuziApp.getAppContext().getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so that two threads making their first write at once get the same editor,
     * rather than each making one whose changes the other's commit would not include.
     */
    private static synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /** Throws ClassCastException when the stored value is not an int. */
    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String get(String key, String def) {
        return getString(key, def);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /** Fills out with the stored list, in order. */
    public static void getStringList(String key, List<String> out) {
        // An absent key leaves out untouched. Malformed JSON is logged, and any items added before
        // the error stay in out.
        String json = getString(key, null);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                out.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    public static void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public static void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public static void putString(String key, String value) {
        editor().putString(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void putStringList(String key, List<String> list) {
        // Example: the list a, b is stored as the text ["a","b"], which getStringList parses back
        // in the same order.
        putString(key, new JSONArray(list).toString());
    }

    public static void remove(String key) {
        editor().remove(key);
    }

    /**
     * Writes every pending put and remove at once and returns whether the file was written; apply
     * writes them in the background and gives no result.
     */
    public static boolean commit() {
        return editor().commit();
    }

    public static void save() {
        commit();
    }

    public static void apply() {
        editor().apply();
    }
}
