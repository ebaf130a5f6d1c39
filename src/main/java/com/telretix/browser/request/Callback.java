/*
 * Reports the outcome of an operation as a single success flag.
 */
package com.telretix.browser.request;

public interface Callback {
    void onResult(boolean isSuccess);
}
