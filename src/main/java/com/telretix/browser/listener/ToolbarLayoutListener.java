package com.telretix.browser.listener;

import android.app.Activity;
import android.view.View;

public interface ToolbarLayoutListener {
    /**
     * Supplies the left blank, middle and right blank areas that the later layout calls act on.
     */
    void attachViews(Activity activity, View blankAreaLeft, View areaMiddle, View blankAreaRight);

    void onLayoutReset();

    void setVisibleAt(int position, boolean visible);

    int getMaxHeight();

    void setToolbarPos(int toolbarPos);
}
