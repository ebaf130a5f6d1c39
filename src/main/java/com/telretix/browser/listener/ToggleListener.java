/*
 * Select and deselect callbacks by position, each also passing a single-mode flag.
 */
package com.telretix.browser.listener;

public interface ToggleListener {
    void onSelect(int position, boolean singleMode);

    void onDeselect(int position, boolean singleMode);
}
