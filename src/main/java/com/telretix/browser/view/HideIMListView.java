/*
 * A ListView that, on every touch event it dispatches, hides the soft keyboard and notifies an
 * optional ResetListener before the list handles the event.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.telretix.browser.listener.ResetListener;

public class HideIMListView extends ListView {

    private ResetListener hideImListener;

    public void setHideImListener(ResetListener hideImListener) {
        this.hideImListener = hideImListener;
    }

    public HideIMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HideIMListView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public HideIMListView(Context context){
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs for every event of a gesture, including down, move and up, so onReset fires
        // many times during one touch.
        hideKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The token identifies the window that holds this list, and the flag 0 requests no special
        // hiding behavior.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if(null != hideImListener) {
            hideImListener.onReset();
        }

    }
}
