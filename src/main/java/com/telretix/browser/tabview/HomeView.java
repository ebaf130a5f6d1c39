package com.telretix.browser.tabview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The home page, shared by every tab that shows it.
 */
public class HomeView {

    private final View root;

    public HomeView(View root) {
        this.root = root;
    }

    public View getView() {
        return root;
    }

    /** The home page as it shows now, or null before it is laid out. */
    public Bitmap captureScreen() {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap getSnapshot() {
        return captureScreen();
    }
}
