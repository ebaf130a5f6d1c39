/*
 * Single no-argument callback, onDestroy, with no return value.
 */
package com.telretix.browser.listener;

public interface DestroyListener {
    void onDestroy();
}
