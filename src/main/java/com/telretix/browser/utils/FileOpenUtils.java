/*
 * Opens a downloaded file in another app. The MIME type comes from the file name through
 * DownloadFileProvider, with any type as the fallback, and the file is handed over as a provider
 * URI with read permission granted. Calls from a context that is not an activity start a new task,
 * and when no app can view the file a toast says so.
 */
package com.telretix.browser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.telretix.browser.R;
import com.telretix.browser.download.DownloadFileProvider;

import java.io.File;

public class FileOpenUtils {

    /** Opens the file in an app that views its type; a toast when there is none. */
    public static void openFile(File file, Context context) {
        String mimeType = DownloadFileProvider.getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(DownloadFileProvider.getUri(file), mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task for the new activity to join, so
            // starting one without this flag fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().show(R.string.download_open_failed);
        }
    }
}
