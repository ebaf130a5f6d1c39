package com.telretix.browser.manager;

public class ThreadUtil {

    public static void postOnUiThread(Runnable task) {
        ThreadManager.getUiHandler().post(task);
    }
}
