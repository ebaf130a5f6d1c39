/*
 * One callback carrying url, user agent, content disposition, MIME type, file name, description
 * and a long size.
 */
package com.telretix.browser.listener;

public interface DownloadCompleteListener {
    void onDownloadComplete(String url, String userAgent, String contentDisposition, String mimeType, String fileName, String description, long size);
}
