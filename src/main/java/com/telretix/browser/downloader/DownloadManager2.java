package com.telretix.browser.downloader;

import android.content.Context;

import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to one file on a background thread and reports the outcome once, on that
 * thread.
 */
public class DownloadManager2 {

    public interface DownloadListener2 {
        void onDownloadFinished(boolean success);
    }

    private static final int DEFAULT_TIMEOUT = 30000;
    private static DownloadManager2 instance;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void download(Context context, String url, File file, DownloadListener2 listener) {
        downloadWithTimeout(context, url, file, listener, DEFAULT_TIMEOUT);
    }

    /** @param timeout connect and read timeout, ms */
    public void downloadWithTimeout(Context context, final String url, final File file,
                                    final DownloadListener2 listener, final int timeout) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            FileUtils.saveStreamToFile(in, file);
                        }
                        success = true;
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtil.logException(e);
                    FileUtils.deleteFile(file);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (listener != null) {
                    listener.onDownloadFinished(success);
                }
            }
        });
    }
}
