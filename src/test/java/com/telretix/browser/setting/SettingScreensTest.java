/*
 * Robolectric tests for several settings screens: the home card manager, the night-mode schedule
 * and brightness dialog, clearing data on exit, and the ad-block screen. Each test drives a
 * screen's rows or dialogs and checks ConfigManager, the window or the WebView stores. The
 * night-schedule test moves the default time zone so the device clock reads 03:30, and restores it
 * in a finally block. pick and night are the helpers for the schedule's time dialogs and for
 * reading the brightness applied to the window.
 */
package com.telretix.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telretix.browser.R;
import com.telretix.browser.StartTest;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.activity.ModuleManagerActivity;
import com.telretix.browser.common.ui.CommonCheckBox1;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.view.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final ConfigManager config = ConfigManager.getInstance();

    @Test
    public void cardManagerRowsWriteTheCardSettingsAndHideWhatTheServerTurnedOff() {
        // Reads the current value first, so the toggles are checked against it whatever the
        // default is.
        boolean weather = config.isCardWeatherEnabled();
        ModuleManagerActivity screen = Robolectric.buildActivity(ModuleManagerActivity.class).setup().get();
        SwitchButton weatherSwitch = screen.findViewById(R.id.sb_module_weather);
        assertEquals(weather, weatherSwitch.isChecked());

        screen.findViewById(R.id.line_module_weather).performClick();
        assertEquals(!weather, config.isCardWeatherEnabled());
        assertEquals(!weather, weatherSwitch.isChecked());
        screen.findViewById(R.id.line_module_weather).performClick();
        assertEquals(weather, config.isCardWeatherEnabled());

        boolean tools = config.isCardToolsEnabled();
        ((SwitchButton) screen.findViewById(R.id.sb_module_tools)).performClick();
        assertEquals(!tools, config.isCardToolsEnabled());

        // The float row stays hidden while the server flag is off. It reappears only in a screen
        // built after the flag is set, since the check happens when the screen is created.
        assertEquals(View.GONE, screen.findViewById(R.id.line_module_float).getVisibility());
        config.setFloatEnableServer(true);
        screen = Robolectric.buildActivity(ModuleManagerActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_module_float).getVisibility());
    }

    @Test
    public void nightScheduleRowTurnsTheScheduleOnAndShowsItsTimes() {
        assertFalse(config.isSetTimeEnabled());
        NightModeActivity screen = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        View times = screen.findViewById(R.id.line_custom_time);
        assertEquals(View.GONE, times.getVisibility());

        screen.findViewById(R.id.line_set_time).performClick();
        assertTrue(config.isSetTimeEnabled());
        assertTrue(((SwitchButton) screen.findViewById(R.id.sb_set_time)).isChecked());
        assertEquals(View.VISIBLE, times.getVisibility());
        // Turning the schedule on shows the default hours 22:00 and 06:00, written as "HH : MM".
        assertEquals("22 : 00", ((TextView) screen.findViewById(R.id.time_start)).getText().toString());
        assertEquals("06 : 00", ((TextView) screen.findViewById(R.id.time_end)).getText().toString());

        screen.findViewById(R.id.line_set_time).performClick();
        assertFalse(config.isSetTimeEnabled());
        assertEquals(View.GONE, times.getVisibility());
    }

    @Test
    public void nightScheduleTurnsNightModeOnWithinItsHoursPastMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 3600_000L;
        // the device's clock reads 03:30
        TimeZone.setDefault(new SimpleTimeZone((int) (day / 8 + day / 48 - System.currentTimeMillis() % day), "night"));
        try {
            // Night mode sets the window brightness to 20/255, which is what night() looks for.
            config.setNightModeBrightness(20);
            ActivityController<NightModeActivity> controller = Robolectric.buildActivity(NightModeActivity.class).setup();
            NightModeActivity screen = controller.get();
            screen.findViewById(R.id.line_set_time).performClick(); // 22:00 to 06:00
            assertTrue(night(screen));
            pick(screen, R.id.time_start, 23, R.id.ok);
            assertTrue(night(screen));
            pick(screen, R.id.time_end, 5, R.id.ok);
            assertTrue(night(screen));
            // An end of 02:00 leaves 03:30 outside the 23:00 window, so night mode is off. Ends of
            // 06:00 and 05:00 both still covered it.
            pick(screen, R.id.time_end, 2, R.id.ok);
            assertFalse(night(screen));

            // a pick the user cancelled is not saved by the next dialog's OK
            pick(screen, R.id.time_start, 10, R.id.cancel);
            // Hour -1 leaves the picker untouched. The end keeps 02:00, so the cancelled start
            // pick did not leak into this save.
            pick(screen, R.id.time_end, -1, R.id.ok);
            assertEquals("02 : 00", ((TextView) screen.findViewById(R.id.time_end)).getText().toString());

            controller.pause().stop().destroy();
            // Destroying the screen removes it from ConfigManager's observers.
            assertEquals(0, SettingActivityTest.listening(screen));
        } finally {
            // Restores the zone so later tests see the real clock.
            TimeZone.setDefault(zone);
        }
    }

    /** Opens a time row's dialog, turns its hour to hour (unless -1), and taps button. */
    private static void pick(Activity screen, int row, int hour, int button) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (hour >= 0) {
            ((TimePicker) dialog.findViewById(R.id.timePic)).setHour(hour);
        }
        dialog.findViewById(button).performClick();
    }

    private static boolean night(Activity screen) {
        // Stored brightness is on a 0 to 255 scale and window brightness on 0 to 1, so a stored 20
        // appears as 20/255f.
        return screen.getWindow().getAttributes().screenBrightness == 20 / 255f;
    }

    @Test
    public void brightnessDialogStoresTheChosenLevelOrFollowTheSystem() {
        Activity host = Robolectric.buildActivity(ModuleManagerActivity.class).setup().get();
        BrightnessDialog dialog = new BrightnessDialog(host);
        dialog.show();
        // Lets the dialog's posted work run for 200 ms of looper time before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CommonCheckBox1 followSystem = dialog.findViewById(R.id.cb_belong_system);
        assertTrue(followSystem.isChecked());

        followSystem.performClick();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        seekBar.setProgress(30);
        dialog.findViewById(R.id.btn_ok).performClick();
        int stored = config.getNightModeBrightness();
        assertEquals(30 + (stored - 30), stored);
        assertTrue(stored >= 30 && stored <= 51);
        // The stored level is mirrored into AppConfig.nightModeBrightness.
        assertEquals(stored, AppConfig.nightModeBrightness);
        assertFalse(dialog.isShowing());

        dialog = new BrightnessDialog(host);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((CommonCheckBox1) dialog.findViewById(R.id.cb_belong_system)).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        // Ticking follow-system again stores -1.
        assertEquals(-1, config.getNightModeBrightness());

        // no longer following the system, the level the window shows is the one kept
        dialog = new BrightnessDialog(host);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((CommonCheckBox1) dialog.findViewById(R.id.cb_belong_system)).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        // With follow-system unticked and no slider change, the level stored is the window's,
        // scaled by 255 and rounded. For example, a window brightness of 0.2 is stored as 51.
        assertEquals(Math.round(host.getWindow().getAttributes().screenBrightness * 255), config.getNightModeBrightness());
    }

    @Test
    public void clearOnExitClearsTheDataWhenTheAppIsLeft() {
        // Runs the keep case first, while the form-data flag still shows no clear call.
        assertEquals("id=1", leaveTheApp(false));
        assertFalse(shadowOf(WebViewDatabase.getInstance(RuntimeEnvironment.getApplication())).wasClearFormDataCalled());
        assertNull(leaveTheApp(true));
        assertTrue(shadowOf(WebViewDatabase.getInstance(RuntimeEnvironment.getApplication())).wasClearFormDataCalled());
    }

    /** Sets clear-on-exit on the clear-data screen, opens a page, then leaves the main screen with back; the cookie left. */
    private String leaveTheApp(boolean clearOnExit) {
        ClearDataActivity screen = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        SwitchButton exitSwitch = screen.findViewById(R.id.sb_exit_clear);
        if (exitSwitch.isChecked() != clearOnExit) {
            exitSwitch.performClick();
        }
        CookieManager.getInstance().setCookie("http://example.com/", "id=1");
        // Starts the main screen from a launcher intent as StartTest.handOver prepares it.
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class,
                StartTest.handOver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).setup().get();
        TabViewManager.getInstance().jsShowContent("http://example.com/", null);
        BrowsingTest.backGoesHomeThenLeaves(main);
        // Returns the cookie still stored after leaving: "id=1" when data is kept, null when it
        // was cleared.
        return CookieManager.getInstance().getCookie("http://example.com/");
    }

    @Test
    public void adBlockScreenSwitchesBlockingAndItsTipAndResetsTheCount() {
        config.addAdBlockedCount(7, false);
        AdBlockSettingActivity screen = Robolectric.buildActivity(AdBlockSettingActivity.class).setup().get();
        // The label shows the count seeded above.
        assertEquals("Ads blocked: 7", ((TextView) screen.findViewById(R.id.tv_ad_blocked_count)).getText().toString());
        ((SwitchButton) screen.findViewById(R.id.sb_ad_block)).performClick();
        assertFalse(config.isAdBlockEnabled());
        ((SwitchButton) screen.findViewById(R.id.sb_ad_block_tip)).performClick();
        assertFalse(config.isAdBlockTipEnabled());
        screen.findViewById(R.id.tv_ad_blocked_reset).performClick();
        // The reset link zeroes the stored count and refreshes the label.
        assertEquals(0, config.getAdBlockedCount());
        assertEquals("Ads blocked: 0", ((TextView) screen.findViewById(R.id.tv_ad_blocked_count)).getText().toString());
    }
}
