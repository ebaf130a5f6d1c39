/*
 * A CommonTabViewPager that behaves like HideIMListView: whenever a touch event reaches it, it
 * hides the soft keyboard and calls an optional ResetListener, then passes the event to the pager.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.telretix.browser.common.ui.CommonTabViewPager;
import com.telretix.browser.listener.ResetListener;

public class HideIMTabViewPager extends CommonTabViewPager {

    private ResetListener hideImListener;

    public void setHideImListener(ResetListener hideImListener) {
        this.hideImListener = hideImListener;
    }

    public HideIMTabViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
        // Both constructors apply the same style value, so the pager looks the same whichever one
        // inflates it.
        setStyle(1);
    }

    public HideIMTabViewPager(Context context){
        super(context);
        setStyle(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard is hidden before dispatch, so child views get the event after it is
        // dismissed. onReset fires once for each event.
        hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if(null != hideImListener) {
            hideImListener.onReset();
        }

    }
}
