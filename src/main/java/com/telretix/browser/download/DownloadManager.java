package com.telretix.browser.download;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.downloadfolder.SettingDownloadPath;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The browser's downloads: the running and the finished tasks, kept in the table of
 * DBDownloadInfo. While "Wi-Fi only" is on, downloads wait for Wi-Fi (status 4) and go on when
 * it comes back or the setting is turned off. The lists are changed on the main thread only.
 */
public class DownloadManager {

    /** Sent by the settings screens when "Wi-Fi only" changes. */
    static final String ACTION_ONLY_WIFI = "com.telretix.browser.ACTION_DOWNLOAD_ONLY_WIFI";
    /** DBDownloadInfo's @Table; its columns are named as its fields. */
    static final String TABLE = "table_download_info";

    private static final Pattern INVALID_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    private static DownloadManager instance;

    private final Context context;
    private final SQLiteDatabase db;
    private final ArrayList<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
    private final ArrayList<DownloadTask> downloadedTasks = new ArrayList<DownloadTask>();
    private Runnable listChangedListener;

    /** The first call loads the stored downloads. */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(JuziApp.getAppContext());
            instance.load();
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        db = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                        + " pageUrl TEXT, cookies TEXT, userAgent TEXT, contentDisposition TEXT, mimetype TEXT,"
                        + " contentLength INTEGER, fileName TEXT, destination TEXT, status INTEGER,"
                        + " currentBytes INTEGER, createDate INTEGER, finishDate INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_ONLY_WIFI);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyNetworkRule();
            }
        }, filter);
    }

    /** Newest first; the downloads that were running when the app stopped go on. */
    private void load() {
        Cursor c = db.query(TABLE, null, null, null, null, null, "createDate DESC, id DESC");
        try {
            while (c.moveToNext()) {
                DBDownloadInfo row = readRow(c);
                DownloadTask task = new DownloadTask(row.getId(), row.transfer2Info());
                (row.getStatus() == DownloadTask.STATUS_FINISHED ? downloadedTasks : downloadingTasks).add(task);
            }
        } finally {
            c.close();
        }
        for (DownloadTask task : downloadingTasks) {
            if (task.info.status == DownloadTask.STATUS_RUNNING || task.info.status == DownloadTask.STATUS_WAITING) {
                task.start();
            }
        }
    }

    public ArrayList<DownloadTask> getDownloadingTasks() {
        return downloadingTasks;
    }

    public ArrayList<DownloadTask> getDownloadedTasks() {
        return downloadedTasks;
    }

    /** Stores the download and starts it (or leaves it waiting for Wi-Fi). */
    public void startDownload(DownloadInfo info) {
        if (info.createDate == 0) {
            info.createDate = System.currentTimeMillis();
        }
        info.status = 0;
        info.currentBytes = 0;
        DownloadTask task = new DownloadTask(db.insert(TABLE, null, toValues(info)), info);
        downloadingTasks.add(0, task);
        notifyListChanged();
        task.start();
    }

    /** Forgets the task and its row; the task may already be out of the lists. */
    public void removeTask(DownloadTask task) {
        downloadingTasks.remove(task);
        downloadedTasks.remove(task);
        db.delete(TABLE, "id = ?", new String[]{String.valueOf(task.id)});
    }

    /** A name the file system would refuse or read as a path. */
    public boolean isInvalidFileName(String name) {
        return INVALID_NAME_CHARS.matcher(name).find() || name.trim().equals(".") || name.trim().equals("..");
    }

    /** The folder chosen in SettingDownloadPath, else the app's download folder; ends with a separator. */
    public String getDownloadDir() {
        String dir = ConfigWrapper.getString(SettingDownloadPath.KEY_DOWNLOAD_PATH, null);
        if (TextUtils.isEmpty(dir)) {
            File files = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir = (files != null ? files : new File(context.getFilesDir(), "download")).getPath();
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /** Heard on the main thread when a task joins or moves between the lists; null for none. */
    public void setOnListChangedListener(Runnable listener) {
        listChangedListener = listener;
    }

    /** Downloads may use the network now: Wi-Fi, or "Wi-Fi only" is off. */
    boolean mayDownload() {
        return !ConfigManager.getInstance().isOnlyWifiDownload() || NetworkUtils.isWifi();
    }

    /** Waiting downloads go on when allowed; running ones wait when not. */
    void applyNetworkRule() {
        boolean allowed = mayDownload();
        for (DownloadTask task : downloadingTasks) {
            if (allowed && task.info.status == DownloadTask.STATUS_WAITING) {
                task.start();
            } else if (!allowed && task.info.status == DownloadTask.STATUS_RUNNING) {
                task.stop(DownloadTask.STATUS_WAITING);
            }
        }
    }

    /** Writes the task's row; any thread. */
    void update(DownloadTask task) {
        db.update(TABLE, toValues(task.info), "id = ?", new String[]{String.valueOf(task.id)});
    }

    /** From the task's thread: the task moves to the finished list on the main thread. */
    void onFinished(final DownloadTask task) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (downloadingTasks.remove(task)) {
                    downloadedTasks.add(0, task);
                    notifyListChanged();
                }
            }
        });
    }

    private void notifyListChanged() {
        if (listChangedListener != null) {
            listChangedListener.run();
        }
    }

    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("pageUrl", info.pageUrl);
        values.put("cookies", info.cookies);
        values.put("userAgent", info.userAgent);
        values.put("contentDisposition", info.contentDisposition);
        values.put("mimetype", info.mimetype);
        values.put("contentLength", info.contentLength);
        values.put("fileName", info.fileName);
        values.put("destination", info.destination);
        values.put("status", info.status);
        values.put("currentBytes", info.currentBytes);
        values.put("createDate", info.createDate);
        values.put("finishDate", info.finishDate);
        return values;
    }

    private static DBDownloadInfo readRow(Cursor c) {
        DBDownloadInfo row = new DBDownloadInfo();
        row.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        row.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        row.setPageUrl(c.getString(c.getColumnIndexOrThrow("pageUrl")));
        row.cookies = c.getString(c.getColumnIndexOrThrow("cookies"));
        row.setUserAgent(c.getString(c.getColumnIndexOrThrow("userAgent")));
        row.setContentDisposition(c.getString(c.getColumnIndexOrThrow("contentDisposition")));
        row.setMimetype(c.getString(c.getColumnIndexOrThrow("mimetype")));
        row.setContentLength(c.getLong(c.getColumnIndexOrThrow("contentLength")));
        row.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
        row.setDestination(c.getString(c.getColumnIndexOrThrow("destination")));
        row.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        row.setCurrentBytes(c.getLong(c.getColumnIndexOrThrow("currentBytes")));
        row.setCreateDate(c.getLong(c.getColumnIndexOrThrow("createDate")));
        row.setFinishDate(c.getLong(c.getColumnIndexOrThrow("finishDate")));
        return row;
    }
}
