package com.telretix.browser;

import android.content.Context;
import android.text.TextUtils;

import com.telretix.browser.base.BaseApplication;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DateUtils;
import com.telretix.browser.utils.DeviceUtils;

import java.util.Date;

import ly.count.android.sdk.Countly;

/**
 * The application: holds the process-wide instance, loads the settings and reports the start.
 */
public class JuziApp extends BaseApplication {

    private static JuziApp instance;

    public JuziApp() {
        // Set here, before onCreate: static initialisers of many classes read it.
        instance = this;
    }

    public static JuziApp getInstance() {
        return instance;
    }

    public static JuziApp getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigManager.getInstance().reloadSettings();
        Countly.sharedInstance().init(this, AppConfig.countlyServerUrl, AppConfig.countlyAppKey);
        reportStart();
    }

    /**
     * First run, upgrade and the daily alive report with the counted events.
     */
    private void reportStart() {
        final ConfigManager config = ConfigManager.getInstance();
        String version = DeviceUtils.getVersionName();
        String lastVersion = config.getLastRunVersion();
        if (TextUtils.isEmpty(lastVersion)) {
            Statistics.sendInstallEnd();
        } else if (!lastVersion.equals(version)) {
            Statistics.sendUpdateEnd();
        }
        config.setLastRunVersion(version);

        if (!DateUtils.isSameDay(new Date(config.getCheckLiveTimestamp()), new Date())) {
            Statistics.sendAlive(isSuccess -> {
                if (isSuccess) {
                    config.setCheckLiveTimestamp(System.currentTimeMillis());
                }
            });
            Statistics.sendFuncStatistics(Statistics.funcStatUrl);
            Statistics.sendSwitchStatistics(Statistics.switchUrl);
            Statistics.sendCustomLogoStat();
        }
    }
}
