/*
 * Sets up process-wide state when the app process starts. The constructor publishes the single
 * instance that the static getters return. onCreate reloads the stored settings, fills the
 * AppConfig statics from the display and ViewConfiguration, starts Countly, copies the weather
 * city database out of the assets when it is missing, initialises the city and search-engine
 * managers, starts a silent update check and finally sends the start statistics. The news switch
 * is held in a lazily built NewsConfig; onCreate clears it so that the next getNewsConfig call
 * reads ConfigManager again. Storage paths are built on demand from the external storage and cache
 * folders.
 */
package com.telretix.browser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;

import com.telretix.browser.base.BaseApplication;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.homepage.weather.CityManager;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.plugins.net.SilentUpdateChecker;
import com.telretix.browser.searchengine.SearchEngineManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DateUtils;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import ly.count.android.sdk.Countly;

/**
 * The application: holds the process-wide instance, loads the settings and reports the start.
 */
public class JuziApp extends BaseApplication {

    private static JuziApp instance;
    /**
     * Built lazily by getNewsConfig and set back to null in onCreate.
     */
    private static NewsConfig newsConfig;

    /** Whether the server has turned the news cards on. */
    public static class NewsConfig {
        /**
         * Read from ConfigManager once, when the object is built; a later change there is not seen
         * until setEnabled is called or a new NewsConfig is built.
         */
        private boolean enabled = ConfigManager.getInstance().isNewsEnabled();

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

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

    /**
     * Synchronized, so concurrent first calls share one NewsConfig instead of each building their
     * own.
     */
    public static synchronized NewsConfig getNewsConfig() {
        if (newsConfig == null) {
            newsConfig = new NewsConfig();
        }
        return newsConfig;
    }

    public boolean shouldShowNewsAndNavigate() {
        return getNewsConfig().isEnabled();
    }

    /** The float view stays out while the user has turned it off. */
    public boolean isFloatViewBlocked() {
        return !ConfigManager.getInstance().isFloatEnableLocal();
    }

    /** Where saved pictures go; ends with a separator. */
    public String getImageSavePath() {
        return Environment.getExternalStorageDirectory() + "/VCBrowser/images/";
    }

    /** Where updates are downloaded to, as UpdateService asks the system. */
    public String getUpdateDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/VCBrowser/VCBrowser_update";
    }

    /** A folder for files on their way; ends with a separator. */
    public String getTempDirPath() {
        File dir = new File(getCacheDir(), "tmp");
        // The result of mkdirs is ignored, because it returns false when the folder already exists
        // and the path is still usable then.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Dropping the cached config makes the news flag be read again after the settings reload
        // below.
        newsConfig = null;
        ConfigManager config = ConfigManager.getInstance();
        // Settings are reloaded first, so every AppConfig field copied from ConfigManager below
        // reflects the stored values.
        config.reloadSettings();
        // The WebView default user agent is stored only when none is stored yet, so a stored value
        // is never overwritten.
        if (TextUtils.isEmpty(config.getDefaultUa())) {
            config.setDefaultUa(WebSettings.getDefaultUserAgent(this));
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen and display fields both start from the same pixel size.
        AppConfig.screenWidth = AppConfig.displayWidth = metrics.widthPixels;
        AppConfig.screenHeight = AppConfig.displayHeight = metrics.heightPixels;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
        // and the height then falls back to 0.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        AppConfig.systemStatusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
        AppConfig.touchSlop = viewConfiguration.getScaledTouchSlop();
        AppConfig.edgeSlop = viewConfiguration.getScaledEdgeSlop();
        AppConfig.fullScreen = config.isFullScreen();
        AppConfig.bottomTipShown = config.isSlideGuideShown();
        AppConfig.logoGuideShown = config.isEditLogoGuideShown();
        AppConfig.nightModeBrightness = config.getNightModeBrightness();
        Countly.sharedInstance().init(this, AppConfig.countlyServerUrl, AppConfig.countlyAppKey);
        // The weather's city database ships as an asset and is read from filesDir.
        File cityDb = new File(getFilesDir(), "city.db");
        // The copy is made only when the file is absent, so a database from an earlier run is
        // kept; a failed copy is logged and CityManager is still initialised.
        if (!cityDb.exists()) {
            try (InputStream in = getAssets().open("city.db")) {
                FileUtils.saveStreamToFile(in, cityDb);
            } catch (IOException e) {
                LogUtil.error(e);
            }
        }
        CityManager.getInstance().init(this);
        SearchEngineManager.getInstance().init();
        SilentUpdateChecker.getInstance().checkUpdates();
        reportStart();
    }

    /**
     * First run, upgrade and the daily alive report with the counted events.
     */
    private void reportStart() {
        final ConfigManager config = ConfigManager.getInstance();
        String version = DeviceUtils.getVersionName();
        String lastVersion = config.getLastRunVersion();
        // An empty stored version means no earlier run was recorded, so an install is reported; a
        // different version reports an upgrade (stored 1.2, running 1.3 gives sendUpdateEnd); the
        // same version reports neither.
        if (TextUtils.isEmpty(lastVersion)) {
            Statistics.sendInstallEnd();
        } else if (!lastVersion.equals(version)) {
            Statistics.sendUpdateEnd();
        }
        // Stored after the check, so the next start compares against this run's version.
        config.setLastRunVersion(version);

        // The timestamp moves forward only when sendAlive reports success, so until one succeeds
        // every start on the same day sends the alive report and the three other statistics again.
        // A timestamp of 0 falls on a past day, so a first run always sends them.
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
