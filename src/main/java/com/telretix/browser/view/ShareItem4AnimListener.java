/*
 * Hands HideAnimationListener the share sheet and an OnHideListener; its onHide reads
 * shareView.shareListener at that moment and, when one is set, calls onShareBySms.
 */
package com.telretix.browser.view;

/**
 * The share sheet closes, then share target 4 runs.
 */
public class ShareItem4AnimListener extends HideAnimationListener {

    public ShareItem4AnimListener(final ShareView shareView) {
        super(shareView, new OnHideListener() {
            @Override
            public void onHide() {
                if (shareView.shareListener != null) {
                    shareView.shareListener.onShareBySms();
                }
            }
        });
    }
}
