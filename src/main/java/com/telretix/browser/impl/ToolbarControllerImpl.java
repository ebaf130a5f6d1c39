package com.telretix.browser.impl;

import android.view.View;

import com.telretix.browser.common.ui.CommonProgressBar1;
import com.telretix.browser.listener.ItemStateListener;
import com.telretix.browser.view.AddressBarController;

/**
 * The top bar's items, by index: 0 the progress bar, 1 the full-screen progress bar, 2 refresh,
 * 3 stop. Checked items show, unchecked ones hide; refresh and stop are one group, so checking one
 * of them with setCheckedAt hides the other.
 */
public class ToolbarControllerImpl implements ItemStateListener {

    private View[] items;

    public ToolbarControllerImpl(View toolbarTop, CommonProgressBar1 progress, CommonProgressBar1 fullscreenProgress,
                                 View refresh, View stop, AddressBarController addressBar) {
        items = new View[]{progress, fullscreenProgress, refresh, stop};
    }

    @Override
    public void setChecked(int i, boolean checked) {
        items[i].setVisibility(checked ? View.VISIBLE : (i < 2 ? View.INVISIBLE : View.GONE));
    }

    @Override
    public void setEnabledAt(int i, boolean enabled) {
        items[i].setEnabled(enabled);
    }

    @Override
    public void setCheckedAt(int i, boolean checked, int groupIndex) {
        setChecked(i, checked);
        if (checked && i >= 2 && groupIndex >= 2) {
            setChecked(i == 2 ? 3 : 2, false);
        }
    }

    /** Progress hidden, refresh shown. */
    @Override
    public void reset() {
        setChecked(0, false);
        setChecked(1, false);
        setCheckedAt(2, true, 2);
    }
}
