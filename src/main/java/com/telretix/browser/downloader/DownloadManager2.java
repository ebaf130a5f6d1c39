/*
 * Runs each download as its own task on a shared cached thread pool. download applies the default
 * timeout and hands off to downloadWithTimeout. Its task opens the connection, streams an HTTP 200
 * body into dest through FileUtils, disconnects, deletes dest on any failure and then reports the
 * outcome.
 */
package com.telretix.browser.downloader;

import android.content.Context;

import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain file downloader for the app's own data (data files, plugin zips): a GET of url into dest on
 * a worker thread; the listener hears the outcome on that thread. A failed download leaves no file.
 */
public class DownloadManager2 {

    public interface DownloadListener2 {
        void onDownloadFinished(boolean success);
    }

    /**
     * 30 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final DownloadManager2 instance = new DownloadManager2();

    /**
     * A cached pool starts a new thread when none is idle, so downloads running at the same time
     * do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void download(Context context, String url, File dest, DownloadListener2 listener) {
        downloadWithTimeout(context, url, dest, listener, DEFAULT_TIMEOUT_MS);
    }

    /** timeoutMs bounds the connect and each read. */
    public void downloadWithTimeout(Context context, final String url, final File dest, final DownloadListener2 listener,
                                    final int timeoutMs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false unless the whole body was saved, so a non-200 reply, a thrown
                // exception or a partial write all end in the delete below.
                boolean success = false;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(timeoutMs);
                    c.setReadTimeout(timeoutMs);
                    // Any other status reads no body and counts as a failure.
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = c.getInputStream()) {
                            FileUtils.saveStreamToFile(in, dest);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    LogUtil.error(e);
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                if (!success) {
                    dest.delete();
                }
                // Called on the pool thread after disconnect and any delete, so the file is
                // already in its final state when the listener runs.
                if (listener != null) {
                    listener.onDownloadFinished(success);
                }
            }
        });
    }
}
