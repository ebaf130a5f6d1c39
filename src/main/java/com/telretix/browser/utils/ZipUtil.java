/*
 * Extracts a zip archive entry by entry into a destination folder and writes each file through
 * FileUtils.saveStreamToFile.
 */
package com.telretix.browser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** Unpacks the zip into destDir, keeping its folders; entries that would land outside it are skipped. */
    public static void unzip(File zip, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix test exact: with base /data/x/, a sibling such
        // as /data/xy/f does not match.
        String base = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Canonical paths resolve names like ../, so an entry such as ../a.txt falls
                // outside base and is skipped.
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileUtils.saveStreamToFile(in, file);
                }
            }
        }
    }
}
