/*
 * Robolectric tests for the advanced settings screen. Each row opens a list dialog or a switch,
 * and the tests check that the choice lands in ConfigManager and that the row's label follows.
 * They also check that the restore row puts back the default values and that each sub-screen row
 * starts its activity. choose() taps an item in the newest dialog and then drains the main looper,
 * so the work posted by the click has run before anything is asserted.
 */
package com.telretix.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.view.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeniorSettingActivityTest {

    private final ConfigManager config = ConfigManager.getInstance();

    /**
     * Acts on whichever dialog opened last, so callers must click the row first. Idling the main
     * looper runs the click's posted work before assertions read the settings.
     */
    private static void choose(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.common_list_dialog_list);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsWriteTheirSettingsAndTheLabelsFollow() {
        SeniorSettingActivity screen = Robolectric.buildActivity(SeniorSettingActivity.class).setup().get();
        TextView engine = screen.findViewById(R.id.tv_search_engine);
        assertEquals("Shenma", engine.getText().toString());

        screen.findViewById(R.id.line_search_engine).performClick();
        // Position 5 in the engine list is Bing, matching the label checked below.
        choose(5);
        assertEquals(5, config.getSearchEngine());
        assertEquals("Bing", engine.getText().toString());

        screen.findViewById(R.id.line_font_size).performClick();
        choose(2);
        // Font list positions are offset from the stored size: position 2 stores 1, labelled
        // "Large".
        assertEquals(1, config.getFontSize());
        assertEquals("Large", ((TextView) screen.findViewById(R.id.tv_font_size)).getText().toString());

        screen.findViewById(R.id.line_sliding_type).performClick();
        choose(2);
        assertEquals(2, config.getSlidingBackForward());

        // Wi-Fi-only downloading is on by default; one tap of the row turns it off.
        assertTrue(config.isOnlyWifiDownload());
        screen.findViewById(R.id.line_wifi_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(config.isOnlyWifiDownload());
        assertFalse(((SwitchButton) screen.findViewById(R.id.sb_wifi_download)).isChecked());
        // The change is also broadcast. Its extra is read with a default of true, so a missing
        // extra fails the check just as a true value would.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.telretix.browser.ACTION_DOWNLOAD_ONLY_WIFI", last.getAction());
        assertFalse(last.getBooleanExtra("key_only_wifi_download", true));

        // restore the defaults: engine 0, font 0, sliding 1, Wi-Fi only on
        screen.findViewById(R.id.line_recover_setting).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The restore row asks first; only the confirm dialog's positive button resets the values.
        confirm.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, config.getSearchEngine());
        assertEquals(0, config.getFontSize());
        assertEquals(1, config.getSlidingBackForward());
        assertTrue(config.isOnlyWifiDownload());
        assertEquals("Baidu", engine.getText().toString());
    }

    @Test
    public void subScreenRowsOpenTheirScreens() {
        SeniorSettingActivity screen = Robolectric.buildActivity(SeniorSettingActivity.class).setup().get();
        // The rows and screens arrays pair by index, so both must keep the same length and order.
        int[] rows = {R.id.line_home_card_manager, R.id.line_ad_block, R.id.line_clear_data,
                R.id.line_set_default_browser, R.id.line_download_path};
        String[] screens = {"activity.ModuleManagerActivity", "setting.AdBlockSettingActivity",
                "setting.ClearDataActivity", "setting.SetDefaultBrowserActivity", "downloadfolder.SettingDownloadPath"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.telretix.browser." + screens[i], started.getComponent().getClassName());
            // Building each started activity checks that it can be created from the intent the row
            // sent.
            Robolectric.buildActivity(classOf(started), started).setup();
        }
    }

    /**
     * Loads the activity class named in the intent's component. A class that cannot be found fails
     * the test with AssertionError instead of a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> classOf(Intent intent) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
