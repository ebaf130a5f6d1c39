package com.telretix.browser.request;

/**
 * The text answer of a request; "" when there is none.
 */
public interface StringCallback {
    void onResult(String result);
}
