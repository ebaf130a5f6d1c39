package com.telretix.browser.download;

import android.content.Intent;
import android.webkit.URLUtil;

import com.telretix.browser.JuziApp;

/**
 * Starts a download the way a page asks for one: DownloadDialog shows the suggested file name and
 * size, and its confirm hands the download to DownloadManager.
 */
public class DownloadHelper {

    public static void startDownload(String referer, String url, String cookie, String userAgent,
                                     String contentDisposition, String mimetype, long contentLength) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.pageUrl = referer;
        info.cookies = cookie;
        info.userAgent = userAgent;
        info.contentDisposition = contentDisposition;
        info.mimetype = mimetype;
        info.contentLength = contentLength;
        info.fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        info.createDate = System.currentTimeMillis();
        Intent intent = new Intent(JuziApp.getInstance(), DownloadDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DownloadInfo", info);
        JuziApp.getInstance().startActivity(intent);
    }
}
