/*
 * Hosts the list of finished downloads and swaps it for an empty placeholder when there are none.
 * On construction it inflates its layout, takes the task list from DownloadManager and hands it to
 * a DownloadedAdapter, and every later operation works on that same list reference. Selection
 * lives in each task's checked flag, which isAllChecked and getCheckItemCount read and
 * removeCompletedChecked uses to drop entries.
 */
package com.telretix.browser.download.downloaded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.download.DownloadManager;
import com.telretix.browser.download.DownloadTask;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadedView extends RelativeLayout {
    private ListView listView;
    private DownloadedAdapter adapter;
    private View emptyView;
    /**
     * Fetched once in setupAdapter and never reassigned, so refresh re-sends this same list to the
     * adapter rather than fetching a new one.
     */
    private ArrayList<DownloadTask> items;

    public DownloadedView(Context context) {
        this(context, null);
    }

    public DownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.downloaded_view, this);
        // findViews must run first, because setupAdapter ends with updateEmptyState, which uses
        // the views it looks up.
        findViews();
        setupAdapter();
    }

    /**
     * 寻找自定义View中的控件，暴露给类内成员
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyDownload);
    }

    private void setupAdapter() {
        adapter = new DownloadedAdapter(getContext());
        listView.setAdapter(adapter);
        items = DownloadManager.getInstance().getDownloadedTasks();
        adapter.setData(items);
        updateEmptyState();
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        adapter.setData(items);
        updateEmptyState();
    }

    /**
     * 设置多选状态
     *
     * @param selectionMode 是否进入多选状态
     */
    public void setSelectionMode(boolean selectionMode) {
        adapter.setSelectionMode(selectionMode);
    }

    public void updateEmptyState() {
        // Both branches set both views, so exactly one of the placeholder and the list is visible.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setAllChecked(boolean checked) {
        adapter.setAllChecked(checked);
    }

    /**
     * deleteFiles is passed through to task.delete unchanged. The adapter and empty state are not updated
     * here, so callers call refresh() afterwards.
     */
    public void removeCompletedChecked(boolean deleteFiles) {
        // The explicit Iterator lets itr.remove delete entries during the loop; removing through
        // items directly would make the next itr.next() throw ConcurrentModificationException.
        for (Iterator<DownloadTask> itr = items.iterator(); itr.hasNext(); ) {
            DownloadTask task = itr.next();
            // 状态 5 为已完成
            if (task.checked && task.info.status == DownloadTask.STATUS_FINISHED) {
                task.delete(deleteFiles);
                itr.remove();
                DownloadManager.getInstance().removeTask(task);
            }
        }
    }

    public boolean isAllChecked() {
        // An empty list returns false rather than a vacuous true. With three tasks, one of them
        // unchecked, the loop returns false when it reaches that task.
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).checked) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public int getCheckItemCount() {
        // Counts only the tasks in this view's list; for example, four tasks with two checked
        // gives 2, and an empty list gives 0.
        int count = 0;
        //在列表项中计数选中的列表项
        for (int i = 0; i < items.size(); i++) {
            DownloadTask task = items.get(i);
            if (task.checked) {
                count++;
            }
        }
        return count;
    }
}
