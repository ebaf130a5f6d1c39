package com.telretix.browser.utils;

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
}
