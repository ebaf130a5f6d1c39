/*
 * Reads one integer column of a single DownloadManager entry chosen by id; here only the entry's
 * status is read.
 */
package com.telretix.browser.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadStatusQuery{
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private static boolean reflectionTried = false;
    private static boolean reflectionFailed = false;
    private static Method setFilterMethod = null;
    private static Method rawQueryMethod = null;

    private DownloadManager downloadManager;

    public DownloadStatusQuery(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }

    public int getStatus(long downloadId){
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns -1 when the query gives no cursor or no row for the id, and closes the cursor in
     * finally even when reading throws.
     */
    private int queryColumn(long downloadId, String column){
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        int ret = -1;
        try{
            cursor = downloadManager.query(query);

            if(cursor != null){
                if(cursor.moveToFirst()){
                    ret = cursor.getInt(cursor.getColumnIndex(column));
                }
            }
        }finally{
            if(cursor != null)
                cursor.close();
        }
        return ret;
    }
}
