/*
 * Robolectric tests for the main settings screen. They cover the engine and font choices, the
 * custom user-agent entry, and the rows that open other screens. Some tests open the screen
 * through BrowserActivity so that the server's switches and plugins are in place. listening and
 * count read private listener lists by reflection, so the tests can check that the screen or its
 * plugin rows register once while shown and unregister when destroyed. SettingScreensTest also
 * uses listening.
 */
package com.telretix.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.view.PluginItem;
import com.telretix.browser.view.switchbutton.SwitchButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final ConfigManager config = ConfigManager.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        BrowsingTest.startServer(); // before each start's requests
    }

    @Test
    public void searchEngineRowListsTheEnginesAndStoresTheChoice() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView label = screen.findViewById(R.id.tv_search_engine);
        assertEquals("Shenma", label.getText().toString());

        screen.findViewById(R.id.line_search_engine).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.search_engine_list);
        // The engine dialog lists all six engines; position 4 is Google.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, config.getSearchEngine());
        assertEquals("Google", label.getText().toString());
        // Choosing an engine closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowsWriteSettingsAndTheScreenListensOnce() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        // Pausing and resuming twice must not add a second registration; the screen must appear in
        // ConfigManager's observers exactly once.
        controller.pause().resume().pause().resume();
        assertEquals(1, listening(screen));

        screen.findViewById(R.id.line_font_size).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list_dialog_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first font-list position stores -1.
        assertEquals(-1, config.getFontSize());

        // a custom browser identity
        screen.findViewById(R.id.line_set_user_agent).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list_dialog_list)).performItemClick(null, 3, 3);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((TextView) custom.findViewById(R.id.et_title)).setText("MyAgent/1.0");
        custom.findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, config.getUaType());
        // Saving with tv_add stores type 3 and makes the typed text the effective agent.
        assertEquals("MyAgent/1.0", config.getEffectiveUa());

        controller.pause().stop().destroy();
        // Destroying the screen removes it from ConfigManager's observers.
        assertEquals(0, listening(screen));
    }

    /** How often the screen is registered with ConfigManager. */
    static int listening(Object screen) throws Exception {
        // Counts entries equal to the screen, so observers registered by other objects are not
        // counted.
        return count(ConfigManager.getInstance(), "observers", screen::equals);
    }

    /** How many of owner's listeners in field pass test. */
    private static int count(Object owner, String field, java.util.function.Predicate<Object> test) throws Exception {
        // Reads the private field by reflection and treats its value as an Iterable; a missing
        // field throws NoSuchFieldException.
        java.lang.reflect.Field list = owner.getClass().getDeclaredField(field);
        list.setAccessible(true);
        int n = 0;
        for (Object o : (Iterable<?>) list.get(owner)) {
            if (test.test(o)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void feedbackRowOpensTheFeedbackScreen() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.line_feedback).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FeedBackActivity.class, started).setup();
    }

    @Test
    public void thePasswordRowShowsWhenTheServersSwitchTurnsItOn() throws Exception {
        BrowsingTest.startServer();
        BrowserActivity main = BrowsingTest.start();
        main.findViewById(R.id.menu_settings).performClick();
        // Opens settings from the intent the main screen's menu sent, so the screen sees what the
        // main screen's start loaded.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The password row is visible only because the server's switch, fetched during
        // BrowsingTest.start, turned it on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_acount_pwd_sv).getVisibility());
    }

    @Test
    public void pluginRowsListenOnlyWhileTheScreenShowsThem() throws Exception {
        BrowserActivity main = BrowsingTest.start(); // it fetches the server's two plugins
        main.findViewById(R.id.menu_settings).performClick();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Counts only plugin rows whose context is this screen, so listeners left by other screens
        // or tests do not affect the result.
        java.util.function.Predicate<Object> rowOfScreen = o -> o instanceof PluginItem && ((View) o).getContext() == controller.get();
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Both server plugins have a row listening, once each, after repeated pause and resume.
        assertEquals(2, count(PluginManager.getInstance(), "listeners", rowOfScreen));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(PluginManager.getInstance(), "listeners", rowOfScreen));
    }
}
