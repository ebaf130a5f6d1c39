/*
 * Shows the browser's settings screen, fills its labels and switches from ConfigManager, and
 * writes the user's changes back to it. onCreate finds the views, binds click and switch listeners
 * and registers the activity as a ConfigManager observer. Each onResume re-reads the search-engine
 * and plugin JSON and every setting, and rebuilds the plugin rows, each registered as a
 * PluginManager listener. Changes made through list dialogs go to ConfigManager; its
 * PreferenceListener callbacks are posted to the UI thread to refresh the matching label.
 * onDestroy undoes both registrations.
 */
package com.telretix.browser.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.activity.ModuleManagerActivity;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.common.ui.ListDialog;
import com.telretix.browser.common.ui.SearchEngineDialog;
import com.telretix.browser.downloadfolder.SettingDownloadPath;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.PluginsMarketActivity;
import com.telretix.browser.plugins.controller.ExtensionController;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.plugins.view.PluginItem;
import com.telretix.browser.searchengine.SearchEngineManager;
import com.telretix.browser.searchengine.bean.SearchEngineLists;
import com.telretix.browser.searchengine.bean.SearchEngineVo;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.AnimationListenerAdapter;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.JsonUtil;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.view.switchbutton.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click, switch and preference listener for the whole screen, so onClick and
 * onCheckedChanged dispatch on view ids, and the PreferenceListener callbacks dispatch on setting
 * keys.
 */
