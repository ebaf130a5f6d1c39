/*
 * Adapts the unfinished downloads to DownloadingItem rows. It reuses a recycled row when it is
 * one, sets the row's selection mode, then binds the row to the task at that position.
 */
package com.telretix.browser.download.downloading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.download.TaskListAdapter;

/** The unfinished downloads, one DownloadingItem each. */
public class DownloadingAdapter extends TaskListAdapter {

    public DownloadingAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingItem item = convertView instanceof DownloadingItem ? (DownloadingItem) convertView : new DownloadingItem(context);
        // The mode is set before bind, so bind sees this list's current mode.
        item.selectionMode = selectionMode;
        item.bind(getItem(position));
        return item;
    }
}
