package com.telretix.browser.interfaces;

import android.app.Activity;
import android.view.View;

/**
 * Places a copy of the bottom bar by the bar's position (TOOLBAR_POS: 0 spread, 1 left, 2 right).
 */
public interface ToolbarController {
    void init(Activity activity, View bar, View divider, View shadow);

    void setToolbarPos(int toolbarPos);

    int getToolbarPos();

    void release();
}
