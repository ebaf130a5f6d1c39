/*
 * Show, hide and int-based visibility control, an input listener of type
 * QuickInputView.InputListener, and an int top margin that can be read and set.
 */
package com.telretix.browser.listener;

import com.telretix.business.search.view.QuickInputView;

public interface QuickInputPanel {
    void hide();

    void show();

    void setInputListener(QuickInputView.InputListener listener);

    int getTopMargin();

    void setVisibility(int visible);

    void setTopMargin(int height);
}
