/*
 * Posts short toasts through ThreadManager.runOnUiThread with the application context, so any
 * thread may call it. The resource-id overloads resolve the string first and end in
 * showToast(String).
 */
package com.telretix.browser.utils;

import android.widget.Toast;

import com.telretix.browser.JuziApp;
import com.telretix.browser.manager.ThreadManager;

/** Short toasts, shown on the main thread whichever thread asks. */
public class ToastUtil {

    /**
     * One shared instance, created eagerly. The class keeps no state.
     */
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(int resId) {
        showToast(JuziApp.getAppContext().getString(resId));
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(final String text) {
        ThreadManager.runOnUiThread(() -> Toast.makeText(JuziApp.getAppContext(), text, Toast.LENGTH_SHORT).show());
    }
}
