package com.telretix.browser.cropedit;

import android.graphics.Bitmap;

/**
 * Hands the picture to edit to CropEditActivity, which is started with no extras: a screenshot
 * is too large for an intent.
 */
public class CropEditActorController {

    private static Bitmap sourceImage;

    /** Drops the picture of an earlier edit. */
    public static void clear() {
        sourceImage = null;
    }

    public static void setSourceImage(Bitmap image) {
        sourceImage = image;
    }

    static Bitmap getSourceImage() {
        return sourceImage;
    }
}
