/*
 * Turns a downloaded file's absolute path into a content URI under one authority, so another app
 * can read the file through this provider. getType, openFile and query each take the file path
 * straight from the URI's path. Inserts, deletes and updates throw.
 */
package com.telretix.browser.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a downloaded file to the app that opens it (file:// links may not leave the app). Not
 * exported: a reader gets only the link it was granted with the opening Intent.
 */
public class DownloadFileProvider extends ContentProvider {

    private static final String AUTHORITY = "com.telretix.browser.downloads";

    public static Uri getUri(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    /** The file's MIME type by its extension, or null. */
    public static String getMimeType(String fileName) {
        // The text after the last dot is lowercased before the lookup, so "Report.PDF" looks up
        // "pdf". A name with no dot returns null without any lookup.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return getMimeType(uri.getPath());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode the caller asks for. A missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        // With no projection, both the name and the size columns are returned. A requested column
        // other than these two stays null in the row.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        // There is exactly one row, for the single file the URI names.
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider only lends files for reading, so any write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
