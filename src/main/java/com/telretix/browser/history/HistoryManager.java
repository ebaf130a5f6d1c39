/*
 * Keeps one row per url in a table opened through DbHelper. addHistory updates the time, and any
 * title, of a known url, or inserts a new row. The lookups read by url. The listener path
 * re-queries the whole table on each set and on each delete. The singleton holds the application
 * context; the listener is its only per-screen state.
 */
package com.telretix.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.listener.HistoryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The visited pages, one row per url with its last title and visit time, in SQLite.
 */
public class HistoryManager {

    private static final String TABLE = "history";

    private static HistoryManager instance;

    private final DbHelper dbHelper;
    private HistoryListener historyListener;

    /**
     * Synchronized so two first calls cannot build two helpers on the same database file.
     */
    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager(JuziApp.getAppContext());
        }
        return instance;
    }

    private HistoryManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    /** Records a visit of url; an empty title keeps the one known. The row id, -1 for no url. */
    public long addHistory(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        // Leaving title out of values makes an update keep the stored title; a first visit with no
        // title inserts a null title, which the readers replace with the url.
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // url is UNIQUE in the table, so at most one row matches, and a revisit updates that row
        // instead of inserting a second.
        Cursor c = db.query(TABLE, new String[]{"_id"}, "url = ?", new String[]{url}, null, null, null);
        try {
            if (c.moveToFirst()) {
                db.update(TABLE, values, "_id = ?", new String[]{c.getString(0)});
                // Returns the existing id, which the update leaves unchanged.
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        // Reached only for a new url; insert returns the new _id, or -1 on error.
        values.put("url", url);
        return db.insert(TABLE, null, values);
    }

    /** The title last seen for url, or url itself when there is none. */
    public String getTitleByUrl(String url) {
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"title"}, "url = ?",
                new String[]{url}, null, null, null);
        try {
            // An empty or null stored title counts as none, so a row saved without a title answers
            // with its url.
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return url;
    }

    public void deleteHistory(long id) {
        dbHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        // Pushes the fresh list at once, so an open history page drops the row without reloading
        // on its own.
        loadHistory();
    }

    /** The history page gets the visits, newest first, now and after each delete; null lets it go. */
    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
        loadHistory();
    }

    private void loadHistory() {
        // With no listener set, nothing is queried, so deletes made while no page is open cost no
        // read.
        if (historyListener == null) {
            return;
        }
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"_id", "url", "title"}, null, null,
                null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.id = c.getLong(0);
                item.url = c.getString(1);
                // A missing title falls back to the url, the same rule getTitleByUrl uses.
                item.title = TextUtils.isEmpty(c.getString(2)) ? item.url : c.getString(2);
                items.add(item);
            }
        } finally {
            c.close();
        }
        historyListener.onHistoryLoaded(items);
    }

    /** At most limit visited pages as logo tiles with the small local icon, by visit time. */
    public List<LogoItem2> queryHistoryToLogoInfo(int limit, boolean newestFirst) {
        List<LogoItem2> items = new ArrayList<LogoItem2>();
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"url", "title"}, null, null,
                null, null, newestFirst ? "time DESC" : "time ASC", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                LogoItem2 item = new LogoItem2();
                item.url = c.getString(0);
                item.title = TextUtils.isEmpty(c.getString(1)) ? item.url : c.getString(1);
                item.useLocalIcon = true;
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops ids from being reused after a delete; the UNIQUE url is what
            // addHistory's lookup relies on.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
