/*
 * Single no-argument callback, onComplete, with no return value.
 */
package com.telretix.browser.listener;

public interface OnCompleteListener {
    void onComplete();
}
