/*
 * Builds the ad-blocking settings screen from ConfigManager. Two switches, one for blocking and
 * one for the tip, show the stored values and write changes back. A text line shows the blocked-ad
 * count, and a reset link clears it. The switches are set from the config before this activity
 * becomes their listener, so showing the stored state does not write it back. The count is read
 * again after each reset.
 */
package com.telretix.browser.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.view.switchbutton.SwitchButton;

/**
 * Ad blocking: on/off, the tip shown when ads were blocked, and how many were blocked so far
 * (with a reset).
 */
public class AdBlockSettingActivity extends LemonBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Identity comparisons against these fields in onCheckedChanged tell the two switches apart.
     */
    private SwitchButton adBlockSwitch;
    private SwitchButton tipSwitch;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_block_setting);
        adBlockSwitch = (SwitchButton) findViewById(R.id.sb_ad_block);
        tipSwitch = (SwitchButton) findViewById(R.id.sb_ad_block_tip);
        countText = (TextView) findViewById(R.id.tv_ad_blocked_count);
        // The checked states are set before the listeners are attached. Attaching first would make
        // these calls fire onCheckedChanged and re-apply the stored values.
        adBlockSwitch.setChecked(ConfigManager.getInstance().isAdBlockEnabled());
        tipSwitch.setChecked(ConfigManager.getInstance().isAdBlockTipEnabled());
        adBlockSwitch.setOnCheckedChangeListener(this);
        tipSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_ad_blocked_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset goes through ConfigManager, and showCount then re-reads the count
                // rather than assuming it is zero.
                ConfigManager.getInstance().resetAdBlockedCount();
                showCount();
            }
        });
        showCount();
    }

    private void showCount() {
        // The current count is inserted into the ad_block_count format string. For example, 42
        // fills that string's placeholder.
        countText.setText(getString(R.string.ad_block_count, ConfigManager.getInstance().getAdBlockedCount()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches register this listener, so any button other than adBlockSwitch
        // must be the tip switch.
        if (buttonView == adBlockSwitch) {
            ConfigManager.getInstance().applyAdBlock(isChecked);
        } else {
            ConfigManager.getInstance().applyAdBlockTip(isChecked);
        }
    }
}
