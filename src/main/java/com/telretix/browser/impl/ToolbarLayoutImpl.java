package com.telretix.browser.impl;

import android.app.Activity;
import android.view.View;

import com.telretix.browser.listener.ToolbarLayoutListener;

/**
 * Places the bottom bar's buttons by TOOLBAR_POS: 0 spread across the bar, 1 gathered to the left,
 * 2 gathered to the right, by showing the blank area on the other side.
 */
public class ToolbarLayoutImpl implements ToolbarLayoutListener {

    private View[] areas;
    private int position;

    /** The blank area on the left, the middle area and the blank area on the right. */
    @Override
    public void attachViews(Activity activity, View blankAreaLeft, View areaMiddle, View blankAreaRight) {
        areas = new View[]{blankAreaLeft, areaMiddle, blankAreaRight};
    }

    @Override
    public void onLayoutReset() {
        setToolbarPos(position);
    }

    @Override
    public void setVisibleAt(int position, boolean visible) {
        if (areas != null && position >= 0 && position < areas.length && areas[position] != null) {
            areas[position].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getMaxHeight() {
        return areas == null || areas[1] == null ? 0 : areas[1].getHeight();
    }

    @Override
    public void setToolbarPos(int position) {
        this.position = position;
        setVisibleAt(0, position == 2);
        setVisibleAt(2, position == 1);
    }
}
