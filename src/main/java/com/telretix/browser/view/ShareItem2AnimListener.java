/*
 * Hands HideAnimationListener the share sheet and an OnHideListener; its onHide reads
 * shareView.shareListener at that moment and, when one is set, calls the second target's method.
 */
package com.telretix.browser.view;

/**
 * The share sheet closes, then share target 2 runs.
 */
public class ShareItem2AnimListener extends HideAnimationListener {

    public ShareItem2AnimListener(final ShareView shareView) {
        super(shareView, new OnHideListener() {
            @Override
            public void onHide() {
                if (shareView.shareListener != null) {
                    shareView.shareListener.onShareToQQ();
                }
            }
        });
    }
}
