/*
 * Hosts the list of unfinished downloads and shows an empty placeholder in its place when the list
 * is empty. On construction it inflates the layout, takes the task list from
 * DownloadManager.getDownloadingTasks and gives it to a DownloadingAdapter, and every later call
 * works on that same reference. Selection lives in each task's checked flag, which the counting
 * and all-checked queries read and removeUnfinishedChecked acts on.
 */
package com.telretix.browser.download.downloading;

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

public class DownloadingView extends RelativeLayout {


    private ListView listView;
    private DownloadingAdapter adapter;
    private View emptyView;
    /**
     * Assigned once in setupAdapter; refresh re-sends this same reference instead of fetching
     * again, so the adapter gets whatever has changed in this list since then.
     */
    private ArrayList<DownloadTask> items;


    public DownloadingView(Context context) {
        this(context, null);
    }

    public DownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.downloading_view, this);
        // findViews comes first, because setupAdapter ends with updateEmptyState, which uses
        // emptyView and listView.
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
        adapter = new DownloadingAdapter(getContext());
        listView.setAdapter(adapter);
        items = DownloadManager.getInstance().getDownloadingTasks();
        adapter.setData(items);
        updateEmptyState();
    }

    /**
     * 刷新当前的View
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

    /**
     * 更新当前的空布局
     */
    public void updateEmptyState() {
        // Both branches set both views, so exactly one of them is visible.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置所有条目的选中状态
     */
    public void setAllChecked(boolean checked) {
        adapter.setAllChecked(checked);
    }

    /**
     * This is the complement of removeCompletedChecked: only checked tasks that are not status 5
     * are removed. deleteFiles is passed straight to task.delete. Callers must call refresh() afterwards,
     * since neither the adapter nor the empty state is updated here.
     */
    public void removeUnfinishedChecked(boolean deleteFiles) {
        // Removing through the iterator keeps the loop valid; calling items.remove here would make
        // the next itr.next() throw ConcurrentModificationException.
        for (Iterator<DownloadTask> itr = items.iterator(); itr.hasNext(); ) {
            DownloadTask task = itr.next();
            // 状态 5 为已完成
            if (task.checked && task.info.status != DownloadTask.STATUS_FINISHED) {
                task.delete(deleteFiles);
                itr.remove(); // 从列表中将多选的条目移除
                DownloadManager.getInstance().removeTask(task); // 从下载管理器中移除对应条目
            }
        }
    }

    /**
     * 判断是否全部选中
     *
     * @return true - 全选中状态  否则 - 非全选中状态
     */
    public boolean isAllChecked() {
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).checked) {
                    // 非选中条目数大于等于1的情况下，非全选中状态
                    return false;
                }
            }
            // 所有条目都已选中
            return true;
        }
        // 空布局情况下，也返回非全选中状态
        return false;
    }

    public boolean hasItems() {
        // Unlike isAllChecked, this ignores the checked flags and only reports whether the list
        // holds any task.
        return !items.isEmpty();
    }

    public int getCheckItemCount() {
        // For example, five tasks with two checked gives 2, and an empty list gives 0.
        int count = 0;
        // 遍历列表，统计选中条目
        for (int i = 0; i < items.size(); i++) {
            DownloadTask task = items.get(i);
            if (task.checked) {
                count++;
            }
        }
        return count;
    }
}
