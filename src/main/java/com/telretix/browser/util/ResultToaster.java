package com.telretix.browser.util;

import android.widget.Toast;

import com.telretix.browser.JuziApp;

/** Toasts shown about as long as asked: longer than 2 s is a long toast. */
public class ResultToaster {

    private static final ResultToaster instance = new ResultToaster();

    public static ResultToaster getInstance() {
        return instance;
    }

    public void show(int resId) {
        show(resId, 2000);
    }

    public void show(int resId, int durationMs) {
        Toast.makeText(JuziApp.getAppContext(), resId, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
