/*
 * Shows and hides itself through its own visibility and reports each real change to an optional
 * VisibilityListener. toggle either shows a hidden panel or calls hide. hide acts only while the
 * panel is visible, so repeated hides fire onHidden once.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telretix.browser.listener.VisibilityListener;

/**
 * The panel the bottom bar's menu button opens and closes.
 */
public class ToolbarMenuView extends LinearLayout implements ToolbarController {

    private VisibilityListener shownListener;

    public ToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShownListener(VisibilityListener listener) {
        this.shownListener = listener;
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            // Only this path reports onVisible; a setVisibility call from outside reports nothing.
            setVisibility(View.VISIBLE);
            if (shownListener != null) {
                shownListener.onVisible();
            }
        }
    }

    @Override
    public void hide() {
        // This guard stops onHidden from firing for a panel that is already hidden, for example
        // when full screen closes it.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            if (shownListener != null) {
                shownListener.onHidden();
            }
        }
    }
}
