/*
 * Passes a task to ThreadManager's main-thread queue under another name.
 */
package com.telretix.browser.manager;

public class ThreadUtil {

    public static void postOnUiThread(Runnable task) {
        ThreadManager.runOnUiThread(task);
    }
}
