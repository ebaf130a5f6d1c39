package com.telretix.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The page-load progress line under the address bar: a horizontal bar, 0..100.
 */
public class CommonProgressBar1 extends ProgressBar {

    public CommonProgressBar1(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
