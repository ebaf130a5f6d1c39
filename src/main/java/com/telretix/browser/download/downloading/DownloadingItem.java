/*
 * Shows one in-progress download as a list row with an icon, a name, byte counts, a progress bar
 * and a checkbox, and turns taps into pausing, resuming or toggling the selection. bind registers
 * the row on its task through setItemView and fills the views. refreshProgress posts a
 * ProgressRefreshTask to the view, so that work runs later on the UI thread. The public
 * selectionMode flag decides whether a tap toggles the checkbox or drives the task. Resuming is
 * guarded by a free-space check that opens DownloadAlertDialog instead of starting the task.
 */
package com.telretix.browser.download.downloading;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonCheckBox1;
import com.telretix.browser.download.DownloadActivity;
import com.telretix.browser.download.DownloadAlertDialog;
import com.telretix.browser.download.DownloadTask;
import com.telretix.browser.utils.FileSizeUtils;
import com.telretix.browser.utils.NetworkUtils;
import com.telretix.browser.utils.StorageUtils;
import com.telretix.browser.utils.ToastManager;
import com.telretix.browser.utils.VibrateUtils;

/**
 * 下载中文件的列表项
 */
public class DownloadingItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set from outside; bind and onClick read it, so changing it needs a rebind to update the
     * checkbox.
     */
    public boolean selectionMode;

    /**
     * Stays null until bind runs, and onClick and onLongClick dereference it.
     */
    DownloadTask task;

    /**
     * These four views are left package-private, unlike iconView and checkBox, so other code in
     * this package can reach them.
     */
    TextView nameView;
    ProgressBar progressBar;
    TextView sizeView;
    ImageView actionIcon;

    private ImageView iconView;
    private CommonCheckBox1 checkBox;

    public DownloadingItem(Context context) {
        this(context, null);
    }

    public DownloadingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setListeners();
    }

    /**
     * 根据文件名获取文件图标
     */
    private int getFileIconRes(String fileName) {
        // Uses the same suffix rules as the finished-download row: the first match wins and
        // matching is case-sensitive, so .numbers.zip maps to the document icon and .MP3 to the
        // default icon.
        if (fileName.endsWith(".xls") || fileName.endsWith(".key.zip") || fileName.endsWith(".numbers.zip") || fileName.endsWith(".pages.zip")
                || fileName.endsWith(".pdf") || fileName.endsWith(".ppt") || fileName.endsWith(".doc")
                || fileName.endsWith(".rtf") || fileName.endsWith(".rtfd.zip") || fileName.endsWith(".rtf") || fileName.endsWith(".numbers")
                || fileName.endsWith(".pages") || fileName.endsWith(".txt") || fileName.endsWith(".xml") || fileName.endsWith(".json")) {
            return R.drawable.file_icon_doc;
        } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
            return R.drawable.file_icon_music;
        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".mov") || fileName.endsWith(".m4v") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp")) {
            return R.drawable.file_icon_video;
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif")
                || fileName.endsWith(".tiff")) {
            return R.drawable.file_icon_image;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".7z") || fileName.endsWith(".cab") || fileName.endsWith(".iso")) {
            return R.drawable.file_icon_zip;
        } else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
            return R.drawable.file_icon_web;
        } else if (fileName.endsWith(".apk")) {
            return R.drawable.file_icon_apk;
        }
        return R.drawable.file_icon_default;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.downloading_item, this);
        checkBox = (CommonCheckBox1) findViewById(R.id.checkBox);
        nameView = (TextView) findViewById(R.id.name);
        sizeView = (TextView) findViewById(R.id.size);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iconView = (ImageView) findViewById(R.id.icon);
        actionIcon = (ImageView) findViewById(R.id.actionIcon);
    }

    private void setListeners() {
        setOnClickListener(this);
        setOnLongClickListener(this);
        checkBox.setOnCheckedChangedListener(new ItemCheckListener(this));
    }

    /**
     * 刷新下载进度
     */
    public void refreshProgress() {
        // View.post queues the work for the UI thread, so the refresh happens after the current
        // call returns, not inside it.
        post(new ProgressRefreshTask(this));
    }

    /**
     * 将DownloadingItem与task中的信息绑定
     */
    public void bind(DownloadTask task) {
        this.task = task;
        this.task.setItemView(this);
        String name = this.task.info.fileName;
        String process = FileSizeUtils.formatSize(this.task.info.currentBytes) + "/" + FileSizeUtils.formatSize(this.task.info.contentLength);
        nameView.setText(name);
        sizeView.setText(process);
        iconView.setImageResource(getFileIconRes(task.info.fileName));
        // The refresh is only queued here, so the direct setProgress below gives the bar a value
        // before the queued work runs.
        refreshProgress();
        // 更新ProgressBar
        progressBar.setProgress((int) (this.task.info.currentBytes * 1.0 / (this.task.info.contentLength * 1.0) * 100));
        // Both checkbox states are set explicitly, because bind can reuse this row for another
        // task.
        if (selectionMode) { // 是否进行多选
            checkBox.setVisibility(View.VISIBLE);
            if (this.task.checked) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * 按下单个条目
     */
    @Override
    public void onClick(View v) {
        boolean currentState = checkBox.isChecked();
        if (selectionMode) { // 如果处于多选状态，单击则应该是选中或者取消选中
            if (currentState) { // 之前已经选中，取消！
                checkBox.setChecked(false);
            } else { // 之前未选中，选中！
                checkBox.setChecked(true);
            }
        } else { // 如果没有处于多选状态，单击则开始或者暂停下载
            // When NetworkUtils.isUnavailable() returns true, a tap outside selection mode does
            // nothing and shows no message.
            if (!NetworkUtils.isUnavailable()) {
                // Running and waiting tasks are paused, paused tasks are resumed, and any other
                // status, such as finished, is ignored.
                switch (task.info.status) {
                case DownloadTask.STATUS_RUNNING:
                    task.pause();
                    ToastManager.getInstance().show(R.string.download_paused);
                    refreshProgress();
                    break;
                case DownloadTask.STATUS_PAUSED:
                    // 剩余存储空间不足时提示
                    if (task.info != null && StorageUtils.getAvailableSize() < task.info.contentLength - task.info.currentBytes) {
                        // The dialog activity is started from the application context rather than
                        // an activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        Intent intent = new Intent(JuziApp.getInstance(), DownloadAlertDialog.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("message", JuziApp.getInstance().getString(R.string.download_no_space));
                        JuziApp.getInstance().startActivity(intent);
                        // Breaking out here leaves the task paused and shows no resume toast.
                        break;
                    }
                    task.start();
                    ToastManager.getInstance().show(R.string.download_resumed);
                    refreshProgress();
                    break;
                case DownloadTask.STATUS_WAITING:
                    task.pause();
                    ToastManager.getInstance().show(R.string.download_paused);
                    refreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Enters selection mode the same way as the finished-download row: the pressed task is
        // marked checked first, and in other contexts false is returned so the press is not
        // consumed.
        if (!selectionMode && getContext() instanceof DownloadActivity) {
            task.checked = true;
            VibrateUtils.vibrate(getContext(), 50);
            ((DownloadActivity) getContext()).enterSelectionMode();
            return true;
        }
        return false;
    }


}
