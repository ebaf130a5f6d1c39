package com.telretix.browser.utils;

public class InputValidator {

    /** The letters and digits of a title, usable in a file name. */
    public static String sanitize(String title) {
        return title == null ? "" : title.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
