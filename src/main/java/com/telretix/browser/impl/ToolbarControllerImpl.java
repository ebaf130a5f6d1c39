package com.telretix.browser.impl;

import android.app.Activity;
import android.view.View;

import com.telretix.browser.common.ui.CommonProgressBar1;
import com.telretix.browser.interfaces.ToolbarController;
import com.telretix.browser.listener.ItemStateListener;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.view.AddressBarController;

/**
 * The top bar's items, by index: 0 the progress bar, 1 the full-screen progress bar, 2 refresh,
 * 3 stop. Checked items show, unchecked ones hide; refresh and stop are one group, so checking one
 * of them with setCheckedAt hides the other.
 * <p>
 * Made with no arguments it is the share sheet's copy of the bottom bar instead, placed by the
 * bar's position as ToolbarLayoutImpl places the real one: 1 leaves a blank on the right, 2 on
 * the left.
 */
public class ToolbarControllerImpl implements ItemStateListener, ToolbarController {

    private View[] items;
    private Activity activity;
    private View bar;
    private int toolbarPos;

    public ToolbarControllerImpl() {
    }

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

    @Override
    public void init(Activity activity, View bar, View divider, View shadow) {
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void setToolbarPos(int toolbarPos) {
        this.toolbarPos = toolbarPos;
        if (bar != null) {
            int blank = DensityUtils.dip2px(activity, 96);
            bar.setPadding(toolbarPos == 2 ? blank : 0, 0, toolbarPos == 1 ? blank : 0, 0);
        }
    }

    @Override
    public int getToolbarPos() {
        return toolbarPos;
    }

    @Override
    public void release() {
        activity = null;
        bar = null;
    }
}
