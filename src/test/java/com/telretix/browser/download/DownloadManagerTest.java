/*
 * Runs real downloads from the shared server's /files paths and checks the manager's task lists,
 * the file on disk, and the row stored in download.db. setUp puts the emulated network on Wi-Fi
 * and takes the singleton manager. The helpers start a download by number, wait until it joins the
 * downloaded list, compare the file with DownloadEndpoint.content(n), and read the stored status
 * and byte count. Tests cover a whole download, pausing and resuming into the same file, deletion
 * with and without the file, and the settings switch that holds downloads on mobile data.
 */
package com.telretix.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.download.downloaded.DownloadedView;
import com.telretix.browser.download.downloading.DownloadingItem;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.stub.DownloadEndpoint;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.view.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Kept so a test can ask which paths were requested.
     */
    private static StandInServer server;
    private Context context;
    private DownloadManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        manager = DownloadManager.getInstance();
    }

    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0; DownloadDialogTest
        // reuses this.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Starts /files/n.bin and returns its task. */
    private DownloadTask start(int n) {
        DownloadInfo info = new DownloadInfo();
        // n is also the file's size in bytes, as the length checks show: /files/4000.bin yields
        // 4000 bytes.
        info.url = "http://downloads.example/files/" + n + ".bin";
        info.fileName = n + ".bin";
        info.destination = manager.getDownloadDir() + info.fileName;
        manager.startDownload(info);
        // Takes the first downloading task as the new one, so no other task may be ahead of it.
        return manager.getDownloadingTasks().get(0);
    }

    private DownloadTask download(int n) {
        DownloadTask task = start(n);
        Waits.until("downloaded", () -> manager.getDownloadedTasks().contains(task));
        return task;
    }

    private void assertFileIs(int n, DownloadTask task) throws Exception {
        assertArrayEquals(DownloadEndpoint.content(n).getBytes(StandardCharsets.US_ASCII),
                Files.readAllBytes(new File(task.info.destination).toPath()));
    }

    /** The stored row's status and bytes done, or null when there is no row. */
    private String row(DownloadTask task) {
        // Opened read-only and closed in finally; the cursor is closed by the try-with-resources.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("download.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT status, currentBytes FROM " + DownloadManager.TABLE + " WHERE id = ?",
                new String[]{String.valueOf(task.id)})) {
            // Yields "status:bytes", for example "5:100000" for a finished 100000-byte file and
            // "2:n" for one paused at n bytes.
            return c.moveToFirst() ? c.getInt(0) + ":" + c.getLong(1) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void downloadEndsAsFinishedTaskWithItsFile() throws Exception {
        DownloadTask task = download(100000);
        assertEquals(DownloadTask.STATUS_FINISHED, task.info.status);
        assertEquals(100000, task.info.contentLength);
        assertTrue(task.info.finishDate > 0);
        assertFalse(manager.getDownloadingTasks().contains(task));
        assertFileIs(100000, task);
        assertEquals("5:100000", row(task));
    }

    @Test
    public void pauseStopsAndStartGoesOnToTheWholeFile() throws Exception {
        ConfigManager.getInstance().setOnlyWifiDownload(true);
        // Wi-Fi-only on mobile keeps the task waiting, so the item view below is attached before
        // any progress can be reported.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final DownloadTask task = start(300000);
        final AtomicBoolean paused = new AtomicBoolean();
        // the row hears the first progress and pauses there
        task.setItemView(new DownloadingItem(context) {
            @Override
            public void refreshProgress() {
                if (task.info.currentBytes > 0 && !paused.getAndSet(true)) {
                    task.pause();
                }
            }
        });
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Back on Wi-Fi, applying the network rule lets the waiting task run.
        manager.applyNetworkRule();
        Waits.until("paused", paused::get);

        assertEquals(DownloadTask.STATUS_PAUSED, task.info.status);
        long done = task.info.currentBytes;
        assertTrue(done > 0 && done < 300000);
        // The file on disk and the stored row both hold exactly the bytes done, which is where a
        // resume continues from.
        assertEquals(done, new File(task.info.destination).length());
        assertEquals("2:" + done, row(task));

        task.start();
        Waits.until("downloaded", () -> manager.getDownloadedTasks().contains(task));
        // Matching the whole expected content shows that the resumed bytes were added after the
        // paused ones.
        assertFileIs(300000, task);
        assertEquals("5:300000", row(task));
    }

    @Test
    public void deleteRemovesTheTaskWithOrWithoutItsFile() {
        DownloadTask kept = download(1000);
        DownloadTask gone = download(2000);
        DownloadedView view = new DownloadedView(context);

        kept.checked = true;
        // false removes the checked task and its row but leaves the file on disk.
        view.removeCompletedChecked(false);
        assertFalse(manager.getDownloadedTasks().contains(kept));
        assertTrue(manager.getDownloadedTasks().contains(gone));
        assertTrue(new File(kept.info.destination).exists());
        assertEquals(null, row(kept));

        gone.checked = true;
        // true removes the file as well.
        view.removeCompletedChecked(true);
        assertTrue(manager.getDownloadedTasks().isEmpty());
        assertFalse(new File(gone.info.destination).exists());
        assertEquals(null, row(gone));
    }

    @Test
    public void settingsWifiOnlySwitchHoldsDownloadsOnMobileDataUntilTurnedOff() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton onlyWifi = settings.findViewById(R.id.sb_wifi_download);
        assertTrue(onlyWifi.isShown());
        // The switch is expected to be visible and on.
        assertTrue(onlyWifi.isChecked());
        DownloadTask task = start(4000);
        assertEquals(DownloadTask.STATUS_WAITING, task.info.status);
        // The task waits, and the server has received no request for its path.
        assertTrue(server.find("/files/4000.bin").isEmpty());

        // Turning the switch off is expected to let the waiting task start without any further
        // call.
        onlyWifi.performClick();
        assertFalse(ConfigManager.getInstance().isOnlyWifiDownload());
        Waits.until("downloaded", () -> manager.getDownloadedTasks().contains(task));
        assertEquals(4000, new File(task.info.destination).length());
    }
}
