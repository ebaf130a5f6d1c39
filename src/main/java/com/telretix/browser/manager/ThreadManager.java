/*
 * Wraps three static executors and one main-looper Handler; the many aliases forward to execute,
 * runInBackground, postDelayedInBackground, post or postDelayed.
 */
package com.telretix.browser.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background work and the main thread. execute runs its tasks one after another, in order;
 * runInBackground and the delayed forms run theirs side by side. The files call each under
 * several names.
 */
public class ThreadManager {

    /**
     * A single worker thread, so a slow task holds up every task queued after it.
     */
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * Creates threads as needed and reuses idle ones, so a burst of tasks runs without waiting on
     * each other.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * Only keeps time for the delayed background tasks; it does not run the tasks themselves.
     */
    private static final ScheduledExecutorService delayed = Executors.newSingleThreadScheduledExecutor();
    private static Handler uiHandler;

    public static void execute(Runnable task) {
        serial.execute(task);
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    public static void postDelayedInBackground(Runnable task, long delayMillis) {
        // When the delay ends, the task is handed to the cached pool, so one long task cannot push
        // back other timers waiting on this single scheduler thread.
        delayed.schedule(() -> runInBackground(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runOnBackgroundDelayed(Runnable task, long delayMillis) {
        postDelayedInBackground(task, delayMillis);
    }

    /**
     * Synchronized lazy creation gives threads that call at the same moment one shared Handler;
     * binding it to the main looper makes posted tasks run on the main thread whichever thread
     * posts them.
     */
    public static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Queues the task even when called from the main thread, so it runs after the current work,
     * not inline.
     */
    public static void post(Runnable task) {
        getUiHandler().post(task);
    }

    public static void runOnUiThread(Runnable task) {
        post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    public static void postToMainThread(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getUiHandler().postDelayed(task, delayMillis);
    }

    public static void postDelayedOnUi(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void postDelayedOnUiThread(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void postToUiThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}
