package com.telretix.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.telretix.browser.R;

/**
 * The app's check box: a square that shows its checked state.
 */
public class CommonCheckBox1 extends CheckableWidget {

    public CommonCheckBox1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.common_checkbox);
    }
}
