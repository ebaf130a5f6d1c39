/*
 * Writes a debug message under a tag by passing both to LogUtil.debug.
 */
package com.telretix.browser.util;

import com.telretix.browser.utils.LogUtil;

public class Logger {

    public static void debug(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
