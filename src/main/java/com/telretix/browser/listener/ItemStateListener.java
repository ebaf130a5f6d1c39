/*
 * Index-based setters for checked and enabled state, one of them with a group index, plus reset.
 */
package com.telretix.browser.listener;

public interface ItemStateListener {
    void setChecked(int i, boolean checked);

    void setEnabledAt(int i, boolean enabled);
    void setCheckedAt(int i, boolean checked, int groupIndex);

    void reset();
}
