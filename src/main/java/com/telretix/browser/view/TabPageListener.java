/*
 * Callbacks for a TabPage being added or removed.
 */
package com.telretix.browser.view;

public interface TabPageListener {

    public void onTabPageAdded(TabPage tabPage);
    public void onTabPageRemoved(TabPage tabPage);

}
