/*
 * Opens an existing SQLite database file at a given path in read-only mode and runs raw SQL
 * queries on it; the caller closes each returned cursor.
 */
package com.telretix.browser.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An existing SQLite file, opened read-only.
 */
public class DatabaseHelper {

    private final SQLiteDatabase database;

    public DatabaseHelper(String path) {
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
