/*
 * Decodes a drawable resource into a Bitmap through the context's resources; BitmapFactory returns
 * null when the resource cannot be decoded.
 */
package com.telretix.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
