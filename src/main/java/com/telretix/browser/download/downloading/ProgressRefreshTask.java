/*
 * Reads the DownloadInfo of the task bound to a DownloadingItem. It writes the percent, the
 * "done/total" size text and the action icon into that row's views, so it has to run on the main
 * thread.
 */
package com.telretix.browser.download.downloading;

import com.telretix.browser.R;
import com.telretix.browser.download.DownloadInfo;
import com.telretix.browser.download.DownloadTask;
import com.telretix.browser.utils.FileSizeUtils;

/** On the main thread: shows a row's progress, "done/total" with the state, and the state icon. */
class ProgressRefreshTask implements Runnable {

    private final DownloadingItem item;

    ProgressRefreshTask(DownloadingItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        DownloadInfo info = item.task.info;
        // The percent is of the known length: 2500 of 10000 bytes gives 25. When the length is 0
        // or less the bar shows 0. The multiply is done in long before the cast.
        item.progressBar.setProgress(info.contentLength > 0 ? (int) (info.currentBytes * 100 / info.contentLength) : 0);
        String text = FileSizeUtils.formatSize(info.currentBytes) + "/" + FileSizeUtils.formatSize(info.contentLength);
        int icon;
        // Paused rows get the start icon, waiting and running rows the pause icon, and failed rows
        // the failed icon. Only these three states add a status word after the sizes.
        switch (info.status) {
            case DownloadTask.STATUS_PAUSED:
                icon = R.drawable.download_action_start;
                text += "  " + item.getContext().getString(R.string.download_status_paused);
                break;
            case DownloadTask.STATUS_WAITING:
                icon = R.drawable.download_action_pause;
                text += "  " + item.getContext().getString(R.string.download_status_waiting);
                break;
            case DownloadTask.STATUS_FAILED:
                icon = R.drawable.download_action_failed;
                text += "  " + item.getContext().getString(R.string.download_status_failed);
                break;
            // Running, finished and new (0) tasks land here: they get the pause icon and no status
            // word.
            default:
                icon = R.drawable.download_action_pause;
                break;
        }
        item.sizeView.setText(text);
        item.actionIcon.setImageResource(icon);
    }
}
