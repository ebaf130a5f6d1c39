/*
 * Formats a byte count in binary units, dividing by 1024 until the value is under 1024 or the unit
 * is TB; for example, 1,572,864 bytes is 1536 KB, then 1.5 MB.
 */
package com.telretix.browser.utils;

import java.util.Locale;

public class FileSizeUtils {

    /** "512 B", "1.5 KB", "2.3 MB", "1.1 GB"; an unknown (negative) size shows as 0 B. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
