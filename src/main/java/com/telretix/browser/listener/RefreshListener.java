/*
 * Single no-argument callback, onRefresh, with no return value.
 */
package com.telretix.browser.listener;

public interface RefreshListener {
    void onRefresh();
}
