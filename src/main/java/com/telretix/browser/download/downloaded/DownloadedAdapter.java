/*
 * Adapts the finished downloads to DownloadedItem rows. It reuses a recycled row when it is one,
 * sets the row's selection mode, then binds the row to the task at that position.
 */
package com.telretix.browser.download.downloaded;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.download.TaskListAdapter;

/** The finished downloads, one DownloadedItem each. */
public class DownloadedAdapter extends TaskListAdapter {

    public DownloadedAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView of another type is not reused; a fresh row is built instead.
        DownloadedItem item = convertView instanceof DownloadedItem ? (DownloadedItem) convertView : new DownloadedItem(context);
        item.selectionMode = selectionMode;
        item.bind(getItem(position));
        return item;
    }
}
