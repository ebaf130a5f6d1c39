package com.telretix.browser.listener;

public interface DialogController {
    /**
     * hide and dismiss are separate calls, and show2 is the only show method.
     */
    void hide();

    void dismiss();

    void show2();
}
