/*
 * Lets the user set a window brightness for night mode, either with a slider or by following the
 * system setting. The constructor binds views and listeners, then loadBrightness fills the slider
 * 100 ms later from AppConfig.nightModeBrightness, where -1 means follow the system. Slider moves
 * and checkbox toggles change the window brightness straight away through setWindowBrightness. OK
 * writes the chosen level to AppConfig and ConfigManager, and Cancel puts back the value read at
 * load time.
 */
package com.telretix.browser.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.BaseDialog;
import com.telretix.browser.common.ui.CheckableWidget;
import com.telretix.browser.common.ui.CommonCheckBox1;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DeviceUtils;

/**
 * 修改亮度对话框
 *
 */
public class BrightnessDialog extends BaseDialog implements View.OnClickListener {

    /**
     * When checked, the brightness follows the system, and OK stores it as -1.
     */
    private CommonCheckBox1 belongSystemCheckBox;

    private SeekBar seekBar;
    /**
     * Set on every progress change, including ones made by setProgress in code. OK records the
     * "a46" statistic only when this is true.
     */
    private boolean changed;
    private Context context;

    /**
     * The stored level as read in loadBrightness, capped at 51. Cancel restores this value, so it
     * stays 0 until the delayed load has run.
     */
    private int originalBrightness;

    /**
     * The device minimum level, used as the slider's zero point: level = minBrightness + progress.
     */
    private int minBrightness;

    public BrightnessDialog(Context context) {
        super(context, R.style.transparent_dialog);
        this.context = context;
        setContentView(R.layout.dialog_set_brightness);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindListeners();
        loadBrightness();
    }

    private void loadBrightness() {
        // Runs after a 100 ms delay, so originalBrightness and minBrightness keep their default 0
        // until then.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                originalBrightness = AppConfig.nightModeBrightness;
                minBrightness = DeviceUtils.getMinBrightness(context);
                // Levels above 51 are clamped. For example, with minBrightness 5 and a stored 80,
                // the max becomes 46 and the progress 46, which maps back to 51/255 ≈ 0.2.
                if (originalBrightness > 51) {
                    originalBrightness = 51;
                }
                seekBar.setMax(51 - minBrightness);
                seekBar.setProgress(originalBrightness - minBrightness);
                if (AppConfig.nightModeBrightness == -1) {
                    belongSystemCheckBox.setChecked(true);
                } else {
                    belongSystemCheckBox.setChecked(false);
                }
            }
        }, 100);
    }

    private void bindViews() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        belongSystemCheckBox = (CommonCheckBox1) findViewById(R.id.cb_belong_system);
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging means a manual level, so follow-system is turned off.
                if (belongSystemCheckBox.isChecked()) {
                    belongSystemCheckBox.setChecked(false);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the window, because progress set in code already
                    // comes with its own setWindowBrightness call. The level over 255 gives the
                    // 0–1 value that screenBrightness takes.
                    setWindowBrightness((minBrightness + progress) / 255f);
                }

                changed = true;
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        belongSystemCheckBox.setOnCheckedChangedListener(new CheckableWidget.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                if (isChecked) {
                    AppConfig.nightModeBrightness = -1;
                    int screenBrightness = DeviceUtils.getScreenBrightness(context);
                    // BRIGHTNESS_OVERRIDE_NONE lets the window follow the system setting.
                    setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                    // The slider display is capped at 51, the same ceiling used in loadBrightness,
                    // and shows the level as an offset from the minimum.
                    if (screenBrightness > 51) {
                        seekBar.setProgress(51 - minBrightness);
                    } else {
                        seekBar.setProgress(screenBrightness - minBrightness);
                    }
                } else {
                    // Turning follow-system off starts from twice halfDefaultBrightness and moves
                    // both the slider and the window to that level.
                    AppConfig.nightModeBrightness = AppConfig.halfDefaultBrightness * 2;
                    seekBar.setProgress(AppConfig.nightModeBrightness - minBrightness);
                    setWindowBrightness(AppConfig.nightModeBrightness / 255f);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (belongSystemCheckBox.isChecked()) {
                    AppConfig.nightModeBrightness = -1;
                } else {
                    // Turns the slider offset back into an absolute level by adding the minimum
                    // back.
                    AppConfig.nightModeBrightness = seekBar.getProgress() + minBrightness;
                }
                if (changed) {
                    Statistics.incrementStatCount("a46");
                }
                // Saves through ConfigManager after AppConfig is updated, so both hold the same
                // value.
                ConfigManager.getInstance().setNightModeBrightness(AppConfig.nightModeBrightness);
                dismiss();
                break;
            case R.id.btn_cancel:
                AppConfig.nightModeBrightness = originalBrightness;
                // A stored -1 is passed unscaled because -1 equals BRIGHTNESS_OVERRIDE_NONE, which
                // returns the window to the system brightness. Other levels are scaled to 0–1.
                if (originalBrightness != -1) {
                    setWindowBrightness(originalBrightness / 255f);
                } else {
                    setWindowBrightness(originalBrightness);
                }
                Statistics.incrementStatCount("a47");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置窗口亮度
     *
     * @param brightness 窗口亮度
     */
    protected void setWindowBrightness(float brightness) {
        // Casts context to Activity, so the dialog must be created with an Activity. Reading,
        // changing and then setting the attributes makes the change take effect.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.screenBrightness = brightness;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
