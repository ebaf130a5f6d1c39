/*
 * Hands HideAnimationListener the share sheet and an OnHideListener; its onHide reads
 * shareView.shareListener at that moment and, when one is set, calls onCopyLink.
 */
package com.telretix.browser.view;

/**
 * The share sheet closes, then share target 6 runs.
 */
public class ShareItem6AnimListener extends HideAnimationListener {

    public ShareItem6AnimListener(final ShareView shareView) {
        super(shareView, new OnHideListener() {
            @Override
            public void onHide() {
                if (shareView.shareListener != null) {
                    shareView.shareListener.onCopyLink();
                }
            }
        });
    }
}
