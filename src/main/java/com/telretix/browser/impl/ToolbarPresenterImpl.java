package com.telretix.browser.impl;

import com.telretix.browser.listener.ItemStateListener;
import com.telretix.browser.listener.ToggleListener;

/**
 * Turns item selections into the top bar's item states; in single mode only the selected item of
 * its group stays shown.
 */
public class ToolbarPresenterImpl implements ToggleListener {

    private final ItemStateListener items;

    public ToolbarPresenterImpl(ItemStateListener items) {
        this.items = items;
    }

    @Override
    public void onSelect(int position, boolean singleMode) {
        if (singleMode) {
            items.setCheckedAt(position, true, position);
        } else {
            items.setChecked(position, true);
        }
    }

    @Override
    public void onDeselect(int position, boolean singleMode) {
        items.setChecked(position, false);
    }
}
