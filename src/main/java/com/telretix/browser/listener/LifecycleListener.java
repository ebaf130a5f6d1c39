/*
 * Three no-argument callbacks, onCreate, onResume and onDestroy, all returning nothing.
 */
package com.telretix.browser.listener;

/**
 * 生命周期管理
 */
public interface LifecycleListener {
    void onCreate();
    void onResume();
    void onDestroy();
}
