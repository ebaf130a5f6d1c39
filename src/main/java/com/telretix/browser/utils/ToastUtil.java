package com.telretix.browser.utils;

import android.widget.Toast;

import com.telretix.browser.JuziApp;

/** Short toasts. */
public class ToastUtil {

    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(int resId) {
        Toast.makeText(JuziApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(String text) {
        Toast.makeText(JuziApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
