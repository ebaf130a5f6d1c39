/*
 * Single no-argument callback, onReset, returning nothing.
 */
package com.telretix.browser.listener;

/**
 * 状态重置
 */
public interface ResetListener {
    void onReset();
}
