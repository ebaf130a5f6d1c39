/*
 * Hands HideAnimationListener the share sheet and an OnHideListener; its onHide reads
 * shareView.shareListener at that moment and, when one is set, calls the third target's method.
 */
package com.telretix.browser.view;

/**
 * The share sheet closes, then share target 3 runs.
 */
public class ShareItem3AnimListener extends HideAnimationListener {

    public ShareItem3AnimListener(final ShareView shareView) {
        super(shareView, new OnHideListener() {
            @Override
            public void onHide() {
                if (shareView.shareListener != null) {
                    shareView.shareListener.onShareToWeibo();
                }
            }
        });
    }
}
