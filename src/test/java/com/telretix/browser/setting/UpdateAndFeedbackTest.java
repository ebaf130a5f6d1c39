package com.telretix.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.StartTest;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.update.UpdateHandler;
import com.telretix.browser.update.UpdateInfo;
import com.telretix.browser.update.UpdateService;
import com.telretix.browser.utils.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndFeedbackTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void versionRowDownloadsTheNewerVersionAndOffersItsInstall() throws Exception {
        // setup() runs create, start and resume, so the view tree exists before findViewById and
        // the click.
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        host.findViewById(R.id.line_version).performClick();
        // Kept as a reference so the wait below can tell when a different dialog has become the
        // latest one.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.check_version_ing),
                ((TextView) checking.findViewById(R.id.description)).getText().toString());

        // the stand-in offers 1.1 to this 1.0; after the check the prompt replaces the spinner
        Waits.until("prompt", () -> ShadowDialog.getLatestDialog() != checking);
        // Checks that the spinner was dismissed, not merely covered by the prompt.
        assertFalse(checking.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(host.getString(R.string.update_tips),
                ((TextView) prompt.findViewById(R.id.common_dialog_title)).getText().toString());

        prompt.findViewById(R.id.common_dialog_positive).performClick();
        // Robolectric records started services instead of running them, so the test takes the
        // intent and builds the service itself below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

        // the system's DownloadManager is the host's: it fetches the request, stores it and says so
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        ShadowDownloadManager system = shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE));
        Waits.until("enqueued", () -> system.getRequestCount() == 1);
        // The shadow DownloadManager only records requests and fetches nothing, so the test plays
        // the system: it reads the request's URL and writes the body to its destination.
        ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(0));
        File apk = new File(request.getDestination().getPath());
        // Files.copy needs the destination's folder to exist.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        assertFalse(server.find("/update/TelretixBrowser-1.1.apk").isEmpty());
        // The status must be set before the broadcast, because the app's completion handling runs
        // when the broadcast is delivered during the idle below.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the queued broadcast delivery, which is what starts the install activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must be handed the file in the app's update directory, named after the
        // last part of the download URL.
        assertEquals(new File(JuziApp.getInstance().getUpdateDirPath(), "TelretixBrowser-1.1.apk").getPath(),
                install.getData().getPath());
    }

    @Test
    public void aForcedUpdateCannotBeDeclined() {
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UpdateInfo forced = new UpdateInfo();
        forced.version = "1.1";
        forced.description = "needed";
        forced.url = "http://api.example/update/TelretixBrowser-1.1.apk";
        UpdateHandler handler = new UpdateHandler(host);
        // Message 3 carrying the UpdateInfo is posted straight to the handler, so no server check
        // is involved.
        handler.sendMessage(handler.obtainMessage(3, forced));
        // Advances the paused main looper's clock by 3 s, so the message and any posts delayed
        // within that window run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.common_dialog_negative).performClick();
        // ShadowProcess records the kill instead of ending the JVM, so the test can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aStartFetchesTheChangedDataFilesAndHandsEachToItsReader() throws Exception {
        // a fresh install: the shipped tiles, and nothing asked yet
        Field logos = LogoManager.class.getDeclaredField("instance");
        // The singleton is reset through reflection so that this start loads the shipped tiles
        // rather than a LogoManager left by an earlier test; the first argument of set is null
        // because the field is static.
        logos.setAccessible(true);
        logos.set(null, null);
        // Cleared so that the finds below only see this start's requests.
        server.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Robolectric.buildActivity(BrowserActivity.class, StartTest.handOver(launch)).setup();
        // the welcome list's picture is fetched; the logo data replaces its tile on the home page
        Waits.until("welcome picture", () -> !server.find("/img/welcome_1.png").isEmpty());
        Waits.until("replaced tile", () -> LogoManager.getInstance().getLogoIds().contains(21008L));
        String shortcut = SecurityUtil.getFileMd5("stubs/server/data/dfupdate/shortcut.dat");
        // The stored copy counts as fetched only once its MD5 equals that of the server's data
        // file, not as soon as the file exists.
        Waits.until("shortcut.dat", () -> shortcut.equals(SecurityUtil.getFileMd5(new File(files, "shortcut.dat").getPath())));

        // the next start finds every file unchanged and downloads none
        Waits.settle(server);
        server.clear();
        Robolectric.buildActivity(BrowserActivity.class, StartTest.handOver(launch)).setup();
        // The second start still asks func.php for the dfupdate list; waiting for that request,
        // then settling, gives any download it would trigger time to arrive before the check.
        Waits.until("list", () -> !server.find("func.php", "type", "dfupdate").isEmpty());
        Waits.settle(server);
        assertTrue(server.received().stream().noneMatch(r -> r.uri.getPath().startsWith("/dfupdate/")));
    }

    @Test
    public void feedbackReachesTheServerWithItsContactAndTheAnswerComesBack() {
        // The callback runs on a ThreadManager worker, so the answer crosses threads through an
        // AtomicReference.
        AtomicReference<String> answer = new AtomicReference<>();
        ThreadManager.execute(new FeedbackSender("pages & pictures load slowly", "me@example.com", answer::set));
        Waits.until("answer", () -> answer.get() != null);
        // The answer is used as the failure message, so a wrong reply shows up in the test output.
        assertTrue(answer.get(), answer.get().startsWith("{\"res\":\"1\",\"id\":"));
        // The content holds an '&', so the match only succeeds if the sender encoded it and the
        // server parsed it back as one value.
        assertNotNull(server.find("func.php", "type", "feedback",
                "content", "pages & pictures load slowly", "contact", "me@example.com").get(0));
    }

    @Test
    public void feedbackScreenSendsAndClosesOnTheAnswer() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        screen.findViewById(R.id.btn_feedback_send).performClick();
        // An empty content field keeps the screen open, and nothing is expected to be sent.
        assertFalse(screen.isFinishing()); // nothing written yet
        ((TextView) screen.findViewById(R.id.et_feedback_content)).setText("the QR scanner is great");
        screen.findViewById(R.id.btn_feedback_send).performClick();
        // The screen finishes only after the server's answer arrives, so the wait covers the full
        // round trip.
        Waits.until("closed", screen::isFinishing);
        assertFalse(server.find("func.php", "type", "feedback", "content", "the QR scanner is great").isEmpty());
    }
}
