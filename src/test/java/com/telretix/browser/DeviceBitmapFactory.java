package com.telretix.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * The device's BitmapFactory (robolectric.properties): a file that cannot be read as a picture,
 * such as one another thread is still writing, decodes to null, where Robolectric's throws.
 */
@Implements(value = BitmapFactory.class, shadowPicker = DeviceBitmapFactory.Picker.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName) {
        try {
            return ShadowBitmapFactory.decodeFile(pathName);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(DeviceBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }
}
