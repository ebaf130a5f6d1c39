package com.telretix.browser.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    /** The letters and digits of a title, usable in a file name. */
    public static String sanitize(String title) {
        return title == null ? "" : title.replaceAll("[^\\p{L}\\p{N}]", "");
    }

    public static String normalizeTitle(String title) {
        return sanitize(title);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** Two digits: "7" gives "07"; null gives "00". */
    public static String padTimePart(String part) {
        if (part == null) {
            return "00";
        }
        return part.length() < 2 ? "0" + part : part;
    }

    /** Without a leading zero: "07" gives "7", "00" gives "0". */
    public static String trimTimePart(String part) {
        return part.length() > 1 && part.charAt(0) == '0' ? part.substring(1) : part;
    }

    // The checks of the add-logo and rename-logo forms. Each form calls them under its own names.

    private static final Pattern URL_FORM = Pattern.compile(
            "^([a-zA-Z][a-zA-Z0-9+.-]*://)?([^\\s/?#:@]+)(:\\d{1,5})?([/?#].*)?$");
    private static final Pattern FILE_SUFFIX = Pattern.compile(
            "(?i).*\\.(apk|exe|zip|rar|7z|msi|dmg|iso|ipa|jar)$");
    private static final String ILLEGAL_URL_CHARS = "<>\"{}|\\^`";

    /** The title without symbols, emoji, control characters and the characters no file name takes. */
    public static String removeSpecialChars(String title) {
        if (title == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < title.length(); ) {
            int c = title.codePointAt(i);
            int type = Character.getType(c);
            boolean special = "\\/:*?\"<>|".indexOf(c) >= 0
                    || type == Character.OTHER_SYMBOL || type == Character.CONTROL || type == Character.FORMAT
                    || type == Character.PRIVATE_USE || type == Character.SURROGATE || type == Character.UNASSIGNED;
            if (!special) {
                sb.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        return sb.toString().trim();
    }

    public static String formatTitle(String title) {
        return removeSpecialChars(title);
    }

    /** True when the title starts with something other than a letter or a digit. */
    public static boolean startsWithSpecialChar(String title) {
        return !TextUtils.isEmpty(title) && !Character.isLetterOrDigit(title.codePointAt(0));
    }

    public static boolean isFirstCharSpecial(String title) {
        return startsWithSpecialChar(title);
    }

    /** True when the title holds two or more Chinese (full-width) punctuation marks. */
    public static boolean hasTwoChinesePunctuationMarks(String title) {
        if (title == null) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            boolean cjkMark = (c >= 0x3000 && c <= 0x303F)
                    || (c >= 0xFF00 && c <= 0xFFEF && !Character.isLetterOrDigit(c));
            if (cjkMark && ++count >= 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTwoSpecialChinese(String title) {
        return hasTwoChinesePunctuationMarks(title);
    }

    /** True when the url holds white space, a control character or one of < > " { } | \\ ^ `. */
    public static boolean containsIllegalChar(String url) {
        if (url == null) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || ILLEGAL_URL_CHARS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasIllegalChar(String url) {
        return containsIllegalChar(url);
    }

    /** An optional scheme, a host with a dot (or localhost), an optional port and path. */
    public static boolean isWellFormedUrl(String url) {
        if (url == null) {
            return false;
        }
        Matcher m = URL_FORM.matcher(url);
        return m.matches() && (m.group(2).contains(".") || m.group(2).equalsIgnoreCase("localhost"));
    }

    public static boolean isUrlFormat(String url) {
        return isWellFormedUrl(url);
    }

    /** True for a scheme a logo must not open: anything but http and https. */
    public static boolean isForbiddenUrl(String url) {
        int sep = url == null ? -1 : url.indexOf("://");
        if (sep < 0) {
            return false;
        }
        String scheme = url.substring(0, sep).toLowerCase();
        return !scheme.equals("http") && !scheme.equals("https");
    }

    public static boolean hasIllegalPrefix(String url) {
        return isForbiddenUrl(url);
    }

    /** True when the url's path names a file to download (an app, an archive, a disc image). */
    public static boolean isUnsupportedUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = url.split("[?#]", 2)[0];
        return FILE_SUFFIX.matcher(path).matches();
    }

    public static boolean hasIllegalSuffix(String url) {
        return isUnsupportedUrl(url);
    }

    /**
     * True when the host is a real host name (labels of 1 to 63 letters, digits or hyphens, not
     * starting or ending with a hyphen, a top level that is not a number), localhost or an IPv4
     * address, and a given port is 1 to 65535.
     */
    public static boolean isAllowedUrl(String url) {
        if (!isWellFormedUrl(url)) {
            return false;
        }
        Matcher m = URL_FORM.matcher(url);
        m.matches();
        String host = m.group(2).toLowerCase();
        if (m.group(3) != null) {
            int port = Integer.parseInt(m.group(3).substring(1));
            if (port < 1 || port > 65535) {
                return false;
            }
        }
        if (host.equals("localhost")) {
            return true;
        }
        String[] labels = host.split("\\.", -1);
        if (host.length() > 253 || labels.length < 2) {
            return false;
        }
        if (host.matches("[0-9.]+")) {
            if (labels.length != 4) {
                return false;
            }
            for (String label : labels) {
                if (label.isEmpty() || label.length() > 3 || Integer.parseInt(label) > 255) {
                    return false;
                }
            }
            return true;
        }
        for (String label : labels) {
            if (label.isEmpty() || label.length() > 63 || label.startsWith("-") || label.endsWith("-")
                    || !label.matches("[\\p{L}\\p{N}-]+")) {
                return false;
            }
        }
        return !labels[labels.length - 1].matches("[0-9]+");
    }

    public static boolean isLegalUrl(String url) {
        return isAllowedUrl(url);
    }
}
