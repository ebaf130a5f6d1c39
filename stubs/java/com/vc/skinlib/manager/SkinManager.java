package com.vc.skinlib.manager;

import android.graphics.drawable.Drawable;

import com.telretix.browser.JuziApp;

/**
 * Stand-in for the maker's skin library, which cannot be had: with one skin, the one the app's
 * resources hold, colours and pictures come straight from those resources.
 */
public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    public int getColor(int resId) {
        return JuziApp.getAppContext().getResources().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        return JuziApp.getAppContext().getResources().getDrawable(resId);
    }
}
