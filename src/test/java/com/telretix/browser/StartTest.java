package com.telretix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.WelcomeActivity;
import com.telretix.browser.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts WelcomeActivity with the intent and returns the intent it hands on. */
    public static Intent handOver(Intent launch) {
        // setup() runs create, start and resume, so the finishing check below means the welcome
        // screen closes itself during its own start.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(welcome.isFinishing());
        // Takes the first start request queued by the welcome screen; the next line requires that
        // it targets BrowserActivity.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherOpensTheMainScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = handOver(launch);
        // A plain launcher start must not carry a page to go to.
        assertNull(next.getStringExtra(BrowserActivity.EXTRA_GOTO));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertTrue(browser.findViewById(R.id.tv_search_box).isShown());
        assertTrue(browser.findViewById(R.id.toolbar_bottom).isShown());
    }

    @Test
    public void startChecksForUpdatesByItselfUntilTheUserDeclinedTwice() throws Exception {
        StandInServer server = StandInServer.shared();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Dialog last = null;
        // The first two starts each show an update prompt, and the test declines it; the third
        // start must show no new prompt.
        for (int start = 1; start <= 3; start++) {
            // Clearing before each start makes the size check below count only this start's update
            // checks.
            server.clear();
            Robolectric.buildActivity(BrowserActivity.class, handOver(launch)).setup();
            Waits.until("check", () -> !server.find("update.php", "type", "updateCheck").isEmpty());
            Waits.settle(server);
            // Moves the main looper clock on 4 seconds so that delayed work posted by the start
            // runs before the latest dialog is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            // Exactly one check per start, even after the clock jump.
            assertEquals(1, server.find("update.php", "type", "updateCheck").size());
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (start == 3) {
                // No dialog was made on this start, so the latest dialog is still the prompt
                // declined on start 2.
                assertSame(last, prompt);
            } else {
                assertNotSame(last, prompt);
                assertTrue(prompt.isShowing());
                prompt.findViewById(R.id.common_dialog_negative).performClick();
                last = prompt;
            }
        }
    }

    @Test
    public void webSearchPassesThroughUnchanged() {
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "weather");
        // The data URI is unrelated to the query, and the hand-over must neither replace the query
        // with it nor turn it into a goto extra.
        search.setData(Uri.parse("http://ignored.example/"));
        Intent next = handOver(search);
        assertEquals(Intent.ACTION_WEB_SEARCH, next.getAction());
        assertEquals("weather", next.getStringExtra("query"));
        assertFalse(next.hasExtra(BrowserActivity.EXTRA_GOTO));
    }
}
