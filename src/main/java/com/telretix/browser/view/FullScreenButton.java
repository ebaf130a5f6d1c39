package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The button that turns full screen on, placed at a point of the screen.
 */
public class FullScreenButton extends TextView {

    public FullScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the button's top left corner at x, y of its RelativeLayout parent. */
    public void setPosition(int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }
}
