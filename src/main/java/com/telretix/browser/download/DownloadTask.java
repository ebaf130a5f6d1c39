package com.telretix.browser.download;

import android.text.TextUtils;

import com.telretix.browser.download.downloading.DownloadingItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: an HTTP GET into info.destination on its own thread. A resume asks for the rest
 * with a Range header and starts over when the server sends the whole file again. Progress and
 * status changes go to the bound list row and, now and then, to the database.
 */
public class DownloadTask {

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_WAITING = 4;
    public static final int STATUS_FINISHED = 5;

    /** Progress reaches the row and the database at most this often. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    public final DownloadInfo info;
    /** Checked in the lists' selection mode. */
    public boolean checked;
    /** The database row. */
    long id;

    private volatile DownloadingItem itemView;
    /** The thread now downloading; any other thread of this task stops at its next read. */
    private volatile Thread worker;
    /** The thread started last, which a new one waits for before it touches the file. */
    private Thread lastWorker;
    private volatile HttpURLConnection connection;

    DownloadTask(long id, DownloadInfo info) {
        this.id = id;
        this.info = info;
    }

    /** Runs the download now, or leaves it waiting while the Wi-Fi-only rule holds it back. */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        if (!DownloadManager.getInstance().mayDownload()) {
            setStatus(STATUS_WAITING);
            return;
        }
        setStatus(STATUS_RUNNING);
        final Thread before = lastWorker;
        worker = lastWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (before != null) {
                    try {
                        before.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (isCurrent()) {
                    download();
                }
            }
        }, "download-" + id);
        worker.start();
    }

    public synchronized void pause() {
        stop(STATUS_PAUSED);
    }

    /** Stops the download; with deleteFile its file goes too. The caller removes the task. */
    public synchronized void delete(boolean deleteFile) {
        stopWorker();
        if (deleteFile && !TextUtils.isEmpty(info.destination)) {
            new File(info.destination).delete();
        }
    }

    /** The row that shows this task; it hears of progress and status changes. */
    public void setItemView(DownloadingItem itemView) {
        this.itemView = itemView;
    }

    /** Stops a running download and gives it the new status. */
    synchronized void stop(int status) {
        stopWorker();
        setStatus(status);
    }

    private void stopWorker() {
        worker = null;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private boolean isCurrent() {
        return worker == Thread.currentThread();
    }

    private void setStatus(int status) {
        info.status = status;
        DownloadManager.getInstance().update(this);
        notifyItem();
    }

    private void notifyItem() {
        DownloadingItem item = itemView;
        if (item != null) {
            item.refreshProgress();
        }
    }

    private void download() {
        File file = new File(info.destination);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            long done = Math.min(out.length(), info.currentBytes);
            HttpURLConnection c = (HttpURLConnection) new URL(info.url).openConnection();
            synchronized (this) {
                if (!isCurrent()) {
                    return;
                }
                connection = c;
            }
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (!TextUtils.isEmpty(info.userAgent)) {
                c.setRequestProperty("User-Agent", info.userAgent);
            }
            if (!TextUtils.isEmpty(info.cookies)) {
                c.setRequestProperty("Cookie", info.cookies);
            }
            if (!TextUtils.isEmpty(info.pageUrl)) {
                c.setRequestProperty("Referer", info.pageUrl);
            }
            if (done > 0) {
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0; // the whole file again
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = c.getContentLengthLong();
            if (length >= 0) {
                info.contentLength = done + length;
            }
            out.setLength(done);
            out.seek(done);
            info.currentBytes = done;
            long lastNotify = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = c.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (!isCurrent()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.currentBytes += n;
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= PROGRESS_INTERVAL_MS) {
                        lastNotify = now;
                        DownloadManager.getInstance().update(this);
                        notifyItem();
                    }
                }
            }
            if (info.contentLength > 0 && info.currentBytes != info.contentLength) {
                throw new IOException("stream ended at " + info.currentBytes + " of " + info.contentLength);
            }
            synchronized (this) {
                if (!isCurrent()) {
                    return;
                }
                worker = null;
                info.contentLength = info.currentBytes;
                info.finishDate = System.currentTimeMillis();
                setStatus(STATUS_FINISHED);
            }
            DownloadManager.getInstance().onFinished(this);
        } catch (IOException e) {
            synchronized (this) {
                if (isCurrent()) {
                    worker = null;
                    setStatus(STATUS_FAILED);
                }
            }
        }
    }
}
