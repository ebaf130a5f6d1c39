package com.telretix.browser.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One background thread, in order, and the main thread.
 */
public class ThreadManager {

    private static final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor();
    private static Handler uiHandler;

    public static void execute(Runnable task) {
        background.execute(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getUiHandler().postDelayed(task, delayMillis);
    }

    public static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }
}
