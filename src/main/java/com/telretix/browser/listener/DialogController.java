package com.telretix.browser.listener;

public interface DialogController {
    /**
     * The check's outcome: onLatestVersion or onCheckFailed shows it, dismiss closes the dialog.
     */
    void hide();

    void dismiss();

    void onLatestVersion();

    void onCheckFailed();
}
