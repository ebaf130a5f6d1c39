package com.telretix.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.ModuleManagerActivity;
import com.telretix.browser.download.DownloadInfo;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.update.UpdateChecker2;
import com.telretix.browser.update.UpdateService;
import com.telretix.browser.utils.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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
    public void versionRowFindsTheNewerVersionAndItsDownloadStartsTheUpdateService() {
        Activity host = Robolectric.buildActivity(ModuleManagerActivity.class).setup().get();
        VersionCheckDialog checking = new VersionCheckDialog(host);
        checking.show();
        assertEquals(host.getString(R.string.check_version_ing),
                ((TextView) checking.findViewById(R.id.description)).getText().toString());

        // the stand-in offers 1.1 to this 1.0; after the check the prompt replaces the spinner
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(2000));
        Waits.until("asked", () -> !server.find("update2.php", "ver", "1.0").isEmpty());
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == checking; i++) {
            main.idleFor(Duration.ofMillis(500));
            Waits.until("idle", () -> true);
        }
        assertFalse(checking.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(host.getString(R.string.update_tips),
                ((TextView) prompt.findViewById(R.id.common_dialog_title)).getText().toString());

        prompt.findViewById(R.id.common_dialog_positive).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        DownloadInfo info = (DownloadInfo) service.getSerializableExtra("DownloadInfo");
        assertEquals("http://api.example/update/TelretixBrowser-1.1.apk", info.url);
        assertEquals("TelretixBrowser-1.1.apk", info.fileName);
        assertEquals(SecurityUtil.getFileMd5("stubs/server/data/update/TelretixBrowser-1.1.apk"), info.md5);
    }

    @Test
    public void dataFilesWhoseMd5DiffersAreDownloadedIntoTheFilesFolder() {
        AtomicReference<File> ready = new AtomicReference<>();
        ThreadManager.execute(new UpdateChecker2((name, file) -> ready.set(file)));
        Waits.until("data file", () -> ready.get() != null);
        File file = ready.get();
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shortcut.dat"), file);
        assertEquals(SecurityUtil.getFileMd5("stubs/server/data/dfupdate/shortcut.dat"),
                SecurityUtil.getFileMd5(file.getPath()));
    }

    @Test
    public void feedbackReachesTheServerWithItsContactAndTheAnswerComesBack() {
        AtomicReference<String> answer = new AtomicReference<>();
        ThreadManager.execute(new FeedbackSender("pages & pictures load slowly", "me@example.com", answer::set));
        Waits.until("answer", () -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("{\"res\":\"1\",\"id\":"));
        assertNotNull(server.find("func.php", "type", "feedback",
                "content", "pages & pictures load slowly", "contact", "me@example.com").get(0));
    }

    @Test
    public void feedbackScreenSendsAndClosesOnTheAnswer() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        screen.findViewById(R.id.btn_feedback_send).performClick();
        assertFalse(screen.isFinishing()); // nothing written yet
        ((TextView) screen.findViewById(R.id.et_feedback_content)).setText("the QR scanner is great");
        screen.findViewById(R.id.btn_feedback_send).performClick();
        Waits.until("closed", screen::isFinishing);
        assertFalse(server.find("func.php", "type", "feedback", "content", "the QR scanner is great").isEmpty());
    }
}
