/*
 * Holds the list of download tasks that a subclass draws rows for, plus a selection-mode flag the
 * subclass hands to each row. Every setter ends with notifyDataSetChanged so the list view
 * redraws.
 */
package com.telretix.browser.download;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** A list of downloads, each shown by the subclass's row; rows show check boxes in selection mode. */
public abstract class TaskListAdapter extends BaseAdapter {

    protected final Context context;
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    protected boolean selectionMode;

    protected TaskListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<DownloadTask> tasks) {
        // The list is kept as given, not copied, so changes made to it elsewhere show after the
        // next notifyDataSetChanged.
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        for (DownloadTask task : tasks) {
            // This changes the flag on the tasks themselves, so it holds across rebinding.
            task.checked = checked;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public DownloadTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when tasks are added or removed.
        return position;
    }
}
