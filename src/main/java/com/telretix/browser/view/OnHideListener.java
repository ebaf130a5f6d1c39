package com.telretix.browser.view;

/**
 * Told when the share sheet has closed.
 */
public interface OnHideListener {
    void onHide();
}
