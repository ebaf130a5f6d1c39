package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telretix.browser.R;

/**
 * Fills the place of the translucent status bar in the title bar's colour; the host sets its
 * height to the status bar's.
 */
public class CustomStatusBar extends View {

    public CustomStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.common_title_bar_bg);
    }
}
