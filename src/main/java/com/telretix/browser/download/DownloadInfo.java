package com.telretix.browser.download;

import java.io.Serializable;

/**
 * One download as the app passes it around (Intent extra "DownloadInfo"); DBDownloadInfo is its
 * stored row.
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    /** The page the download was started from, sent as Referer. */
    public String pageUrl;
    public String cookies;
    public String userAgent;
    public String contentDisposition;
    public String mimetype;
    /** Total size in bytes; 0 or less when unknown. */
    public long contentLength;
    public String fileName;
    /** The local file's full path. */
    public String destination;
    /** 0 new, 1 running, 2 paused, 3 failed, 4 waiting (for Wi-Fi), 5 finished. */
    public int status;
    /** Bytes written so far. */
    public long currentBytes;
    public long createDate;
    public long finishDate;
    /** Expected MD5 of an update package (UpdateService). */
    public String md5;
}
