/*
 * Robolectric tests of ConfigManager's stored settings. They check that values set through its
 * setters come back from a fresh instance, and that observers hear each real change in order. They
 * also cover that an unchanged value stays silent, that a legacy boolean maps to an image mode,
 * the once-a-day stale check, and reset. restart clears the singleton by reflection to stand for a
 * new process.
 */
package com.telretix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.utils.ConfigWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /** Records every change a listener hears as "key=value". */
    static class Recorder implements PreferenceListener {
        /**
         * Strings keep the order of the callbacks, so a whole sequence can be compared with a
         * single equals.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onStringChanged(String key, String value) {
            heard.add(key + "=" + value);
        }

        @Override
        public void onBooleanChanged(String key, boolean value) {
            heard.add(key + "=" + value);
        }

        @Override
        public void onIntChanged(String key, int value) {
            heard.add(key + "=" + value);
        }
    }

    /** A new process: a new ConfigManager that reads the stored settings, as JuziApp does at start. */
    static ConfigManager restart() throws Exception {
        // Nulls the static instance field by reflection, so getInstance builds a new manager
        // instead of returning the one holding values in memory.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigManager config = ConfigManager.getInstance();
        config.reloadSettings();
        return config;
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.applyFontSize(1);
        config.applySearchEngine(2);
        config.applyAdBlock(false);
        config.applyFullScreen(true);
        config.setImageMode(1);
        config.setTabList("[\"http://a.example/\"]");
        config.setSlidingBackForward(2);
        // Night mode is set asynchronously, so the test waits for isNightMode before restarting,
        // which makes sure the value is stored.
        config.setNightModeAsync(true);
        Waits.until("night mode", config::isNightMode);

        ConfigManager after = restart();
        assertEquals(1, after.getFontSize());
        assertEquals(2, after.getSearchEngine());
        assertFalse(after.isAdBlockEnabled());
        assertTrue(after.isFullScreen());
        assertTrue(after.isNightMode());
        assertEquals(1, after.getImageMode());
        assertEquals("[\"http://a.example/\"]", after.getTabList());
        assertEquals(2, after.getSlidingBackForward());
    }

    @Test
    public void listenersHearEachChange() {
        ConfigManager config = ConfigManager.getInstance();
        Recorder recorder = new Recorder();
        config.addObserver(recorder);
        // Seven calls are made while the recorder is registered, yet six are expected:
        // addAdBlockedCount with false is not announced, though its 2 still counts toward the
        // total of 4 + 2 = 6.
        config.applyFontSize(-1);
        config.applyUaType(3);
        config.applyScreenLock(true);
        config.setSlidingBackForward(0);
        config.setCardNewsEnabled(false);
        config.addAdBlockedCount(4, true);
        config.addAdBlockedCount(2, false);
        config.removeObserver(recorder);
        // Made after removeObserver, so it must not show up in heard.
        config.applyFontSize(0);
        assertEquals(List.of("FONT_SIZE=-1", "UA_TYPE=3", "ENABLE_SCREEN_LOCK=true", "SLIDING_BACK_FORWARD=0",
                "CARD_NEWS_ENABLE=false", "AD_BLOCKED_COUNT=4"), recorder.heard);
        assertEquals(6, config.getAdBlockedCount());
    }

    @Test
    public void sameValueChangesNothingAndModeChangesAreBroadcast() {
        ConfigManager config = ConfigManager.getInstance();
        Recorder recorder = new Recorder();
        config.addObserver(recorder);
        // The test expects full screen to be off already, so this call must neither notify
        // observers nor send a broadcast.
        config.applyFullScreen(false);
        assertTrue(recorder.heard.isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        // A real change sends the mode broadcast with the new value as an extra and also writes it
        // to the config preferences file.
        config.applyFullScreen(true);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.telretix.browser.ACTION_FULL_SCREEN_CHANGED", sent.getAction());
        assertTrue(sent.getBooleanExtra("ENABLE_FULL_SCREEN", false));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("ENABLE_FULL_SCREEN", false));
        config.removeObserver(recorder);
    }

    @Test
    public void legacyBooleanImageModeIsRead() throws Exception {
        // Writes the older boolean key directly, bypassing ConfigManager: false must load as image
        // mode 2 and true as 0.
        ConfigWrapper.putBoolean("ENABLE_IMG", false);
        ConfigWrapper.commit();
        assertEquals(2, restart().getImageMode());
        ConfigWrapper.putBoolean("ENABLE_IMG", true);
        ConfigWrapper.commit();
        assertEquals(0, restart().getImageMode());
    }

    @Test
    public void dateIsStaleOncePerDay() {
        ConfigManager config = ConfigManager.getInstance();
        // The first call reports stale and a second call on the same day does not, so the check
        // itself records the day.
        assertTrue(config.isDateStale());
        assertFalse(config.isDateStale());
    }

    @Test
    public void resetRestoresDefaults() {
        ConfigManager config = ConfigManager.getInstance();
        config.applyFontSize(1);
        config.applyAdBlock(false);
        config.setPrivacyMode(true);
        config.setOnlyWifiDownload(false);
        config.setNightModeAsync(true);
        Waits.until("night mode", config::isNightMode);

        // Night mode is turned off asynchronously, so it is polled at the end rather than asserted
        // at once.
        config.resetToDefaults();
        assertEquals(0, config.getFontSize());
        assertEquals(0, config.getSearchEngine());
        assertTrue(config.isAdBlockEnabled());
        assertFalse(config.isPrivacyMode());
        assertTrue(config.isOnlyWifiDownload());
        assertEquals(1, config.getSlidingBackForward());
        Waits.until("night mode off", () -> !config.isNightMode());
    }
}
