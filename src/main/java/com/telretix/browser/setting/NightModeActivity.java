/*
 * Runs the settings screen for a scheduled night mode. A switch or its row turns a custom time
 * range on or off, and the start and end fields each open a 24-hour picker dialog. Times are
 * stored as strings through ConfigWrapper and parsed back into hour and minute fields. Opening
 * with the range enabled, enabling it, and confirming a dialog all compare the clock read by
 * refreshCurrentTime with the range, then set brightness and the ConfigManager night-mode flag.
 * Both dialogs share the picked-time fields and the picker field, and the activity stays a
 * ConfigManager listener until onDestroy.
 */
package com.telretix.browser.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.config.ConfigKeys2;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.view.switchbutton.SwitchButton;

import java.util.Calendar;

/**
 * The three PreferenceListener callbacks below have empty bodies, so stored changes made elsewhere
 * do not reach this screen.
 */
public class NightModeActivity extends LemonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PreferenceListener {

    private LinearLayout customTimeLayout;
    private SwitchButton switchButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private TimePicker timePicker;

    /**
     * Filled by loadStartTimeConfig and loadEndTimeConfig from the stored strings, so they hold
     * whatever was last saved rather than what is on screen.
     */
    private int startMinute;
    private int startHour;
    private int endMinute;
    private int endHour;
    /**
     * Written only by refreshCurrentTime; isInRange reads these, so refreshCurrentTime has to run
     * before each range check.
     */
    private int currentHour;
    private int currentMinute;

    /**
     * Set only by the picker's change listener. Null means the picker was not moved since the
     * dialog opened, and the OK handlers then fall back to the stored time.
     */
    private String pickedHour;
    private String pickedMinute;
    /**
     * Read once in loadSettings for the initial text and not refreshed afterwards.
     */
    private String startTimeText;
    private String endTimeText;
    private Calendar calendar;

    /**
     * Holds the custom-time flag as read at creation; nothing later in this class updates it.
     */
    private boolean nightModeOn;

