/*
 * Turns update-check results, delivered as Message.what codes, into UI. Codes 1 and 3 carry an
 * UpdateInfo in obj and show a normal or forced update dialog after 3 seconds. Codes 0 and 2 pass
 * a status to the DialogController after 2 seconds and dismiss it after 4. The prompt offers to
 * install a package already in the update directory when its MD5 matches, and otherwise offers to
 * download it through UpdateService. updateInfo is set from the message and read later by delayed
 * tasks and click listeners, so a newer message changes what a pending prompt shows.
 */
package com.telretix.browser.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.download.DownloadInfo;
import com.telretix.browser.listener.DialogController;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.SecurityUtil;

import java.io.File;

public class UpdateHandler extends Handler {
    private Context context;
    /**
     * Null when built with the one-argument constructor; every use is null-checked.
     */
    private DialogController dialogCallback;
    private UpdateInfo updateInfo;

    public UpdateHandler(Context context, DialogController callback) {
        this.context = context;
        this.dialogCallback = callback;
    }

    public UpdateHandler(Context context) {
        this(context, null);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than 0 to 3 are ignored. Codes 1 and 3 cast obj to UpdateInfo.
        switch (msg.what) {
            case 1:
                updateInfo = (UpdateInfo) msg.obj;
                showUpdateDialog(false);
                break;
            case 0:
                showCheckFailedThenDismiss();
                break;
            case 3://强制更新
                updateInfo = (UpdateInfo) msg.obj;
                showUpdateDialog(true);
                break;
            case 2:
                showLatestVersionThenDismiss();
                break;
        }
    }

    private void showCheckFailedThenDismiss() {
        // 2秒后更新检查信息
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogCallback != null) {
                    dialogCallback.onCheckFailed();
                }
            }
        }, 2000);
        // 再等两秒后取消对话框
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogCallback != null) {
                    dialogCallback.dismiss();
                }
            }
        }, 4000);
    }

    private void showUpdateDialog(final boolean forced) {
        // 3秒后关闭对话框并展示更新提示
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogCallback != null) {
                    dialogCallback.dismiss();
                }
                showUpdatePrompt(forced);//展示更新对话框
            }
        }, 3000);
    }

    /**
     * 检查更新后提示
     *
     * @param forced 是否强制更新
     */
    private void showUpdatePrompt(boolean forced) {
        // Does nothing without a context, update info or package URL.
        if (context == null || updateInfo == null || updateInfo.url == null) {
            return;
        }
        // Forced prompts always show; others show only when isHome is null or its test passes.
        if (forced || updateInfo.isHome == null || updateInfo.isHome.test()) {
            // lastIndexOf keeps the leading slash, so ".../app-2.1.apk" gives "/app-2.1.apk",
            // which is appended directly to the update dir path.
            String fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/"));
            File file = new File(JuziApp.getInstance().getUpdateDirPath() + fileName);
            if (file.exists()) {
                String fileMd5 = SecurityUtil.getFileMd5(file.getAbsolutePath());
                // TextUtils.equals accepts nulls; any mismatch, including a null file MD5, deletes
                // the file and offers a fresh download.
                if (TextUtils.equals(fileMd5, updateInfo.md5)) {
                    showInstallPrompt(forced);
                } else { // 删除本地残留安装包
                    FileUtils.deleteFile(file);
                    showDownloadPrompt(forced);
                }
            } else {
                showDownloadPrompt(forced);
            }
        }
    }

    /**
     * @param forced 是否强制更新
     */
    private void showDownloadPrompt(final boolean forced) {
        final ConfirmDialog dialog = new ConfirmDialog(context,
                context.getString(R.string.update_tips), updateInfo.description);
        // Button labels differ between automatic and manual checks.
        dialog.setCancelButton(updateInfo.isAutoCheck ?
                        context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In a forced update, cancelling exits the app instead of carrying on with
                        // the current version.
                        if (forced) {
                            DeviceUtils.exitApp();
                        }
                        dialog.dismiss();
                        // For automatic checks, each cancel raises a per-version counter in
                        // ConfigManager, for example from 2 to 3.
                        if (updateInfo.isAutoCheck) {
                            // 取消时更改版本更新计数
                            int count = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                            ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, count + 1);
                        }
                    }
                });
        dialog.setOkButton(updateInfo.isAutoCheck ?
                        context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startDownloadService();
                    }
                });
        // Only forced dialogs are made non-cancelable.
        if (forced) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Same dialog as the download prompt, except that OK installs the package showUpdatePrompt has
     * just verified.
     */
    private void showInstallPrompt(final boolean forced) {
        final ConfirmDialog dialog = new ConfirmDialog(context,
                context.getString(R.string.update_tips), updateInfo.description);
        dialog.setCancelButton(updateInfo.isAutoCheck ?
                        context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forced) {
                            DeviceUtils.exitApp();
                        }
                        dialog.dismiss();
                        if (updateInfo.isAutoCheck) {
                            // 取消时更改版本更新计数
                            int count = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                            ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, count + 1);
                        }
                    }
                });
        dialog.setOkButton(updateInfo.isAutoCheck ?
                        context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Rebuilds the same path showUpdatePrompt checked, leading slash included.
                        String fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/"));
                        String apkPath = JuziApp.getInstance().getUpdateDirPath() + fileName;
                        UpdateService.installApk(context, apkPath);
                    }
                });
        if (forced) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Passes the URL, bare file name and MD5 to UpdateService in a DownloadInfo extra named
     * "DownloadInfo".
     */
    private void startDownloadService() {
        Intent intent = new Intent(context, UpdateService.class);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = updateInfo.url;
        // The +1 drops the slash, so ".../app-2.1.apk" gives "app-2.1.apk".
        downloadInfo.fileName = updateInfo.url.substring(updateInfo.url.lastIndexOf("/") + 1);
        downloadInfo.md5 = updateInfo.md5;

        intent.putExtra("DownloadInfo", downloadInfo);
        // The service is started from the application object, not from the handler's context.
        JuziApp.getInstance().startService(intent);
    }

    private void showLatestVersionThenDismiss() {
        // 2秒后更新检查信息
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogCallback != null) {
                    dialogCallback.onLatestVersion();
                }
            }
        }, 2000);
        // 再等两秒后取消对话框
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogCallback != null) {
                    dialogCallback.dismiss();
                }
            }
        }, 4000);
    }

}
