/*
 * Exposes width and height as ints and accepts a Bitmap through setImage.
 */
package com.telretix.browser.listener;

import android.graphics.Bitmap;

public interface ImageHolder {
    int getImageWidth();
    void setImage(Bitmap bitmap);
    int getImageHeight();
}
