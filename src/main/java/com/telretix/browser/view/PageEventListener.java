/*
 * Callbacks for a page's URL change and its load start, finish and error.
 */
package com.telretix.browser.view;

public interface PageEventListener {
    void onUrlChanged(String url);
    void onPageStarted();
    void onPageFinished();
    void onPageError();
}
