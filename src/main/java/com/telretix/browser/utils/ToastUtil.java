package com.telretix.browser.utils;

import android.os.Looper;
import android.widget.Toast;

import com.telretix.browser.JuziApp;
import com.telretix.browser.manager.ThreadManager;

/** Short toasts. */
public class ToastUtil {

    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    /** From any thread: off the main thread the toast is posted to it. */
    public void show(final int resId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadManager.post(() -> show(resId));
            return;
        }
        Toast.makeText(JuziApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(String text) {
        Toast.makeText(JuziApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
