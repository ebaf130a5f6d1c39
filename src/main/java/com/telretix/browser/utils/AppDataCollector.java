package com.telretix.browser.utils;

/**
 * The extra device report the automatic update check may post. Nothing is collected:
 * shouldReport() is false and the check stays a plain GET.
 */
public class AppDataCollector {

    public static boolean shouldReport() {
        return false;
    }

    /** The report, encrypted; empty, since nothing is collected. */
    public static String getEncryptedData() {
        return "";
    }
}
