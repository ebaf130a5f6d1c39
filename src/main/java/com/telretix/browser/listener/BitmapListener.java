/*
 * Single-method callback that hands a Bitmap to the implementer.
 */
package com.telretix.browser.listener;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