    // Registered with an empty filter; receives nothing.
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_night_mode);
        initViews();
        // Must follow initViews because it writes to the switch and the two text views.
        loadSettings();
        registerTimeReceiver();
        // Listeners are attached after loadSettings calls setChecked, so the initial state does
        // not reach onCheckedChanged.
        bindListeners();

        // With the range already enabled, brightness is brought in line with the current clock as
        // soon as the screen opens.
        if (nightModeOn) applyCurrentState();
    }

    private void initViews() {
        switchButton = (SwitchButton) findViewById(R.id.sb_set_time);
        customTimeLayout = (LinearLayout) findViewById(R.id.line_custom_time);
        startTimeView = (TextView) findViewById(R.id.time_start);
        endTimeView = (TextView) findViewById(R.id.time_end);
    }

    private void loadSettings() {
        nightModeOn = ConfigManager.getInstance().isCustomTimeEnabled();
        switchButton.setChecked(nightModeOn);
        ConfigManager.getInstance().addListener(this);

        startTimeText = ConfigWrapper.getString(ConfigKeys2.START_TIME, ConfigKeys2.DEFAULT_START_TIME);
        endTimeText = ConfigWrapper.getString(ConfigKeys2.END_TIME, ConfigKeys2.DEFAULT_END_TIME);

        if (nightModeOn) {
            customTimeLayout.setVisibility(View.VISIBLE);
        }

        startTimeView.setText(startTimeText);
        endTimeView.setText(endTimeText);
    }

    private void bindListeners() {
        findViewById(R.id.line_set_time).setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // The whole row toggles the range, while each time field opens its own picker dialog.
        switch (v.getId()) {
            case R.id.line_set_time:
                toggleNightMode();
                break;

            case R.id.time_start:
                showStartTimeDialog();
                break;

            case R.id.time_end:
                showEndTimeDialog();
                break;

            default:
                break;
        }
    }

    private void showStartTimeDialog() {
        final Dialog dialog = new Dialog(NightModeActivity.this);
        dialog.setTitle("选择时间");
        dialog.setContentView(R.layout.dialog_time_picker);

        // The shared timePicker field is overwritten by whichever dialog opened last.
        timePicker = (TimePicker) dialog.findViewById(R.id.timePic);
        timePicker.setIs24HourView(true);

        loadStartTimeConfig();

        // Presets the picker to the stored start, so an untouched picker already shows the saved
        // value.
        timePicker.setCurrentHour(startHour);
        timePicker.setCurrentMinute(startMinute);

        dialog.show();
        // A pick left by a cancelled dialog is cleared. The listener is attached after the preset
        // hour and minute are applied, so the preset does not count as a pick and pickedHour
        // stays null.
        clearPickedTime();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                pickedHour = String.valueOf(hourOfDay);
                pickedMinute = String.valueOf(minute);
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built from the pick first. When nothing was picked it is replaced below by the
                // stored string unchanged.
                String pickedTimeString = InputValidator.padTimePart(pickedHour) + " : " + InputValidator.padTimePart(pickedMinute);

                if (pickedHour == null) {
                    pickedHour = String.valueOf(startHour);
                    pickedMinute = String.valueOf(startMinute);
                    pickedTimeString = ConfigWrapper.getString(ConfigKeys2.START_TIME, ConfigKeys2.DEFAULT_START_TIME);
                }
                startTimeView.setText(pickedTimeString);

                // The clock is read at confirm time, not when the dialog opened.
                refreshCurrentTime();

                int pickedHourInt = Integer.valueOf(pickedHour);
                int pickedMinuteInt = Integer.valueOf(pickedMinute);

                // The new start is tested against the stored end; the new start is only saved
                // afterwards.
                loadEndTimeConfig();

                // Example: start 22, end 6, now 23:10 or 03:00 turns night mode on; start 8,
                // end 10, now 12:00 turns it off.
                if (isInRange(pickedHourInt, pickedMinuteInt, endHour, endMinute)) {
                    enableNightMode();
                } else {
                    disableNightMode();
                }

                // Saved after brightness is applied, so the stored start changes only on OK.
                ConfigWrapper.putString(ConfigKeys2.START_TIME, pickedTimeString);
                ConfigWrapper.save();
                dialog.dismiss();

                clearPickedTime();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the stored text and leaves any pick in place; the next dialog
                // clears it when it opens.
                startTimeView.setText(ConfigWrapper.getString(ConfigKeys2.START_TIME, ConfigKeys2.DEFAULT_START_TIME));
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes hour and minute from the device's default calendar in 24-hour form.
     */
    private void refreshCurrentTime(){
        calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Whether the time read by refreshCurrentTime lies from the start up to, not including, the
     * end. An end before the start makes the range run past midnight.
     */
    private boolean isInRange(int fromHour, int fromMinute, int toHour, int toMinute) {
        // Converts to minutes since midnight, so 22:30 becomes 1350. With from 22:00 (1320), to
        // 06:00 (360) and now 03:00 (180), from is greater than to, so the OR branch applies and
        // 180 < 360 is in range. When start equals end the first branch can never hold, so the
        // result is always false.
        int now = currentHour * 60 + currentMinute;
        int from = fromHour * 60 + fromMinute;
        int to = toHour * 60 + toMinute;
        return from <= to ? from <= now && now < to : from <= now || now < to;
    }

    protected void clearPickedTime() {
        pickedHour = null;
        pickedMinute = null;
    }

    /**
     * Follows the same flow as the start dialog with the roles swapped: the new end is checked
     * against the stored start.
     */
    private void showEndTimeDialog() {
        final Dialog dialog = new Dialog(NightModeActivity.this);
        dialog.setTitle("选择时间");
        dialog.setContentView(R.layout.dialog_time_picker);

        timePicker = (TimePicker) dialog.findViewById(R.id.timePic);
        timePicker.setIs24HourView(true);

        loadEndTimeConfig();

        // Presets the picker to the stored end.
        timePicker.setCurrentHour(endHour);
        timePicker.setCurrentMinute(endMinute);

        dialog.show();
        clearPickedTime();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                pickedHour = String.valueOf(hourOfDay);
                pickedMinute = String.valueOf(minute);
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pickedTimeString = InputValidator.padTimePart(pickedHour) + " : " + InputValidator.padTimePart(pickedMinute);

                if (pickedHour == null) {
                    pickedHour = String.valueOf(endHour);
                    pickedMinute = String.valueOf(endMinute);
                    pickedTimeString = ConfigWrapper.getString(ConfigKeys2.END_TIME, ConfigKeys2.DEFAULT_END_TIME);
                }

                endTimeView.setText(pickedTimeString);

                // Reads the clock only when OK is pressed.
                refreshCurrentTime();

                int pickedHourInt = Integer.valueOf(pickedHour);
                int pickedMinuteInt = Integer.valueOf(pickedMinute);

                // Reloads the stored start because the fields may have been set by an earlier
                // dialog.
                loadStartTimeConfig();

                // Example: start 20, end picked 23, now 21 turns night mode on; start 22, end
                // picked 6, now 03:00 turns it on as well.
                if (isInRange(startHour, startMinute, pickedHourInt, pickedMinuteInt)) {
                    enableNightMode();
                } else {
                    disableNightMode();
                }

                // Only OK writes the end; cancel leaves the stored value as it was.
                ConfigWrapper.putString(ConfigKeys2.END_TIME, pickedTimeString);
                ConfigWrapper.save();
                dialog.dismiss();

                clearPickedTime();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimeView.setText( ConfigWrapper.getString(ConfigKeys2.END_TIME, ConfigKeys2.DEFAULT_END_TIME) );
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes the hour from characters 0 and 1 and the minute from characters 5 and 6, as in "22 :
     * 30", which the OK handlers build with " : ". Each part passes through
     * InputValidator.trimTimePart before Integer.valueOf. A stored string shorter than seven
     * characters makes substring throw.
     */
    private void loadStartTimeConfig() {
        String settedTime = ConfigWrapper.getString(ConfigKeys2.START_TIME, ConfigKeys2.DEFAULT_START_TIME);
        startHour = Integer.valueOf(InputValidator.trimTimePart(settedTime.substring(0,2)));
        startMinute = Integer.valueOf(InputValidator.trimTimePart(settedTime.substring(5,7)));
    }

    /**
     * Parses the end string in the same fixed layout as the start.
     */
    private void loadEndTimeConfig() {
        String settedTime = ConfigWrapper.getString(ConfigKeys2.END_TIME, ConfigKeys2.DEFAULT_END_TIME);
        endHour = Integer.valueOf(InputValidator.trimTimePart(settedTime.substring(0,2)));
        endMinute = Integer.valueOf(InputValidator.trimTimePart(settedTime.substring(5,7)));
    }

    private void enableNightMode() {
        // Lowers the window brightness to the device's night level, then records night mode as on.
        setBrightness(DeviceUtils.getNightBrightness(this));
        ConfigManager.getInstance().setNightModeOn(true);
    }

    private void disableNightMode() {
        // BRIGHTNESS_OVERRIDE_NONE is passed in place of the night brightness.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        // Records night mode as off after brightness is handed back to the system setting.
        ConfigManager.getInstance().setNightModeOn(false);
    }

    /**
     * Flips the range by reading the ConfigManager flag, not the switch. It writes both that flag
     * and the ENABLE_SET_TIME key, then saves.
     */
    private void toggleNightMode() {

        Statistics.onEvent("a59");
        if (ConfigManager.getInstance().isCustomTimeEnabled()) {
            // When turned off, the times are only hidden; brightness and the night-mode flag stay
            // as they were.
            customTimeLayout.setVisibility(View.GONE);
            ConfigWrapper.putBoolean("ENABLE_SET_TIME", false);
            ConfigManager.getInstance().setCustomTimeEnabled(false);
            ConfigWrapper.save();
        } else {
            customTimeLayout.setVisibility(View.VISIBLE);
            // The current state is applied before the custom-time flag is set to true.
            applyCurrentState();
            ConfigManager.getInstance().setCustomTimeEnabled(true);
            ConfigWrapper.putBoolean("ENABLE_SET_TIME", true);
            ConfigWrapper.save();
        }
        // If the switch reports this change to onCheckedChanged, the flag already matches, so that
        // handler does nothing further.
        switchButton.setCheckedWithAnimation(!switchButton.isChecked());
    }

    /**
     * Example: start 22:00, end 06:00, now 23:00 or 03:00 is in the range, so night mode is on.
     * At 07:00 it is off.
     */
    private void applyCurrentState() {
        // The raw strings are shown as stored, while the load calls parse the same values into
        // hour and minute fields.
        String start = ConfigWrapper.getString(ConfigKeys2.START_TIME, ConfigKeys2.DEFAULT_START_TIME);
        String end = ConfigWrapper.getString(ConfigKeys2.END_TIME, ConfigKeys2.DEFAULT_END_TIME);
        loadStartTimeConfig();
        loadEndTimeConfig();
        refreshCurrentTime();
        startTimeView.setText( start );
        endTimeView.setText( end );

        if (isInRange(startHour, startMinute, endHour, endMinute)) {
            enableNightMode();
        } else {
            disableNightMode();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_set_time:
                // Acts only when the switch differs from the stored flag. This stops a second
                // apply after toggleNightMode has already changed the flag. This path does not
                // write the ENABLE_SET_TIME key.
                if (isChecked != ConfigManager.getInstance().isCustomTimeEnabled()) {
                    ConfigManager.getInstance().setCustomTimeEnabled(isChecked);
                    if (isChecked) {
                        customTimeLayout.setVisibility(View.VISIBLE);
                        applyCurrentState();
                    } else {
                        customTimeLayout.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBooleanChanged(String key, boolean value) {

    }

    @Override
    public void onStringChanged(String key, String value) {

    }

    @Override
    public void onIntChanged(String key, int value) {

    }

    @Override
    protected void setBrightness(float brightness) {
        // Passes the value straight to the base activity.
        super.setBrightness(brightness);
    }

    private void registerTimeReceiver() {
        // The filter is built with no actions added before it is registered.
        IntentFilter filter = new IntentFilter();
        registerReceiver(timeChangeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in loadSettings and the receiver registered in onCreate.
        ConfigManager.getInstance().removeObserver(this);
        unregisterReceiver(timeChangeReceiver);
    }
}
