/*
 * Single callback receiving the current edit state as a boolean.
 */
package com.telretix.browser.listener;

public interface EditStateListener {
    void onEditStateChanged(boolean editStateCurrent);
}
