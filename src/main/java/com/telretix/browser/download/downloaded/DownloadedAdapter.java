package com.telretix.browser.download.downloaded;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telretix.browser.download.DownloadTask;

import java.util.ArrayList;

/** The finished downloads, one DownloadedItem each. */
public class DownloadedAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private boolean selectionMode;

    public DownloadedAdapter(Context context) {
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
        DownloadedItem item = convertView instanceof DownloadedItem ? (DownloadedItem) convertView : new DownloadedItem(context);
        item.selectionMode = selectionMode;
        item.bind(getItem(position));
        return item;
    }
}
