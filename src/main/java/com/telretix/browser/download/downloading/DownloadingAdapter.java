package com.telretix.browser.download.downloading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telretix.browser.download.DownloadTask;

import java.util.ArrayList;

/** The unfinished downloads, one DownloadingItem each. */
public class DownloadingAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private boolean selectionMode;

    public DownloadingAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<DownloadTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        for (DownloadTask task : tasks) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingItem item = convertView instanceof DownloadingItem ? (DownloadingItem) convertView : new DownloadingItem(context);
        item.selectionMode = selectionMode;
        item.bind(getItem(position));
        return item;
    }
}
