package com.telretix.browser.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Pictures of the screen as it shows now.
 */
public class ScreenshotUtils {

    /**
     * The activity's window drawn into a bitmap, or null before it is laid out.
     *
     * @param cropStatusBar leave out the status bar's strip at the top (none in full screen)
     * @param opaque        draw in RGB_565, half the memory, for a window with nothing see-through
     */
    public static Bitmap capture(Activity activity, boolean cropStatusBar, boolean opaque) {
        View decor = activity.getWindow().getDecorView();
        int top = 0;
        if (cropStatusBar) {
            Rect frame = new Rect();
            decor.getWindowVisibleDisplayFrame(frame);
            top = Math.max(frame.top, 0);
        }
        int width = decor.getWidth();
        int height = decor.getHeight() - top;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -top);
        decor.draw(canvas);
        return bitmap;
    }
}
