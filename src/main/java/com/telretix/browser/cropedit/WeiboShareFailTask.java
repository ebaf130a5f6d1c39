/*
 * As a Runnable it shows its toast whenever it is run, using the application context rather than
 * the activity.
 */
package com.telretix.browser.cropedit;

import android.app.Activity;
import android.widget.Toast;

import com.telretix.browser.R;

/** Tells the user the Weibo share failed. */
public class WeiboShareFailTask implements Runnable {

    private final Activity activity;

    public WeiboShareFailTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A short toast with the failure message.
        Toast.makeText(activity.getApplicationContext(), R.string.weibo_share_fail, Toast.LENGTH_SHORT).show();
    }
}
