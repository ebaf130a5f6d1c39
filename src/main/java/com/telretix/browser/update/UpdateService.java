/*
 * IntentService that queues an update file with the system DownloadManager and installs it when
 * the download finishes. onHandleIntent reads a serialized DownloadInfo, keeps its file name and
 * md5 in fields, and enqueues a download into a fixed update folder under the public Downloads
 * directory. A completion receiver, registered on the application object when the service is
 * constructed, ignores other downloads, checks status and MD5, and launches the package installer
 * only when they match.
 */
package com.telretix.browser.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.download.DownloadInfo;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;

import java.io.File;

public class UpdateService extends IntentService {
    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueued download; the receiver acts only on this id, so a new request
     * replaces the previous one's id, and also md5 and fileName.
     */
    private long downloadId;

    private DownloadCompleteReceiver completeReceiver;
    private DownloadStatusQuery downloadQuery;

    private String md5;
    private String fileName;

    public UpdateService(String name) {
        super(name);
        // The receiver is registered as soon as the object is constructed, before onCreate, on the
        // application instance rather than the service.
        registerReceivers();
    }

    public UpdateService() {
        this("UpdateService");
    }

    private void registerReceivers() {
        downloadManager = (DownloadManager) JuziApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadQuery = new DownloadStatusQuery(downloadManager);
        completeReceiver = new DownloadCompleteReceiver();
        JuziApp.getInstance().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Intents without a DownloadInfo extra are ignored.
            if (intent.getSerializableExtra("DownloadInfo") == null) {
                return;
            } else {
                try {
                    DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("DownloadInfo");
                    fileName = info.fileName;
                    md5 = info.md5;
                    String url = info.url;
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // This path must match the one the receiver rebuilds: Downloads directory,
                    // then the update subfolder, then fileName.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "VCBrowser/VCBrowser_update/" + fileName);
                    request.setTitle(fileName);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(false);
                    downloadId = downloadManager.enqueue(request);
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
            }
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives -1 when the broadcast carries no id.
            long compledtedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (compledtedId != downloadId) {
                return;
            }
            int status = downloadQuery.getStatus(downloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // check md5
                String downloadApkPath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator)
                        .append("VCBrowser/VCBrowser_update").append(File.separator).append(fileName).toString();

                String fileMd5 = SecurityUtil.getFileMd5(downloadApkPath);

                // Installs only when the computed hash equals the expected one; otherwise the file
                // is left in place and nothing is reported.
                if (TextUtils.equals(fileMd5, md5)) {
                    installApk(context, downloadApkPath);
                }
            }
        }
    }

    public static boolean installApk(Context context, String downloadApkPath) {
        boolean installed = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(downloadApkPath);
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + downloadApkPath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            installed = true;
        }

        return installed;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
