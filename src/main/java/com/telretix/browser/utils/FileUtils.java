/*
 * File helpers for reading and writing whole files, streams, strings and bitmaps, deleting folder
 * trees and checking external storage. All writers create missing parent folders first. readBytes
 * and the bitmap loaders return null on failure, writers log IOExceptions through LogUtil, and
 * readString and saveStreamToFile throw instead. readBytes and the stream writers share the
 * private copy loop.
 */
package com.telretix.browser.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telretix.browser.JuziApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(File file) {
        // Try-with-resources closes the stream even when copy throws; a missing file raises
        // FileNotFoundException, which is an IOException, so it also gives null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the file, making its folders first. */
    public static void writeBytes(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the file
            // below fails and the error is logged.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so a plain file goes
        // straight to delete. Children are deleted first because a folder must be empty before it
        // can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Makes the named folder in the app's files folder. */
    public static void makeDir(String name) {
        new File(JuziApp.getAppContext().getFilesDir(), name).mkdirs();
    }

    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        // Storage mounted read-only counts as present; isExternalStorageWritable accepts only the
        // fully mounted state.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The picture at path, or null when there is none. */
    public static Bitmap decodeBitmap(String path) {
        // Checks for a regular file first, so null paths, missing files and folders give null
        // without calling the decoder.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap readBitmap(String path) {
        return decodeBitmap(path);
    }

    /** Saves the picture as PNG in dir/name, making dir first; nothing for a null picture. */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    public static String readString(File file, String charset) throws IOException {
        byte[] data = readBytes(file);
        if (data == null) {
            // readBytes does not report the cause of the failure, so the message only names the
            // file.
            throw new IOException("cannot read " + file);
        }
        // An unknown charset name throws UnsupportedEncodingException, which is also an
        // IOException.
        return new String(data, charset);
    }

    public static void writeString(File file, String content, String charset) {
        try {
            // A bad charset name is caught here and logged, and the file is left unwritten.
            writeBytes(file, content.getBytes(charset));
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    public static void saveStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Only the output stream is closed; the input stream stays open and the caller still
            // closes it.
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public static void writeStream(InputStream in, File file) {
        try {
            saveStreamToFile(in, file);
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
