package com.telretix.browser.download.downloaded;

import android.view.View;

import com.telretix.browser.common.ui.CheckableWidget;
import com.telretix.browser.download.DownloadActivity;

/** Keeps a row's check box state on its task and tells DownloadActivity's edit bar. */
class ItemCheckListener implements CheckableWidget.OnCheckChangedListener {

    private final DownloadedItem item;

    ItemCheckListener(DownloadedItem item) {
        this.item = item;
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        item.task.checked = isChecked;
        if (item.getContext() instanceof DownloadActivity) {
            ((DownloadActivity) item.getContext()).updateEditBar();
        }
    }
}
