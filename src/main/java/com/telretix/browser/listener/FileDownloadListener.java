/*
 * Single callback handing over a File together with a string type label.
 */
package com.telretix.browser.listener;

import java.io.File;

public interface FileDownloadListener {
    void onFileReady(String type, File file);
}
