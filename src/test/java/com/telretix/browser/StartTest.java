package com.telretix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts WelcomeActivity with the intent and returns the intent it hands on. */
    public static Intent handOver(Intent launch) {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherOpensTheMainScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = handOver(launch);
        assertNull(next.getStringExtra(BrowserActivity.EXTRA_GOTO));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertTrue(browser.findViewById(R.id.tv_search_box).isShown());
        assertTrue(browser.findViewById(R.id.toolbar_bottom).isShown());
    }

    @Test
    public void webSearchPassesThroughUnchanged() {
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "weather");
        search.setData(Uri.parse("http://ignored.example/"));
        Intent next = handOver(search);
        assertEquals(Intent.ACTION_WEB_SEARCH, next.getAction());
        assertEquals("weather", next.getStringExtra("query"));
        assertFalse(next.hasExtra(BrowserActivity.EXTRA_GOTO));
    }
}
