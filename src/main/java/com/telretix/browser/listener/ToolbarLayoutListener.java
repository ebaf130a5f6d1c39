package com.telretix.browser.listener;

import android.app.Activity;
import android.view.View;

public interface ToolbarLayoutListener {
    /**
     * Supplies the toolbar and two submenu views that the later layout calls act on.
     */
    void attachViews(Activity activity, View toolbarView, View submenu1, View submenu2);

    void onLayoutReset();

    void setVisibleAt(int position, boolean visible);

    int getMaxHeight();

    void setHeight(int i);
}
