/*
 * Gets the text result of a feedback submission: the response body, or "error".
 */
package com.telretix.browser.setting;

public interface FeedbackCallback {
    public void onResult(String result);
}
