/*
 * Hands HideAnimationListener the share sheet and an OnHideListener; its onHide reads
 * shareView.shareListener at that moment and, when one is set, calls the first target's method.
 */
package com.telretix.browser.view;

/**
 * The share sheet closes, then share target 1 runs.
 */
public class ShareItem1AnimListener extends HideAnimationListener {

    public ShareItem1AnimListener(final ShareView shareView) {
        super(shareView, new OnHideListener() {
            @Override
            public void onHide() {
                if (shareView.shareListener != null) {
                    shareView.shareListener.onShareToWeixin();
                }
            }
        });
    }
}
