/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and renders them as
 * lower-case hex. Failures are logged and turned into null, so callers must check for null.
 */
package com.telretix.browser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecurityUtil {

    /** Lower-case hex MD5 of the text. */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws inside the try, so it also returns null after logging.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        File file = new File(path);
        // A missing path or a directory returns null without logging.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB blocks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps a negative byte positive: (byte) -1 prints as ff. The %02x
            // format pads, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
