/*
 * Tests the dialog that names a download before it is queued. startDownload is expected to open
 * it, with the suggested name's base selected and the extension kept apart. Blank names and names
 * containing a slash are refused with toasts, and a name typed without the extension gets it back
 * before a task is queued. Wi-Fi-only mode on a mobile network keeps the queued task waiting
 * instead of fetching. A second test opens the dialog with an intent carrying no download and
 * checks that confirming only closes it.
 */
package com.telretix.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Test
    public void fileNameRules() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().setOnlyWifiDownload(true);
        // With Wi-Fi-only on and the network set to mobile, the confirmed task is queued but does
        // not fetch.
        DownloadManagerTest.setNetwork(ConnectivityManager.TYPE_MOBILE); // the download only waits

        // The first argument becomes pageUrl and the last becomes contentLength, as the checks at
        // the end show.
        DownloadHelper.startDownload("http://page.example/", "http://downloads.example/docs/report.pdf", null, null,
                null, "application/pdf", 2048);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadDialog.class.getName(), intent.getComponent().getClassName());
        DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, intent).setup().get();
        // Runs work posted to the main looper so the suggested text and its selection are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // the name is suggested with its base selected; the extension is kept apart
        assertEquals("report.pdf", dialog.inputEdit.getText().toString());
        assertEquals(0, dialog.inputEdit.getSelectionStart());
        // The selection covers 0..6, the six characters of "report", leaving ".pdf" unselected.
        assertEquals(6, dialog.inputEdit.getSelectionEnd());
        assertEquals(".pdf", dialog.suffix);

        dialog.inputEdit.setText("   ");
        dialog.findViewById(R.id.download_confirm_btn).performClick();
        assertEquals(app.getString(R.string.download_dialog_inputed_empty), ShadowToast.getTextOfLatestToast());
        // A slash is refused with its own toast; neither refusal closes the dialog or queues a
        // task.
        dialog.inputEdit.setText("a/b.pdf");
        dialog.findViewById(R.id.download_confirm_btn).performClick();
        assertEquals(app.getString(R.string.download_dialog_inputed_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertTrue(DownloadManager.getInstance().getDownloadingTasks().isEmpty());

        // a typed name without the extension gets it back
        dialog.inputEdit.setText("my report");
        dialog.findViewById(R.id.download_confirm_btn).performClick();
        assertTrue(dialog.isFinishing());
        // The downloading list held nothing before this confirm, so index 0 is the task it just
        // created.
        DownloadInfo info = DownloadManager.getInstance().getDownloadingTasks().get(0).info;
        assertEquals("my report.pdf", info.fileName);
        // The destination is the download directory joined to the name with no separator added, so
        // the directory string must end in one.
        assertEquals(DownloadManager.getInstance().getDownloadDir() + "my report.pdf", info.destination);
        assertEquals("http://page.example/", info.pageUrl);
        assertEquals(2048, info.contentLength);
    }

    @Test
    public void confirmWithoutADownloadStartsNothing() {
        // Names the dialog but carries no download, so confirming has nothing to queue.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), DownloadDialog.class);
        DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, bare).setup().get();
        dialog.inputEdit.setText("report.pdf");
        dialog.findViewById(R.id.download_confirm_btn).performClick();
        assertTrue(DownloadManager.getInstance().getDownloadingTasks().isEmpty());
        assertTrue(dialog.isFinishing());
    }
}
