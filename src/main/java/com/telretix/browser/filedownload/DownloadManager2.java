/*
 * Passes each download through to the downloader singleton, adapting the listener by method
 * reference.
 */
package com.telretix.browser.filedownload;

import android.content.Context;

import java.io.File;

/** downloader.DownloadManager2 under the name and listener the plugin code uses. */
public class DownloadManager2 {

    public interface DownloadListener2 {
        void onDownloadResult(boolean success);
    }

    private static final DownloadManager2 instance = new DownloadManager2();

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void download(Context context, String url, File dest, final DownloadListener2 listener) {
        // The method reference dereferences listener at once, so a null listener throws here
        // before any download starts.
        com.telretix.browser.downloader.DownloadManager2.getInstance().download(context, url, dest, listener::onDownloadResult);
    }
}
