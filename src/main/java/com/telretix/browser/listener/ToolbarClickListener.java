/*
 * Declares one no-argument callback per bottom-bar button, so each click maps to one method.
 */
package com.telretix.browser.listener;

/**
 * The bottom bar's buttons.
 */
public interface ToolbarClickListener {
    void onMultiWindowClick();

    void onHomeClick();

    void onMenuClick();

    void onForwardClick();

    void onBackwardClick();

    void onShareClick();

    void onSkinClick();
}
