/*
 * Two no-argument callbacks, onStart and onStop, neither returning a value.
 */
package com.telretix.browser.listener;

public interface PairListener {
    void onStart();

    void onStop();
}
