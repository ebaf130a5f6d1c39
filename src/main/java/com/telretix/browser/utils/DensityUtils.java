/*
 * Converts dp to pixels by multiplying by the screen density and rounding; for example, 10 dp at
 * density 2.75 is 27.5, which rounds to 28. The other two methods return the same result.
 */
package com.telretix.browser.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
