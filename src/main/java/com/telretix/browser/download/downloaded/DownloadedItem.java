/*
 * Shows one finished download as a list row with an icon, a name and a size, and turns taps into
 * either opening the file or toggling a checkbox. The constructor inflates the layout and wires
 * the listeners. bind then fills the row from a DownloadTask, and it must run before any click,
 * because onClick and onLongClick read the bound task. The public selectionMode flag, set from
 * outside, decides whether the checkbox shows and what a tap does. A long press outside selection
 * mode marks the task checked and asks the hosting DownloadActivity to enter selection mode.
 */
package com.telretix.browser.download.downloaded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonCheckBox1;
import com.telretix.browser.download.DownloadActivity;
import com.telretix.browser.download.DownloadTask;
import com.telretix.browser.utils.FileOpenUtils;
import com.telretix.browser.utils.FileSizeUtils;
import com.telretix.browser.utils.VibrateUtils;

import java.io.File;

/**
 * 已下载文件的列表项
 */
public class DownloadedItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private ImageView iconView; // 图标
    private TextView nameView; // 文件名
    private TextView sizeView; // 大小
    private CommonCheckBox1 checkBox; // 复选框

    /**
     * bind and onClick read this flag but nothing here writes it, so whoever changes it must
     * rebind the row for the checkbox visibility to follow.
     */
    public boolean selectionMode;

    /**
     * Stays null until bind runs, and the click handlers dereference it.
     */
    DownloadTask task;

    public DownloadedItem(Context context) {
        this(context, null);
    }

    public DownloadedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setListeners();
    }

    /**
     * 根据文件类型获取文件图标
     */
    private int getFileIconRes(String fileName) {
        // Suffixes are tested in branch order and the first match wins, so a name such as
        // report.key.zip gets the document icon before the later .zip test is reached. Matching is
        // case-sensitive, so photo.JPG falls through to the default icon.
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

    private void initView() {
        // Inflating with this row as the root attaches the layout's children here, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.downloaded_item, this);
        checkBox = (CommonCheckBox1) findViewById(R.id.checkBox);
        nameView = (TextView) findViewById(R.id.name);
        sizeView = (TextView) findViewById(R.id.size);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    private void setListeners() {
        setOnClickListener(this);
        setOnLongClickListener(this);
        checkBox.setOnCheckedChangedListener(new ItemCheckListener(this));
    }

    public void bind(DownloadTask task) {
        this.task = task;
        nameView.setText(this.task.info.fileName);
        sizeView.setText(FileSizeUtils.formatSize(this.task.info.contentLength));
        iconView.setImageResource(getFileIconRes(task.info.fileName));
        // bind can run again on the same row with another task, so both checkbox states are set
        // explicitly instead of setting only the checked case.
        if (selectionMode) { // 如果当前是多选状态
            checkBox.setVisibility(View.VISIBLE);
            if (this.task.checked) { // 如果是已选中的item，则又变成选中状态
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox is toggled here; this method does not write task.checked itself.
        boolean currentState = checkBox.isChecked();
        if (selectionMode) { // 多选状态下切换选中状态
            if (currentState){checkBox.setChecked(false);} // 如果之前是选中状态则取消
            else{checkBox.setChecked(true);} // 否之则选中！
        } else {
            // Outside selection mode a tap opens the file at task.info.destination using the row's
            // context.
            FileOpenUtils.openFile(new File(task.info.destination), getContext());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In any context other than DownloadActivity the press does nothing, and returning false
        // leaves it unconsumed.
        if (!selectionMode && getContext() instanceof DownloadActivity) {
            // The task is marked first, so it is already checked when selection mode begins.
            task.checked = true; // 记录选中item
            VibrateUtils.vibrate(getContext(), 50); // 震动反馈
            ((DownloadActivity) getContext()).enterSelectionMode(); // 进入多选状态
            return true; // 消费长按事件
        }
        return false;
    }

}
