/*
 * As a Runnable it shows its toast whenever it is run, using the application context rather than
 * the activity.
 */
package com.telretix.browser.cropedit;

import android.app.Activity;
import android.widget.Toast;

import com.telretix.browser.R;

/** Tells the user the Weibo share went out. */
public class WeiboShareSuccessTask implements Runnable {

    private final Activity activity;

    public WeiboShareSuccessTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A short toast with the success message.
        Toast.makeText(activity.getApplicationContext(), R.string.weibo_share_success, Toast.LENGTH_SHORT).show();
    }
}
