package com.telretix.browser.common.callback;

/**
 * The browser's actions, handed to the bottom bar with its menu listener.
 */
public interface ActionCallback {
}
