/*
 * Tells whether an activity is null, finishing or already destroyed, so callers can skip work on
 * its views.
 */
package com.telretix.browser.utils;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
