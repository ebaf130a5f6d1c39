package com.telretix.browser.tabview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home page, shared by every tab that shows it, with the controller of its search box and cards.
 */
public class HomeView {

    private final View root;
    private final SearchViewController searchView;

    public HomeView(ViewGroup root) {
        this.root = root;
        this.searchView = new SearchViewController(root);
        searchView.updateBottomBlankHeight(false);
    }

    public View getView() {
        return root;
    }

    public SearchViewController getSearchView() {
        return searchView;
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
