/*
 * Start, stop, pause and resume commands, plus a boolean isActive query.
 */
package com.telretix.browser.listener;

/**
 * 状态控制
 */
public interface StateController {
    void start();
    void stop();
    void pause();
    void resume();
    boolean isActive();
}
