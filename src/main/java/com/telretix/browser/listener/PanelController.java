/*
 * Four no-argument commands: expand, collapse, showPanel and hidePanel.
 */
package com.telretix.browser.listener;

/**
 * 控制面板的展开、收起动作
 */
public interface PanelController {
    void expand();
    void collapse();
    void showPanel();
    void hidePanel();
}
