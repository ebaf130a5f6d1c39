/*
 * Advanced settings screen: it shows the stored font size, swipe back/forward mode, search engine,
 * user-agent type, save-password flag and Wi-Fi-only download flag from the ConfigManager
 * singleton, and writes the user's choices back to it. onCreate finds the views, fills the labels
 * and switches from stored values and registers this activity as a ConfigManager observer. Only
 * after that does it attach the click and check listeners. Row taps open list dialogs, whose item
 * listeners set the label and store the value, or start other settings activities. Changes
 * reported back through the PreferenceListener callbacks refresh the matching label or switch
 * through ThreadManager.post, and onDestroy removes the observer.
 */
package com.telretix.browser.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.activity.ModuleManagerActivity;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.bookmark.BookmarkBackupActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.common.ui.ListDialog;
import com.telretix.browser.downloadfolder.SettingDownloadPath;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.view.switchbutton.SwitchButton;

/**
 * The activity is its own click, checked-change and preference listener, so each callback picks
 * its branch from the view id or the preference key it receives.
 */
public class SeniorSettingActivity extends LemonBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PreferenceListener {
    /**
     * These labels show a stored setting as text. Each is set in two places: by a dialog item
     * listener when the user taps, and by an update*Label helper when ConfigManager reports a
     * change.
     */
    private TextView fontSizeText;
    private TextView uaText;
    private TextView slidingText;
    private TextView searchEngineText;
    /**
     * The save-password switch sits inside accountPwdLayout, and that whole row is hidden when
     * isSaveAccountServer is false.
     */
    private SwitchButton accountPwdSwitch;
    private RelativeLayout accountPwdLayout;
    private SwitchButton wifiDownloadSwitch;
    /**
     * In onBooleanChanged this receives the same full-screen flag that is passed to
     * DeviceUtils.setFullScreen.
     */
    private CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senior_setting);

        // The order matters: initData calls setChecked on both switches before bindListeners
        // attaches onCheckedChanged, so filling the switches from stored values never reaches the
        // write path.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested on every resume, not only at creation, so the lock is applied
        // again each time the screen comes back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The views are cached once for later use. An id missing from activity_senior_setting yields
     * null and fails at its first use, not here.
     */
    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar_senior);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        uaText = (TextView) findViewById(R.id.tv_ua_type);
        slidingText = (TextView) findViewById(R.id.tv_sliding_type);
        searchEngineText = (TextView) findViewById(R.id.tv_search_engine);
        accountPwdSwitch = (SwitchButton) findViewById(R.id.sb_acount_pwd_sv);
        accountPwdLayout = (RelativeLayout) findViewById(R.id.line_acount_pwd_sv);
        wifiDownloadSwitch = (SwitchButton) findViewById(R.id.sb_wifi_download);
    }

    private void initData() {
        // Each stored value is read once here. Later changes arrive through the observer callbacks
        // registered below instead of by reading again.
        int fontSize = ConfigManager.getInstance().getFontSize();
        int slidingType = ConfigManager.getInstance().getSlidingBackForward();
        int searchEngineType = ConfigManager.getInstance().getSearchEngine();
        int uaType = ConfigManager.getInstance().getUaType();
        boolean isAcountEnableServer = ConfigManager.getInstance().isSaveAccountServer();
        boolean isSavePass = ConfigManager.getInstance().isSaveAccount();
        boolean isEnableOnlyWifiDownload = ConfigManager.getInstance().isOnlyWifiDownload();

        updateFontSizeLabel(fontSize);
        updateSlidingLabel(slidingType);
        updateSearchEngineLabel(searchEngineType);
        updateUaLabel(uaType);
        // Row visibility depends only on the server-side flag. The switch state comes separately
        // from isSaveAccount, so a hidden row can still hold a checked switch.
        updateAccountVisibility(isAcountEnableServer);
        accountPwdSwitch.setChecked(isSavePass);
        wifiDownloadSwitch.setChecked(isEnableOnlyWifiDownload);

        // This registration is undone in onDestroy. From here on, onIntChanged and
        // onBooleanChanged can be called for this instance.
        ConfigManager.getInstance().addObserver(this);
        showVersion();
    }

    /**
     * GONE removes the row from the layout without leaving space. While it is gone, isShown is
     * false on the switch, so toggleAccountPwd does nothing.
     */
    private void updateAccountVisibility(boolean isAcountEnableServer) {
        LogUtil.log("pwd", " isAcountEnableServer : " + isAcountEnableServer);
        if (isAcountEnableServer) {
            accountPwdLayout.setVisibility(View.VISIBLE);
        } else {
            accountPwdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every row shares this activity as its click listener, and onClick dispatches on the view id.
     * The account-password and Wi-Fi rows flip their switch on tap, and the switch's checked
     * change is what stores the setting.
     */
    private void bindListeners() {
        findViewById(R.id.line_search_engine).setOnClickListener(this);
        findViewById(R.id.line_home_card_manager).setOnClickListener(this);
        findViewById(R.id.line_font_size).setOnClickListener(this);
        findViewById(R.id.line_sliding_type).setOnClickListener(this);
        findViewById(R.id.line_bookmark_backup).setOnClickListener(this);
        findViewById(R.id.line_ad_block).setOnClickListener(this);
        findViewById(R.id.line_clear_data).setOnClickListener(this);
        findViewById(R.id.line_recover_setting).setOnClickListener(this);
        findViewById(R.id.line_set_default_browser).setOnClickListener(this);
        findViewById(R.id.line_introduction).setOnClickListener(this);
        findViewById(R.id.line_download_path).setOnClickListener(this);
        findViewById(R.id.line_set_user_agent).setOnClickListener(this);
        findViewById(R.id.line_version).setOnClickListener(this);
        // The Wi-Fi row and its switch both lead to the same setting: a row tap flips the switch,
        // and the switch reports the change to onCheckedChanged.
        findViewById(R.id.line_wifi_download).setOnClickListener(this);
        accountPwdSwitch.setOnCheckedChangeListener(this);
        accountPwdLayout.setOnClickListener(this);
        wifiDownloadSwitch.setOnCheckedChangeListener(this);
    }


    /**
     * Reads versionName from this app's own package info and puts it in the version row. It is
     * called once from initData.
     */
    private void showVersion() {
        String versionName = null;
        try {
            versionName = JuziApp
                    .getInstance()
                    .getPackageManager()
                    .getPackageInfo(JuziApp.getInstance().getPackageName(), 0).versionName;
            TextView ver = (TextView) findViewById(R.id.tv_version);
            ver.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(e);
        }
    }

    /**
     * Maps stored font size -1, 0 and 1 to the small, middle and large strings. Any other value
     * matches no case and leaves the label as it was.
     */
    private void updateFontSizeLabel(int fontSize) {
        switch (fontSize) {
            case -1:
                fontSizeText.setText(R.string.setting_font_size_min);
                break;
            case 0:
                fontSizeText.setText(R.string.setting_font_size_mid);
                break;
            case 1:
                fontSizeText.setText(R.string.setting_font_size_max);
                break;
        }
    }

    /**
     * Stored values 0, 1 and 2 match the item positions in showSlidingDialog, which is why the
     * stored value can serve directly as the selected index there.
     */
    private void updateSlidingLabel(int slidingType) {
        switch (slidingType) {
            case 0:
                slidingText.setText(R.string.setting_sliding_type_close);
                break;
            case 1:
                slidingText.setText(R.string.setting_sliding_type_border);
                break;
            case 2:
                slidingText.setText(R.string.setting_sliding_type_fullscreen);
                break;
        }
    }

    /**
     * Types 0 to 3 use the same numbering as the positions in showUaDialog and uaListener. Unknown
     * values leave the label unchanged.
     */
    private void updateUaLabel(int uaType) {
        switch (uaType) {
            case 0:
                uaText.setText(R.string.custom_ua_default);
                break;
            case 1:
                uaText.setText(R.string.custom_ua_pc);
                break;
            case 2:
                uaText.setText(R.string.custom_ua_ios);
                break;
            case 3:
                uaText.setText(R.string.custom_ua_custom);
                break;
        }
    }

    /**
     * Values 0 to 5 are the same numbers as the dialog positions and the argument passed to
     * applySearchEngine. Values outside that range leave the label unchanged.
     */
    private void updateSearchEngineLabel(int searchEngine) {
        switch (searchEngine) {
            case 0:
                searchEngineText.setText(R.string.setting_search_engine_baidu);
                break;
            case 1:
                searchEngineText.setText(R.string.setting_search_engine_haosou);
                break;
            case 2:
                searchEngineText.setText(R.string.setting_search_engine_sougou);
                break;
            case 3:
                searchEngineText.setText(R.string.setting_search_engine_shenma);
                break;
            case 4:
                searchEngineText.setText(R.string.setting_search_engine_google);
                break;
            case 5:
                searchEngineText.setText(R.string.setting_search_engine_bing);
                break;
        }
    }

    /**
     * Each case forwards to one helper, except the introduction row, which is handled inline. Ids
     * not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_acount_pwd_sv:
                toggleAccountPwd();
                break;
            case R.id.line_wifi_download:
                toggleWifiDownload();
                break;
            case R.id.line_search_engine:
                showSearchEngineDialog();
                break;
            case R.id.line_font_size:
                showFontSizeDialog();
                break;
            case R.id.line_sliding_type:
                showSlidingDialog();
                break;
            case R.id.line_ad_block:
                openAdBlock();
                break;
            case R.id.line_home_card_manager:
                openModuleManager();
                break;
            case R.id.line_bookmark_backup:
                openBookmarkBackup();
                break;
            case R.id.line_clear_data:
                openClearData();
                break;
            case R.id.line_set_default_browser:
                openDefaultBrowser();
                break;
            case R.id.line_download_path:
                openDownloadPath();
                break;
            case R.id.line_set_user_agent:
                showUaDialog();
                break;
            case R.id.line_version:
                showAbout();
                break;
            case R.id.line_introduction:
                // Asks TabViewManager to load the introduction URL, returns result code 256 to the
                // caller and closes this screen. The close goes through the overridden finish, so
                // the reverse slide animation is applied.
                TabViewManager.getInstance().jsShowContent(getString(R.string.share_introduction_url), null);
                setResult(256);
                finish();
                break;
            case R.id.line_recover_setting:
                confirmRecoverSettings();
                break;
        }
    }

    private void toggleWifiDownload() {
        // Flips to the opposite of the current state, with animation. The stored value is written
        // by onCheckedChanged, and only when the new state differs from ConfigManager.
        wifiDownloadSwitch.setCheckedWithAnimation(!wifiDownloadSwitch.isChecked());
    }

    private void openModuleManager() {
        startActivity(new Intent(this, ModuleManagerActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // The statistics event is recorded after the activity start is requested, once per tap on
        // the module-manager row.
        Statistics.recordEvent("settingModuleManagerClicker");
    }

    private void toggleAccountPwd() {
        // isShown is false when the row is GONE, so a tap cannot change a password setting whose
        // row the server flag has hidden.
        if (accountPwdSwitch.isShown()) {
            accountPwdSwitch.setCheckedWithAnimation(!accountPwdSwitch.isChecked());
        }
    }

    private void showAbout() {
        VersionCheckDialog dialog = new VersionCheckDialog(SeniorSettingActivity.this);
        dialog.show();
    }

    private void showUaDialog() {
        ListDialog dialog = new ListDialog(SeniorSettingActivity.this);
        // Item order must follow UA types 0 to 3. The stored type is passed as the preselected
        // index, and uaListener stores the tapped position as the new type.
        dialog.setItems(new String[]{getString(R.string.custom_ua_default),
                getString(R.string.custom_ua_pc), getString(R.string.custom_ua_ios),
                getString(R.string.custom_ua_custom)}, ConfigManager.getInstance().getUaType());
        dialog.setOnItemClickListener(uaListener);
        dialog.show();
    }

    /**
     * Builds the custom user-agent dialog from three layouts and fills the input with
     * getEffectiveUa. OK stores the typed text as both user and custom UA and applies it to the
     * tabs; cancel only dismisses.
     */
    private void showCustomUaDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(SeniorSettingActivity.this);
        dialog.setBottomLayout(R.layout.view_bottom_bar);
        dialog.setTitleLayout(R.layout.view_title);
        dialog.setCenterLayout(R.layout.view_custom_ua_center);
        final EditText et_title = (EditText) dialog.findViewById(R.id.et_title);
        et_title.requestFocus();
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_edit);
        TextView tv_add = (TextView) dialog.findViewById(R.id.tv_add);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_add.setText(getString(R.string.ok));
        tv_cancel.setText(getString(R.string.cancel));
        tv_title.setText(getString(R.string.custom_ua_title));
        String ua = ConfigManager.getInstance().getEffectiveUa();
        et_title.setText(ua);
        // Places the cursor after the last character. For a 120-character string the selection
        // index is 120, so typing appends to the current value.
        et_title.setSelection(ua.length());
        ConfigManager.getInstance().setUserUa(ua);
        TabViewManager.getInstance().setUserAgent(ua);
        et_title.setHint(getString(R.string.custom_ua_input_hint));
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; et_title still holds its text afterwards, so
                // reading it on the next line gets what the user typed.
                dialog.dismiss();
                String ua = et_title.getText().toString();
                ConfigManager.getInstance().setUserUa(ua);
                ConfigManager.getInstance().setCustomUa(ua);
                TabViewManager.getInstance().setUserAgent(ua);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openDownloadPath() {
        startActivity(new Intent(SeniorSettingActivity.this, SettingDownloadPath.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void showFontSizeDialog() {
        ListDialog dialog = new ListDialog(SeniorSettingActivity.this);
        dialog.setItems(new String[]{getString(R.string.setting_font_size_min),
                getString(R.string.setting_font_size_mid),
                getString(R.string.setting_font_size_max)}, mapFontSizeToIndex(ConfigManager.getInstance().getFontSize()));
        dialog.setOnItemClickListener(fontSizeListener);
        dialog.show();
    }

    private void showSlidingDialog() {
        ListDialog dialog = new ListDialog(SeniorSettingActivity.this);
        dialog.setItems(new String[]{getString(R.string.setting_sliding_type_close), getString(R.string.setting_sliding_type_border),
                getString(R.string.setting_sliding_type_fullscreen)}, ConfigManager.getInstance().getSlidingBackForward());
        dialog.setOnItemClickListener(slidingListener);
        dialog.show();
    }

    private void openBookmarkBackup() {
        Intent intent = new Intent(this, BookmarkBackupActivity.class);
        startActivity(intent);
        overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    // Stored font size (-1 small, 0 middle, 1 big) to list position
    private int mapFontSizeToIndex(int fontSize) {
        // Starts at 0, so any value outside -1 to 1 selects the first (small) item. Example:
        // stored 1 gives index 2, the last item.
        int i = 0;
        switch (fontSize) {
            case -1:
                i = 0;
                break;
            case 0:
                i = 1;
                break;
            case 1:
                i = 2;
                break;
        }
        return i;
    }

    private void openAdBlock() {
        // Records the statistics event before opening the ad-block screen. Unlike the other
        // openers, this one sets no slide transition.
        Statistics.recordEvent("Ad_blocking_setting");
        Intent intent = new Intent(this, AdBlockSettingActivity.class);
        SeniorSettingActivity.this.startActivity(intent);
    }

    private void openClearData() {
        Intent intent = new Intent(this, ClearDataActivity.class);
        startActivity(intent);
        overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void openDefaultBrowser() {
        Intent intent = new Intent(this, SetDefaultBrowserActivity.class);
        startActivity(intent);
        overridePendingTransition(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Asks for confirmation before restoring settings. Cancel only dismisses; OK dismisses and
     * then resets.
     */
    private void confirmRecoverSettings() {
        final ConfirmDialog dialog = new ConfirmDialog(this, R.string.tips,
                R.string.recover_setting_content);
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the swipe-mode label is set directly, to the border option. The other
                // labels and switches change here only if resetToDefaults reports changes through
                // onIntChanged or onBooleanChanged.
                slidingText.setText(R.string.setting_sliding_type_border);
                ConfigManager.getInstance().resetToDefaults();
            }
        });
        dialog.show();
    }

    private void showSearchEngineDialog() {
        ListDialog dialog = new ListDialog(SeniorSettingActivity.this);
        // The six items must stay in the order 0 to 5 used by updateSearchEngineLabel and
        // searchEngineListener, because the stored engine is passed as the selected index.
        dialog.setItems(new String[]{getString(R.string.setting_search_engine_baidu),
                getString(R.string.setting_search_engine_haosou),
                getString(R.string.setting_search_engine_sougou),
                getString(R.string.setting_search_engine_shenma),
                getString(R.string.setting_search_engine_google),
                getString(R.string.setting_search_engine_bing),
        }, ConfigManager.getInstance().getSearchEngine());
        dialog.setOnItemClickListener(searchEngineListener);

        dialog.show();
    }

    /**
     * Positions 0, 1 and 2 become stored sizes -1, 0 and 1, the reverse of mapFontSizeToIndex. The
     * label is set immediately, before ConfigManager is told.
     */
    private AdapterView.OnItemClickListener fontSizeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    LogUtil.log("FONT_SIZE", "小");
                    fontSizeText.setText(R.string.setting_font_size_min);
                    ConfigManager.getInstance().applyFontSize(-1);
                    break;
                case 1:
                    LogUtil.log("FONT_SIZE", "中");
                    fontSizeText.setText(R.string.setting_font_size_mid);
                    ConfigManager.getInstance().applyFontSize(0);
                    break;
                case 2:
                    LogUtil.log("FONT_SIZE", "大");
                    fontSizeText.setText(R.string.setting_font_size_max);
                    ConfigManager.getInstance().applyFontSize(1);
                    break;
            }
        }
    };

    /**
     * Each position sets its label and applies a user agent to the tabs. Position 0 uses
     * ConfigManager's default, positions 1 and 2 use fixed strings, and position 3 leaves the
     * string to showCustomUaDialog.
     */
    private AdapterView.OnItemClickListener uaListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    uaText.setText(R.string.custom_ua_default);
                    TabViewManager.getInstance().setUserAgent(ConfigManager.getInstance().getDefaultUa());
                    break;
                case 1:
                    uaText.setText(R.string.custom_ua_pc);
                    TabViewManager.getInstance().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
                    break;
                case 2:
                    uaText.setText(R.string.custom_ua_ios);
                    TabViewManager.getInstance().setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4");
                    break;
                case 3:
                    uaText.setText(R.string.custom_ua_custom);
                    showCustomUaDialog();
                    break;
            }
            // Runs after the switch for every position, including 3, so the stored UA type is
            // always the tapped position, 0 to 3.
            ConfigManager.getInstance().applyUaType(position);
        }
    };

    /**
     * The tapped position is stored unchanged as the swipe mode, which is why the positions must
     * keep matching the values used in updateSlidingLabel.
     */
    private AdapterView.OnItemClickListener slidingListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    slidingText.setText(R.string.setting_sliding_type_close);
                    break;
                case 1:
                    slidingText.setText(R.string.setting_sliding_type_border);
                    break;
                case 2:
                    slidingText.setText(R.string.setting_sliding_type_fullscreen);
                    break;
            }
            ConfigManager.getInstance().setSlidingBackForward(position);
        }
    };

    /**
     * Each case passes its own position to applySearchEngine, so the stored engine equals the
     * tapped index. A position outside 0 to 5 neither changes the label nor stores anything.
     */
    private AdapterView.OnItemClickListener searchEngineListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    searchEngineText.setText(R.string.setting_search_engine_baidu);
                    ConfigManager.getInstance().applySearchEngine(0);
                    break;
                case 1:
                    searchEngineText.setText(R.string.setting_search_engine_haosou);
                    ConfigManager.getInstance().applySearchEngine(1);
                    break;
                case 2:
                    searchEngineText.setText(R.string.setting_search_engine_sougou);
                    ConfigManager.getInstance().applySearchEngine(2);
                    break;
                case 3:
                    searchEngineText.setText(R.string.setting_search_engine_shenma);
                    ConfigManager.getInstance().applySearchEngine(3);
                    break;
                case 4:
                    searchEngineText.setText(R.string.setting_search_engine_google);
                    ConfigManager.getInstance().applySearchEngine(4);
                    break;
                case 5:
                    searchEngineText.setText(R.string.setting_search_engine_bing);
                    ConfigManager.getInstance().applySearchEngine(5);
                    break;
            }
        }
    };

    /**
     * Every close of this screen comes through here, including the introduction path in onClick,
     * so the reverse slide animation is set on each close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }

    @Override
    public void onBooleanChanged(final String key, final boolean value) {
        if (key.equals("ENABLE_AD_BLOCK")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (key.equals("ENABLE_FULL_SCREEN")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    if (value) {
                        // The counter is incremented only when full screen is turned on, not when
                        // it is turned off.
                        Statistics.incrementStatCount("b6");
                    }
                    // The window and the title bar receive the same flag in the same Runnable, so
                    // they are updated together.
                    DeviceUtils.setFullScreen(SeniorSettingActivity.this, value);
                    titleBar.setFullScreen(value);
                }
            });
        } else if (key.equals("ENABLE_NIGHT_MODE")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    // Night mode on passes the system brightness to setBrightness. Off passes
                    // BRIGHTNESS_OVERRIDE_NONE instead.
                    if (value) {
                        setBrightness(DeviceUtils.getSystemBrightness(SeniorSettingActivity.this));
                    } else {
                        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                    }
                }
            });

        } else if (key.equals("SAVE_ACCOUNT")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    // Mirrors the stored value in the switch. If this causes onCheckedChanged to
                    // run, its equality check finds nothing to store.
                    accountPwdSwitch.setChecked(value);
                }
            });
        } else if (key.equals("ENABLE_ONLY_WIFI_DOWNLOAD")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    wifiDownloadSwitch.setChecked(value);
                    // The broadcast goes out from the observer callback, so it follows every
                    // change ConfigManager reports for this key, not only taps on this screen.
                    sendOnlyWifiBroadcast(value);
                }
            });
        }
    }

    private void sendOnlyWifiBroadcast(boolean value) {
        // Sent through the application object with the new flag as a boolean extra, so a receiver
        // registered for this action gets the current Wi-Fi-only state.
        Intent intent = new Intent("com.telretix.browser.ACTION_DOWNLOAD_ONLY_WIFI");
        intent.putExtra("key_only_wifi_download", value);
        JuziApp.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onStringChanged(final String key, final String value) {
    }

    @Override
    public void onIntChanged(final String key, final int value) {
        // Int keys are handled like the boolean ones: each known key posts a Runnable that reuses
        // the matching update*Label helper, so unknown values leave the label unchanged.
        if (key.equals("FONT_SIZE")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    updateFontSizeLabel(value);
                }
            });
        } else if (key.equals("SLIDING_BACK_FORWARD")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    updateSlidingLabel(value);
                }
            });
        } else if (key.equals("UA_TYPE")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    updateUaLabel(value);
                }
            });
        } else if (key.equals("SEARCH_ENGINE")) {
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    updateSearchEngineLabel(value);
                }
            });
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch's id selects which stored flag to compare with and possibly write. Other
        // buttons are ignored.
        switch (buttonView.getId()) {
            case R.id.sb_acount_pwd_sv:
                // The write happens only when the new state differs from the stored one. For
                // example, stored true with the switch reporting true does nothing, while
                // reporting false calls setSaveAccount(false).
                if (isChecked != ConfigManager.getInstance().isSaveAccount()) {
                    ConfigManager.getInstance().setSaveAccount(isChecked);
                }
                break;
            case R.id.sb_wifi_download:
                if (isChecked != ConfigManager.getInstance().isOnlyWifiDownload()) {
                    ConfigManager.getInstance().setOnlyWifiDownload(isChecked);
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initData, so this destroyed instance stops receiving
        // onIntChanged and onBooleanChanged calls.
        ConfigManager.getInstance().removeObserver(this);
    }


}
