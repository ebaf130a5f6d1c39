/*
 * Two no-argument callbacks, onVisible and onHidden, returning nothing.
 */
package com.telretix.browser.listener;

/**
 * 状态切换，显示、隐藏
 */
public interface VisibilityListener {
    void onVisible();
    void onHidden();
}
