package com.telretix.browser.utils;

import com.telretix.browser.download.DownloadManager;

import java.io.File;

public class StorageUtils {

    /** Bytes free for downloads, in the download folder's volume. */
    public static long getAvailableSize() {
        File dir = new File(DownloadManager.getInstance().getDownloadDir());
        dir.mkdirs();
        return dir.getUsableSpace();
    }
}