public class SettingActivity extends LemonBaseActivity implements OnClickListener,
        OnCheckedChangeListener, PreferenceListener {

    private CommonTitleBar titleBar;
    private TextView fontSizeText;
    private TextView slidingTypeText;
    private TextView searchEngineText;
    private LinearLayout pluginRootLayout;
    private TextView uaTypeText;
    private SwitchButton passwordSwitch;
    private RelativeLayout passwordLine;
    private SwitchButton wifiDownloadSwitch;
    /**
     * Kept in a field because createSearchEngineItems needs a live dialog to build its inner
     * SearchEngine entries, so showSearchEngineDialog must assign it before building the items.
     */
    private SearchEngineDialog searchEngineDialog;
    /**
     * Replaced by loadSearchEngines on every resume; if parsing fails it keeps the value from the
     * previous resume.
     */
    private SearchEngineLists searchEngineLists;


    /**
     * Plugins parsed from the stored "plugin_json_new" JSON; null or empty hides the plugin
     * section, and it keeps the previous resume's list when that JSON cannot be read or parsed.
     */
    private List<PluginInfo> pluginList = null;
    /**
     * Parsed from "plugin_json_last", and only when "plugin_json_new" was read too; no code in
     * this file reads it.
     */
    private List<PluginInfo> lastPluginList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Views must be looked up before bindClickListeners, which attaches listeners to
        // passwordSwitch, wifiDownloadSwitch and passwordLine, and before onResume fills them in
        // refreshSettings.
        initViews();
        bindClickListeners();
        ConfigManager.getInstance().addObserver(this); // once: onDestroy removes it once


        // A launching intent can ask for one row to be emphasized; the action is compared with
        // each string, so an intent with neither action, or with no action at all, animates
        // nothing.
        if ("com.telretix.browser.ACTION_EMPHASIZE_SLIDING".equals(getIntent().getAction())) {
            highlightView(findViewById(R.id.sliding_type));
        }
        if ("com.telretix.browser.ACTION_EMPHASIZE_CARD_MANAGER".equals(getIntent().getAction())) {
            highlightView(findViewById(R.id.home_card_manager));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested again on every resume, before the settings are re-read.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs on every return to the screen, so values changed in a sub-screen started from here
        // show up without any result passing.
        refreshSettings();
    }

    private void updatePluginCenterVisibility(){
        // Null and empty lists both hide the plugin center; only a non-empty list rebuilds rows,
        // so an empty list leaves old rows in the hidden layout.
        if ( pluginList!= null && pluginList.size() != 0) {
            refreshPluginItems();
            findViewById(R.id.setting_plugin_center).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setting_plugin_center).setVisibility(View.GONE);
        }
    }

    private void refreshPluginItems() {
        // Cleared first because this runs on every resume. Without it, each return to the screen
        // would append another copy of every plugin row and keep the old rows listening.
        removePluginListeners();
        pluginRootLayout.removeAllViews();
        // Position i is passed to bindPlugin, so rows are indexed in the order parsePlugins
        // returned them.
        for (int i = 0; i < pluginList.size(); i++) {
            PluginItem pluginItem = new PluginItem(this);
            PluginInfo pluginInfo = pluginList.get(i);
            // The extension controller initializes the plugin before the row binds it, and the row
            // is added to the layout before being registered.
            ExtensionController.getInstance().initPlugin(pluginInfo);
            pluginItem.bindPlugin(pluginInfo, i);
            pluginRootLayout.addView(pluginItem);
            // Each row registers itself with the PluginManager singleton; removePluginListeners
            // unregisters them by walking the same layout's children.
            PluginManager.getInstance().addListener(pluginItem);
        }
    }

    private void removePluginListeners() {
        // Casts every child to PluginItem, which holds only while refreshPluginItems is the only
        // code adding views to pluginRootLayout; any other child type would throw
        // ClassCastException here.
        for (int i = 0; i < pluginRootLayout.getChildCount(); i++) {
            PluginManager.getInstance().removeListener((PluginItem) pluginRootLayout.getChildAt(i));
        }
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        pluginRootLayout = (LinearLayout) findViewById(R.id.setting_plugin_root);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        slidingTypeText = (TextView) findViewById(R.id.tv_sliding_type);
        searchEngineText = (TextView) findViewById(R.id.tv_search_engine);
        uaTypeText = (TextView) findViewById(R.id.tv_ua_type);
        passwordSwitch = (SwitchButton) findViewById(R.id.sb_acount_pwd_sv);
        passwordLine = (RelativeLayout) findViewById(R.id.line_acount_pwd_sv);
        wifiDownloadSwitch = (SwitchButton) findViewById(R.id.sb_wifi_download);
        // Hands this activity to the PluginManager singleton while the views are set up, before
        // onResume builds any plugin row.
        PluginManager.getInstance().setActivity(this);
    }

    private void refreshSettings() {
        // Both loads must come before updatePluginCenterVisibility below, which reads the freshly
        // parsed pluginList.
        loadSearchEngines();
        loadPluginJson();
        int fontSize = ConfigManager.getInstance().getFontSize();
        int slidingType = ConfigManager.getInstance().getSlidingType();
        int searchEngine = ConfigManager.getInstance().getSearchEngineIndex();
        int uaType = ConfigManager.getInstance().getUaType();
        boolean isAcountEnableServer = ConfigManager.getInstance().isAccountEnabledByServer();
        boolean isAcountEnable = ConfigManager.getInstance().isSaveAccountEnabled();

        // Labels are set from the stored values; each update method leaves its label unchanged
        // when the value is outside the cases it knows.
        updateUaText(uaType);
        updatePasswordVisibility(isAcountEnableServer);
        updateFontSizeText(fontSize);
        updateSlidingText(slidingType);
        updateSearchEngineText(searchEngine);
        updatePluginCenterVisibility();

        // Setting the switches here happens with their listeners already attached; the equality
        // guard in onCheckedChanged stops this from writing the same value back or rebroadcasting
        // the Wi-Fi flag.
        passwordSwitch.setChecked(isAcountEnable);
        wifiDownloadSwitch.setChecked(ConfigManager.getInstance().isOnlyWifiDownload());
        showVersionName();
    }

    private void updatePasswordVisibility(boolean isAcountEnableServer) {
        LogUtil.debug("pwd", " isAcountEnableServer : " + isAcountEnableServer);
        if (isAcountEnableServer) {
            passwordLine.setVisibility(View.VISIBLE);
        } else {
            passwordLine.setVisibility(View.GONE);
        }
    }

    private void updateUaText(int uaType) {
        // UA types 0 to 3 match the four entries of the UA dialog in the same order; any other
        // value keeps the current text.
        switch (uaType) {
            case 0:
                uaTypeText.setText(R.string.custom_ua_default);
                break;
            case 1:
                uaTypeText.setText(R.string.custom_ua_pc);
                break;
            case 2:
                uaTypeText.setText(R.string.custom_ua_ios);
                break;
            case 3:
                uaTypeText.setText(R.string.custom_ua_custom);
                break;
        }
    }

    private void loadPluginJson() {
        try {
            // Both stored JSON strings are read before either is parsed, so an IOException from
            // either read skips the parse and leaves pluginList and lastPluginList as they were.
            String json = PluginHelper.readPluginJson("plugin_json_new");
            String lastJson = PluginHelper.readPluginJson("plugin_json_last");
            // A null read of the new JSON skips parsing completely, so pluginList keeps the
            // previous resume's value rather than becoming empty.
            if (json != null) {
                JSONObject pluginJson = new JSONObject(json);
                pluginList = PluginHelper.parsePlugins(pluginJson);
                // Logo downloads start for the fresh list before the last list is parsed; a
                // JSONException from the last JSON therefore leaves pluginList already replaced.
                PluginHelper.downloadLogos(pluginList);
                if (lastJson != null) {
                    pluginJson = new JSONObject(lastJson);
                    lastPluginList = PluginHelper.parsePlugins(pluginJson);
                }
            }
        } catch (IOException e) {
            // A missing file is logged and the screen continues with whatever plugin list it had.
            LogUtil.error(e);
            LogUtil.debug("SettingActivity", "文件不存在。");
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.line_search_engine).setOnClickListener(this);
        findViewById(R.id.line_font_size).setOnClickListener(this);
        findViewById(R.id.line_sliding_type).setOnClickListener(this);
        findViewById(R.id.line_feedback).setOnClickListener(this);
        findViewById(R.id.line_home_card_manager).setOnClickListener(this);
        findViewById(R.id.line_ad_block).setOnClickListener(this);
        findViewById(R.id.line_clear_data).setOnClickListener(this);
        findViewById(R.id.line_recover_setting).setOnClickListener(this);
        findViewById(R.id.line_set_default_browser).setOnClickListener(this);
        findViewById(R.id.line_introduction).setOnClickListener(this);
        findViewById(R.id.line_download_path).setOnClickListener(this);
        findViewById(R.id.line_set_user_agent).setOnClickListener(this);
        findViewById(R.id.line_version).setOnClickListener(this);
        findViewById(R.id.tv_go_plugins_market).setOnClickListener(this);
        // The two switches report to onCheckedChanged, while the password row itself is a click
        // target that toggles its switch through togglePassword.
        passwordSwitch.setOnCheckedChangeListener(this);
        wifiDownloadSwitch.setOnCheckedChangeListener(this);
        passwordLine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, such as the switches, fall through silently; switches are handled
        // in onCheckedChanged.
        switch (v.getId()) {
            case R.id.line_acount_pwd_sv:
                togglePassword();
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
            case R.id.line_clear_data:
                clearData();
                break;
            case R.id.line_set_default_browser:
                openDefaultBrowserSetting();
                break;
            case R.id.line_download_path:
                openDownloadPath();
                break;
            case R.id.line_set_user_agent:
                showUaDialog();
                break;
            case R.id.line_version:
                showUpdateDialog();
                break;
            case R.id.line_introduction:
                // The introduction is opened in the current tab through TabViewManager and this
                // screen closes, so the content is shown behind it.
                Statistics.recordEvent("Setting_letters_click");
                ConfigManager.getInstance().notifyOptionB();
                TabViewManager.getInstance().jsShowContent(getString(R.string.share_introduction_url), null);
                // 结果码 256 通知上一个 activity 一并关闭
                setResult(256);
                finish();
                break;
            case R.id.line_recover_setting:
                showRecoverDialog();
                break;
            case R.id.line_feedback:
                openFeedback();
                break;
            case R.id.tv_go_plugins_market:
                openPluginsMarket();
                break;

        }
    }

    private void showRecoverDialog() {
        // Two-button confirm; cancel only dismisses, while OK resets every setting through
        // ConfigManager.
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
                Statistics.recordEvent("Setting_resset_ok");
                dialog.dismiss();
                // Only the sliding label is set by hand here; the other labels change only through
                // the observer callbacks ConfigManager sends after the reset.
                slidingTypeText.setText(R.string.setting_sliding_type_border);
                ConfigManager.getInstance().resetToDefaults();
            }
        });
        dialog.show();
    }

    private void togglePassword() {
        // Toggling is skipped while the switch is not shown, which is the case when
        // updatePasswordVisibility hid the row because the server does not enable accounts.
        if (passwordSwitch.isShown()) {
            // The event name is chosen from isChecked read after the toggle call, so it names the
            // state the switch moved to if the switch updates at once; the stored setting changes
            // through onCheckedChanged.
            passwordSwitch.setCheckedWithAnimation(!passwordSwitch.isChecked());
            reportSettingEvent("密码保护点击统计", passwordSwitch.isChecked() ? "Setting_password_on" : "Setting_password_off");
        }
    }

    private void showUpdateDialog() {
        Statistics.recordEvent("Setting_update_click");
        // The version check runs in its own dialog; this screen only records the click first.
        new VersionCheckDialog(this).show();
    }

    private void openModuleManager() {
        Intent intent = new Intent(this, ModuleManagerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        Statistics.recordEvent("settingModuleManagerClicker");
    }

    private void openDefaultBrowserSetting() {
        Intent intent = new Intent(this, SetDefaultBrowserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    private void openDownloadPath() {
        Intent intent = new Intent(this, SettingDownloadPath.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }


    private void openAdBlock() {
        // Opens without the slide transition the other sub-screens use.
        Statistics.recordEvent("Ad_blocking_setting");
        Intent intent = new Intent(this, AdBlockSettingActivity.class);
        startActivity(intent);
    }

    private void clearData() {
        Intent intent = new Intent(this, ClearDataActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }


    private void showUaDialog() {
        ListDialog uaDialog = new ListDialog(this);
        // The stored UA type, 0 to 3, is passed as the preselected index, so the list order must
        // stay default, desktop, mobile, custom.
        uaDialog.setItems(new String[]{
                        getString(R.string.custom_ua_default),
                        getString(R.string.custom_ua_pc),
                        getString(R.string.custom_ua_ios),
                        getString(R.string.custom_ua_custom)},
                ConfigManager.getInstance().getUaType());
        uaDialog.setOnItemClickListener(uaOptionClickListener);
        uaDialog.show();
    }

    private AdapterView.OnItemClickListener uaOptionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String eventType = null;
            // Each position updates the label and the open tabs' user agent at once; position 3
            // instead opens the custom UA editor.
            switch (position) {
                case 0:
                    eventType = "Setting_UA_defult";
                    uaTypeText.setText(R.string.custom_ua_default);
                    // Default uses whatever user agent ConfigManager reports, while positions 1
                    // and 2 apply fixed user-agent strings written inline.
                    TabViewManager.getInstance().setUserAgent(
                            ConfigManager.getInstance().getDefaultUserAgent());
                    break;
                case 1:
                    eventType = "Setting_UA_pc";
                    uaTypeText.setText(R.string.custom_ua_pc);
                    TabViewManager
                            .getInstance()
                            .setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
                    break;
                case 2:
                    eventType = "Setting_UA_iphne";
                    uaTypeText.setText(R.string.custom_ua_ios);
                    TabViewManager
                            .getInstance()
                            .setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4");
                    break;
                case 3:
                    eventType = "Setting_UA_custom";
                    uaTypeText.setText(R.string.custom_ua_custom);
                    // The editor dialog is shown but does not block, so the event and
                    // applyUaType(3) below run before the user confirms or cancels.
                    showCustomUaDialog();
                    break;
            }
            if (null != eventType) {
                reportSettingEvent("设置代理统计", eventType);
            }

            // The chosen type is stored for every position, including ones with no case above; the
            // UA_TYPE callback in onIntChanged then sets the label again.
            ConfigManager.getInstance().applyUaType(position);
        }
    };

    /**
     * 显示自定义的user-angent
     */
    private void showCustomUaDialog() {

        // The layouts must be set before the findViewById calls below, which look up views inside
        // those layouts.
        final ConfirmDialog customUaDialog = new ConfirmDialog(this);
        customUaDialog.setBottomLayout(R.layout.view_bottom_bar);
        customUaDialog.setTitleLayout(R.layout.view_title);
        customUaDialog.setCenterLayout(R.layout.view_custom_ua_center);

        // requestFocus puts the cursor in the edit field once the dialog shows, ready for typing.
        final EditText editText = (EditText) customUaDialog.findViewById(R.id.et_title);
        editText.requestFocus();
        TextView titleText = (TextView) customUaDialog.findViewById(R.id.tv_edit);
        TextView addText = (TextView) customUaDialog.findViewById(R.id.tv_add);
        TextView cancleText = (TextView) customUaDialog.findViewById(R.id.tv_cancel);

        addText.setText(getString(R.string.ok));
        cancleText.setText(getString(R.string.cancel));

        titleText.setText(getString(R.string.custom_ua_title));
        // getCustomUserAgent must not return null here, as length() is called on it below; an
        // empty string gives an empty field with the cursor at 0.
        String userAgent = ConfigManager.getInstance().getCustomUserAgent();
        editText.setText(userAgent);
        // Places the cursor after the last character, e.g. a 12-character agent gets selection 12.
        editText.setSelection(userAgent.length());
        // The stored custom agent is applied as soon as the editor opens, so cancelling still
        // leaves the tabs using that stored custom agent.
        ConfigManager.getInstance().setCurrentUserAgent(userAgent);
        TabViewManager.getInstance().setUserAgent(userAgent);

        editText.setHint(getString(R.string.custom_ua_input_hint));

        addText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customUaDialog.dismiss();
                // OK stores the field text as both the current and the custom agent and pushes it
                // to the tabs, even when the text is empty.
                String inputUa = editText.getText().toString();
                ConfigManager.getInstance().setCurrentUserAgent(inputUa);
                ConfigManager.getInstance().setCustomUserAgent(inputUa);
                TabViewManager.getInstance().setUserAgent(inputUa);
            }
        });

        cancleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the agent applied when the editor opened stays in
                // effect.
                customUaDialog.dismiss();
            }
        });

        customUaDialog.show();
    }

    /**
     * 显示选择搜索引擎对话框
     */

    public void showSearchEngineDialog() {
        // A new dialog is built on every call, and it is assigned before createSearchEngineItems
        // runs because that method creates entries through this instance.
        searchEngineDialog = new SearchEngineDialog(this);
        int currentIndex = ConfigManager.getInstance().getSearchEngineIndex();
        // The stored engine index preselects the item, which matches only if the built items keep
        // the sorted list's positions.
        searchEngineDialog.setEngines(createSearchEngineItems(), currentIndex);
        searchEngineDialog.setOnItemClickListener(searchEngineOptionClickListener);
        searchEngineDialog.show();
    }

    private ArrayList<SearchEngineDialog.SearchEngine> createSearchEngineItems() {
        LogUtil.debug("SearchEnginMansger", "SearchFrame-onSetSearchEngin()-createItems()");
        // Returns an empty list when the engine list cannot be read or sorted, as any exception is
        // printed and swallowed.
        ArrayList<SearchEngineDialog.SearchEngine> searchEngines = new ArrayList<SearchEngineDialog.SearchEngine>();

        try {
            List<SearchEngineVo> engineVoList = SearchEngineManager.getInstance().getSearchEngineList();
            // Sorting uses SearchEngineVo's natural order, the same sort updateSearchEngineText
            // applies, which keeps dialog positions and stored indices in step.
            Collections.sort(engineVoList);
            for (SearchEngineVo vo : engineVoList) {
                if (vo == null) {
                    continue;
                }
                if (vo.getEngineName() == null) {
                    continue;
                }
                // The inner-class syntax ties each entry to searchEngineDialog, which must be
                // non-null or this line throws and the catch ends the list early.
                SearchEngineDialog.SearchEngine searchEngine = searchEngineDialog.new SearchEngine(vo.getEngineName(), vo.getEnginePic());
                searchEngines.add(searchEngine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Entries after a failure are dropped, so a mid-list exception yields a shorter list
        // rather than none.
        return searchEngines;
    }

    private AdapterView.OnItemClickListener searchEngineOptionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String eventType = null;
            // Positions are taken as indices into the engine list sorted in
            // createSearchEngineItems, and updateSearchEngineText looks up the same index. The
            // fixed labels here match the dialog only while that sorted list keeps this order and
            // no entry is skipped as null. Positions above 5 send no event.
            switch (position) {
                case 0:
                    eventType = "Setting_search_baidu";
                    searchEngineText.setText(R.string.setting_search_engine_baidu);
                    ConfigManager.getInstance().applySearchEngine(0);
                    break;
                case 1:
                    eventType = "Setting_search_haosou";
                    searchEngineText.setText(R.string.setting_search_engine_haosou);
                    ConfigManager.getInstance().applySearchEngine(1);
                    break;
                case 2:
                    eventType = "Setting_search_sogou";
                    searchEngineText.setText(R.string.setting_search_engine_sougou);
                    ConfigManager.getInstance().applySearchEngine(2);
                    break;
                case 3:
                    eventType = "Setting_search_shenma";
                    searchEngineText.setText(R.string.setting_search_engine_shenma);
                    ConfigManager.getInstance().applySearchEngine(3);
                    break;
                case 4:
                    eventType = "Setting_search_google";
                    searchEngineText.setText(R.string.setting_search_engine_google);
                    ConfigManager.getInstance().applySearchEngine(4);
                    break;
                case 5:
                    eventType = "Setting_search_bing";
                    searchEngineText.setText(R.string.setting_search_engine_bing);
                    ConfigManager.getInstance().applySearchEngine(5);
                    break;
                default: // further engines of the server's list; the SEARCH_ENGINE notice sets the label
                    ConfigManager.getInstance().applySearchEngine(position);
                    break;
            }
            if (null != eventType) {
                reportSettingEvent("设置-搜索引擎", eventType);
            }
        }
    };

    private void showFontSizeDialog() {
        ListDialog fontSizeDialog = new ListDialog(this);
        // The stored font value -1, 0 or 1 is turned into the list index 0, 1 or 2 for
        // preselection.
        fontSizeDialog.setItems(new String[]{getString(R.string.setting_font_size_min),
                getString(R.string.setting_font_size_mid), getString(R.string.setting_font_size_max)},
                toFontSizeIndex(
                        ConfigManager.getInstance().getFontSize()));
        fontSizeDialog.setOnItemClickListener(fontSizeOptionClickListener);
        fontSizeDialog.show();
    }

    private AdapterView.OnItemClickListener fontSizeOptionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String eventType = null;
            // Position maps back to the stored value by subtracting one: 0 gives -1, 1 gives 0, 2
            // gives 1; any other position stores nothing and sends no event.
            switch (position) {
                case 0:
                    eventType = "Setting_fontsize_small";
                    LogUtil.debug("FONT_SIZE", "小");
                    fontSizeText.setText(R.string.setting_font_size_min);
                    // The label is set directly and the FONT_SIZE callback in onIntChanged may set
                    // it again with the same text.
                    ConfigManager.getInstance().applyFontSize(-1);
                    break;
                case 1:
                    eventType = "Setting_fontsize_middle";
                    LogUtil.debug("FONT_SIZE", "中");
                    fontSizeText.setText(R.string.setting_font_size_mid);
                    ConfigManager.getInstance().applyFontSize(0);
                    break;
                case 2:
                    eventType = "Setting_fontsize_big";
                    LogUtil.debug("FONT_SIZE", "大");
                    fontSizeText.setText(R.string.setting_font_size_max);
                    ConfigManager.getInstance().applyFontSize(1);
                    break;
            }
            if (null != eventType) {
                reportSettingEvent("设置-字体统计", eventType);
            }
        }
    };

    private void showSlidingDialog() {
        ListDialog slidingDialog = new ListDialog(this);
        // The stored sliding type is used directly as the preselected index, so types 0 to 2 must
        // follow the close, border, fullscreen order of these items.
        slidingDialog.setItems(new String[]{getString(R.string.setting_sliding_type_close),
                        getString(R.string.setting_sliding_type_border),
                        getString(R.string.setting_sliding_type_fullscreen)},
                ConfigManager.getInstance().getSlidingType());
        slidingDialog.setOnItemClickListener(slidingOptionClickListener);
        slidingDialog.show();
    }

    private AdapterView.OnItemClickListener slidingOptionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String eventType = null;
            // Positions 0 to 2 set the label here; the stored value is written below for every
            // position.
            switch (position) {
                case 0:
                    eventType = "Setting_sliding_off";
                    slidingTypeText.setText(R.string.setting_sliding_type_close);
                    break;
                case 1:
                    eventType = "Setting_sliding_off";
                    slidingTypeText.setText(R.string.setting_sliding_type_border);
                    break;
                case 2:
                    eventType = "Setting_sliding_all";
                    slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
                    break;
            }
            if (eventType != null) {
                reportSettingEvent("设置-滑屏方式", eventType);
            }

            // Stored after the switch, so even a position with no case reaches ConfigManager, and
            // the SLIDING_BACK_FORWARD callback updates the label.
            ConfigManager.getInstance().setSlidingBackForward(position);
        }
    };


    private void openFeedback() {
        Statistics.recordEvent("Setting_feedback_click");
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    /**
     * 字体大小值转为列表索引
     */
    private int toFontSizeIndex(int fontSizeValue) {
        // Unknown values fall back to index 0, so a stored value of 5 preselects the smallest
        // size; e.g. 1 gives index 2 and preselects the largest.
        int index = 0;
        switch (fontSizeValue) {
            case -1:
                index = 0;
                break;
            case 0:
                index = 1;
                break;
            case 1:
                index = 2;
                break;
        }
        return index;
    }

    private void updateFontSizeText(int fontSizeValue) {
        // Uses the same -1, 0, 1 encoding that fontSizeOptionClickListener stores; other values
        // keep the label as it is.
        switch (fontSizeValue) {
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

    private void updateSlidingText(int slidingTypeValue) {
        // Values 0 to 2 follow the same order as the sliding dialog items; anything else leaves
        // the label unchanged.
        switch (slidingTypeValue) {
            case 0:
                slidingTypeText.setText(R.string.setting_sliding_type_close);
                break;
            case 1:
                slidingTypeText.setText(R.string.setting_sliding_type_border);
                break;
            case 2:
                slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
                break;
        }
    }

    private void updateSearchEngineText(int engineValue) {

        try {
            // The list is sorted before indexing so the stored index picks the same engine the
            // dialog showed at that position.
            List<SearchEngineVo> actives = SearchEngineManager.getInstance().getSearchEngineList();
            Collections.sort(actives);
            // An index past the end throws and is swallowed below, leaving the previous label;
            // e.g. index 6 on a six-engine list keeps the old text.
            searchEngineText.setText(actives.get(engineValue).getEngineName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void openPluginsMarket() {
        // The market screen gets the plugin center URL from AppConfig as an intent extra.
        Statistics.recordEvent("a63");
        Intent intent = new Intent(this, PluginsMarketActivity.class);
        intent.putExtra("center_url", AppConfig.pluginCenterUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onStop() {
        // Adds nothing to the default stop handling.
        super.onStop();
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so the screen slides out to the right,
        // mirroring the slide-in used when sub-screens open.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slid_out_to_right);
    }

    /**
     * 延迟800毫秒后执行动画, 尺寸放大到1.5倍再复原
     *
     * @param view the target
     */
    private void highlightView(final View view) {
        // The 800 ms delay lets the screen lay out before the row is animated; the runnable holds
        // the view until it runs.
        ThreadManager.postToUiThreadDelayed(
                new Runnable() {
                    public void run() {
                        // The four-argument ScaleAnimation scales about the view's top-left
                        // corner, so the row grows right and down; with no fill-after the view
                        // returns to normal size when it ends.
                        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f);
                        animation.setDuration(1000);
                        animation.setAnimationListener(new AnimationListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Starting the reverse from 1.5 in the end callback makes the
                                // shrink continue where the growth stopped, about 2.8 s after
                                // highlightView is called.
                                Animation reverseAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f);
                                reverseAnimation.setDuration(1000);
                                view.startAnimation(reverseAnimation);
                            }
                        });
                        view.startAnimation(animation);
                    }
                }, 800);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch ids pick the setting; other buttons calling here are ignored.
        switch (buttonView.getId()) {
            case R.id.sb_acount_pwd_sv://帐号密码保护
                // Writes only when the switch differs from the stored value, so setChecked calls
                // that restore the stored state, from refreshSettings or the SAVE_ACCOUNT
                // callback, cause no write.
                if (isChecked != ConfigManager.getInstance().isSaveAccountEnabled()) {
                    ConfigManager.getInstance().setSaveAccountEnabled(isChecked);
                }
                break;
            case R.id.sb_wifi_download://WIFI下载
                // The broadcast is sent only on a real change, so resuming the screen does not
                // announce the Wi-Fi-only flag again.
                if (isChecked != ConfigManager.getInstance().isOnlyWifiDownload()) {
                    ConfigManager.getInstance().setOnlyWifiDownload(isChecked);
                    broadcastOnlyWifiDownload(isChecked);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back handling; the transition comes from the finish
        // override.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens after super.onDestroy, while the plugin rows are still children of
        // pluginRootLayout and can be walked.
        super.onDestroy();
        // Removes the observer added in onCreate and the plugin rows' listeners, so callbacks stop
        // once the views are gone.
        ConfigManager.getInstance().removeObserver(this);
        removePluginListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning 256 closes this one too, the same code this screen sets before
        // it finishes from the introduction row.
        if (resultCode == 256) {
            finish();
        }
    }

    @Override
    public void onBooleanChanged(String key, final boolean enabled) {
        // Keys are compared with equals on key, so a null key throws; unmatched keys are ignored.
        if (key.equals("ENABLE_AD_BLOCK")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (key.equals("ENABLE_FULL_SCREEN")) {
            // Each change is posted to the UI thread so window and view updates run there whatever
            // thread ConfigManager notifies from.
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        // Counted only when full screen is turned on, not when it is turned off.
                        Statistics.incrementStatCount("b6");
                    }

                    LogUtil.debug("SettingActivity", "set full screen " + enabled);
                    // The window and the title bar are both switched, so the title bar's layout
                    // follows the new full-screen state.
                    DeviceUtils.setFullScreen(SettingActivity.this, enabled);
                    titleBar.setFullScreen(enabled);
                }
            });
        } else if (key.equals("ENABLE_NIGHT_MODE")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // Night mode sets the brightness ConfigManager-independent DeviceUtils
                    // computes for this activity; turning it off clears the window override.
                    if (enabled) {
                        setBrightness(DeviceUtils.getNightModeBrightness(SettingActivity.this));
                    } else {
                        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);//恢复系统亮度
                    }
                }
            });
        } else if (key.equals("SAVE_ACCOUNT")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates the switch to match the stored value; onCheckedChanged then finds
                    // them equal and writes nothing.
                    passwordSwitch.setChecked(enabled);
                }
            });
        }
    }

    @Override
    public void onStringChanged(String key, String value) {
    }

    @Override
    public void onIntChanged(String key, final int value) {
        // Each known key refreshes only its own label through the same update method
        // refreshSettings uses, so both paths show the same text for a value.
        if (key.equals("FONT_SIZE")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFontSizeText(value);
                }
            });
        } else if (key.equals("SLIDING_BACK_FORWARD")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSlidingText(value);
                }
            });
        } else if (key.equals("UA_TYPE")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUaText(value);
                }
            });
        } else if (key.equals("SEARCH_ENGINE")) {
            ThreadManager.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is a search-engine index, resolved against the sorted engine list
                    // as in refreshSettings.
                    updateSearchEngineText(value);
                }
            });
        }
    }

    private void showVersionName() {
        try {
            // Reads the installed package's version through the application instance's package
            // manager.
            PackageManager pm = JuziApp.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(JuziApp.getInstance().getPackageName(), 0);
            TextView versionTextView = (TextView) findViewById(R.id.tv_version);
            // On NameNotFoundException the version label keeps its layout text, as the error is
            // only logged.
            versionTextView.setText(pi.versionName);
        } catch (NameNotFoundException e) {
            LogUtil.error(e);
        }
    }

    /**
     * 设置项点击统计
     */
    private void reportSettingEvent(String settingType, String moduleName) {
        // The event carries a one-entry map, e.g. settingType "设置-字体统计" with moduleName
        // "Setting_fontsize_big", recorded under the "Setting" event name.
        Map<String, String> segmentation = new HashMap<String, String>();
        segmentation.put(settingType, moduleName);
        Statistics.recordSegmentedEvent("Setting", segmentation);
    }

    private void broadcastOnlyWifiDownload(boolean isOnlyWifi) {
        // The new Wi-Fi-only flag travels as a boolean extra under "key_only_wifi_download".
        Intent onlyWifiIntent = new Intent("com.telretix.browser.ACTION_DOWNLOAD_ONLY_WIFI");
        onlyWifiIntent.putExtra("key_only_wifi_download", isOnlyWifi);
        // Sent through the application instance, so delivery does not depend on this activity
        // staying alive.
        JuziApp.getInstance().sendBroadcast(onlyWifiIntent);
    }

    private void loadSearchEngines() {
        // Reads the engine list JSON from ConfigManager each time the screen resumes.
        String jsonString = ConfigManager.getInstance().getSearchEngineListJson();
        try {
            // Any parse failure, including a null or malformed string, is printed and leaves
            // searchEngineLists as it was.
            searchEngineLists = JsonUtil.fromJson(jsonString, SearchEngineLists.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
