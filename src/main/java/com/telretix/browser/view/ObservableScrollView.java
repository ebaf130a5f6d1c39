package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.telretix.browser.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * A ScrollView that reports its scrolling: every change of position, the start of a touch and its
 * release, when the owner snaps the page to a resting place.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollCallbacks {
        void onScrollChanged(int scrollY);

        void onScrollBegin();

        void snapToNearestState();
    }

    private ScrollCallbacks callbacks;
    private double scrollDurationFactor = 1;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Smooth scrolls take this many times their usual duration. ScrollView's smoothScrollTo is
     * final, so its scroller is swapped for one that stretches each scroll; where the platform
     * hides that field the speed stays as it is.
     */
    public void setScrollDurationFactor(double factor) {
        scrollDurationFactor = factor;
        try {
            Field field = ScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new StretchedScroller(getContext()));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onScrollBegin();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.snapToNearestState();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private class StretchedScroller extends OverScroller {

        StretchedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }
}
