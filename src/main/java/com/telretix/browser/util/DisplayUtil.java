/*
 * Converts density-independent pixels to screen pixels for a context by passing the call on to
 * DensityUtils.dip2px.
 */
package com.telretix.browser.util;

import android.content.Context;

import com.telretix.browser.utils.DensityUtils;

public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
