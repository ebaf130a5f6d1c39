package com.telretix.browser.view;

/**
 * A panel over the toolbar, which full screen closes.
 */
public interface ToolbarController {
    boolean isShowing();

    void hide();
}
