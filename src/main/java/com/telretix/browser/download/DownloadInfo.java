package com.telretix.browser.download;

import java.io.Serializable;

/**
 * One file to download, passed between components as the Intent extra "DownloadInfo".
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String fileName;
    /** Expected MD5 of the finished file, hex. */
    public String md5;
}
