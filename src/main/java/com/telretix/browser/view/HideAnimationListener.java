/*
 * Meant to be set on the share sheet's hide animation. It writes ShareView's busy field directly
 * and hides the view only when the animation ends.
 */
package com.telretix.browser.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The share sheet's closing: busy while the sheet slides out, then GONE, then the listener if any.
 */
public class HideAnimationListener implements Animation.AnimationListener {

    private final ShareView shareView;
    private final OnHideListener listener;

    public HideAnimationListener(ShareView shareView) {
        this(shareView, null);
    }

    public HideAnimationListener(ShareView shareView, OnHideListener listener) {
        this.shareView = shareView;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // busy stays true for the animation's whole run and is cleared only after the view is
        // GONE.
        shareView.busy = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        shareView.setVisibility(View.GONE);
        shareView.busy = false;
        // The listener runs after the view is gone and busy is false, so it sees the sheet fully
        // closed.
        if (listener != null) {
            listener.onHide();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
