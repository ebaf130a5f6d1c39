/*
 * Keeps the browser's user settings in one lazily created instance. A few settings are cached in
 * fields, and the rest are read from or written to ConfigWrapper on every call. reloadSettings
 * fills the cached fields from storage, so getters such as getFontSize or isNightMode return the
 * field defaults until it has run. Setters put a value and commit. Many then update the cached
 * field and tell each registered PreferenceListener the key and new value, but only when commit
 * returned true. Night mode, screen lock and full screen also write the multi-process 'config'
 * SharedPreferences file and can send a broadcast Intent.
 */
package com.telretix.browser.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.telretix.browser.JuziApp;
import com.telretix.browser.common.config.ConfigKeys2;
import com.telretix.browser.listener.PreferenceListener;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {

	/**
	 * volatile lets a thread that skips the synchronized block in getInstance see a fully built
	 * object, as double-checked locking requires.
	 */
	private static volatile ConfigManager instance;
	/**
	 * Stays 0 until reloadSettings runs; loadImageMode can also yield 2 when an old boolean false
	 * is stored.
	 */
	private int imageMode = 0;
	private int fontSize = 0;
    private boolean adBlockEnabled = true;
	private int defaultMode = 0;
	/**
	 * Holds 3 until reloadSettings reads the stored value, whose default is also 3.
	 */
	private int searchEngine = 3;
    private boolean nightMode = false;
    private boolean setTimeEnabled = false;
    private boolean fullScreen = false;
    private boolean screenLock = false;
    private boolean enabledFlag = true;
    private int uaType = 0;

	/**
	 * Each notification loop walks a snapshot of this list, so a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException, and registration may
	 * come from any thread.
	 */
	private CopyOnWriteArrayList<PreferenceListener> observers = new CopyOnWriteArrayList<PreferenceListener>();

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two
	 * threads that both saw null from each building an instance.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}

	private ConfigManager() {
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is called twice per change;
	 * removeObserver takes out one occurrence.
	 */
	public void addObserver(PreferenceListener observer) {
		this.observers.add(observer);
	}

	public void removeObserver(PreferenceListener observer) {
		this.observers.remove(observer);
	}

    /**
     * Copies the stored values into the cached fields. The search engine is loaded and then passed
     * to applySearchEngine, which writes it back, commits and notifies every listener with
     * SEARCH_ENGINE even though the value did not change. defaultMode always becomes 0.
     */
    public void reloadSettings() {
        imageMode = loadImageMode();
        fontSize = loadFontSize();
        uaType = loadUaType();
        adBlockEnabled = loadAdBlock();
        defaultMode = loadDefaultMode();
        searchEngine = loadSearchEngine();
		applySearchEngine(this.searchEngine);
        nightMode = loadNightMode();
        fullScreen = loadFullScreen();
        screenLock = loadScreenLock();
    }

	public int getImageMode() {
		return imageMode;
	}

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Reads the 'config' file directly rather than through ConfigWrapper. It sets the field itself
     * as well as returning it, so reloadSettings assigns the same value twice.
     */
    private boolean loadNightMode() {
        SharedPreferences setting = JuziApp.getAppContext().getSharedPreferences("config",
                Context.MODE_MULTI_PROCESS);
        nightMode = setting.getBoolean("ENABLE_NIGHT_MODE", false);
        return nightMode;
    }

    /**
     * Not cached: the store is read on each call, so a value saved with setSetTimeEnabled shows at
     * once.
     */
    public boolean isSetTimeEnabled() {
        return ConfigWrapper.getBoolean("ENABLE_SET_TIME", false);
    }

    /**
     * Reads ENABLE_IMG as an int with default 0. If getInt throws for any reason, the key is read
     * again as a boolean with default true: false gives mode 2 and true leaves mode 0. The boolean
     * stays in storage until applyImageMode writes an int over it.
     */
    private final int loadImageMode() {
        int imageMode = 0;
        try {
            imageMode = ConfigWrapper.getInt("ENABLE_IMG", 0);
        } catch (Exception e) {
            // older versions stored this setting as a boolean
            if (!ConfigWrapper.getBoolean("ENABLE_IMG", true)) {
                imageMode = 2;
            }
        }

        return imageMode;
    }

	public int getFontSize() {
		return this.fontSize;
	}

    public int getUaType() {
        return this.uaType;
    }

    /**
     * Logs the value at verbose level on every call, then returns the cached field rather than the
     * stored one.
     */
    public boolean isScreenLock() {
        LogUtil.verbose("", "isScreenLock == " + screenLock);
        return this.screenLock;
    }

    private boolean loadScreenLock() {
        SharedPreferences setting = JuziApp.getAppContext().getSharedPreferences("config",
                Context.MODE_MULTI_PROCESS);
        this.screenLock = setting.getBoolean("ENABLE_SCREEN_LOCK", false);
        return screenLock;
    }

    public boolean isFullScreen() {
        LogUtil.verbose("", "isFullScreen == " + fullScreen);
        return this.fullScreen;
    }

    private boolean loadFullScreen() {
        SharedPreferences setting = JuziApp.getAppContext().getSharedPreferences("config",
                Context.MODE_MULTI_PROCESS);
        this.fullScreen = setting.getBoolean("ENABLE_FULL_SCREEN", false);
        return fullScreen;
    }

    public boolean isAdBlockEnabled() {
        return adBlockEnabled;
    }

    /**
     * Runs applyImageMode on the caller's thread. The cached field changes only if the commit
     * succeeds.
     */
    public final void setImageMode(final int imageMode) {
		applyImageMode(imageMode);
    }
    /**
     * Passes the same work to ThreadManager.execute inside a Runnable, so when it runs and on
     * which thread depend on that executor.
     */
    public final void setImageModeAsync(final int imageMode) {
        ThreadManager.execute(new Runnable() {
            public void run() {
				applyImageMode(imageMode);
            }
        });
    }

    private final boolean loadAdBlock() {
        return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK", true);
    }

	private final int loadFontSize() {
		return ConfigWrapper.getInt("FONT_SIZE", 0);
	}

	private final int loadSearchEngine() {
		return ConfigWrapper.getInt("SEARCH_ENGINE", 3);
	}

    private final int loadUaType() {
        return ConfigWrapper.getInt("UA_TYPE", 0);
    }

    /**
     * Always 0 and nothing is read from storage, so getDefaultMode returns 0 after reloadSettings
     * as well.
     */
    private final int loadDefaultMode() {
        return 0;
    }

    /**
     * Writes and commits but touches no field and notifies no listener; isSetTimeEnabled reads the
     * value back from the store.
     */
    public void setSetTimeEnabled(boolean enabled) {
        saveSetTime(enabled);
    }

    /**
     * Wraps applyNightMode in a Runnable for ThreadManager.execute; the equality check and the
     * broadcast run there.
     */
    public final void setNightModeAsync(final boolean enabled) {
        ThreadManager.execute(new Runnable() {
            public void run() {
                applyNightMode(enabled);
            }
        });
    }

	/**
	 * Order is put, commit, then field and listeners. A failed commit leaves the cached field and
	 * the listeners untouched. There is no equality check, so setting the same mode again still
	 * notifies.
	 */
	private final void applyImageMode(int imageMode) {
		ConfigWrapper.putInt("ENABLE_IMG", imageMode);
		if (ConfigWrapper.commit()) {
			LogUtil.debug("ConfigManager", "无图模式现在值：" + imageMode);
			this.imageMode = imageMode;
			for (PreferenceListener o : observers) {
				o.onIntChanged("ENABLE_IMG", imageMode);
			}
		}
	}

    private void saveSetTime(boolean enabled) {
        ConfigWrapper.putBoolean("ENABLE_SET_TIME", enabled);
        ConfigWrapper.commit();
    }

    private final void applyNightMode(boolean enabled) {
        // Comparing with the cached field means an unchanged value writes and broadcasts nothing.
        // This relies on reloadSettings having loaded the field first.
        if (enabled == this.nightMode) {
            return;
        }
        // This write goes to the 'config' file through its own editor, and its result is ignored.
        // The field, the listeners and the broadcast depend on ConfigWrapper.commit() on the next
        // line.
        JuziApp.getAppContext().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit().putBoolean("ENABLE_NIGHT_MODE", enabled).commit();
        if (ConfigWrapper.commit()) {
            this.nightMode = enabled;
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("ENABLE_NIGHT_MODE", nightMode);
            }
            // Sent only when that commit succeeded; receivers read the new value from the
            // ENABLE_NIGHT_MODE extra.
            Intent intent = new Intent("com.telretix.browser.ACTION_NIGHT_MODE_CHANGED");
            intent.putExtra("ENABLE_NIGHT_MODE", this.nightMode);
            JuziApp.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Follows the night-mode pattern: an equality check against the cached field, a direct write
     * to 'config', then listeners only after ConfigWrapper.commit() returns true.
     */
    public final void applyScreenLock(boolean enabled) {
        if (enabled == this.screenLock) {
            return;
        }
        JuziApp.getAppContext().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit().putBoolean("ENABLE_SCREEN_LOCK", enabled).commit();
        if (ConfigWrapper.commit()) {
            this.screenLock = enabled;
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("ENABLE_SCREEN_LOCK", screenLock);
            }
        }
        // Unlike night mode, this broadcast is outside the commit check, so every changed request
        // sends it. Its extra carries the cached field, which still holds the old value if the
        // commit failed.
        Intent intent = new Intent("com.telretix.browser.ACTION_SCREEN_LOCKED");
        intent.putExtra("ENABLE_SCREEN_LOCK", this.screenLock);
        JuziApp.getAppContext().sendBroadcast(intent);
    }

    public final void applyFullScreen(boolean enabled) {
        if (enabled == this.fullScreen) {
            return;
        }
        // Same direct write to 'config' as the screen-lock and night-mode paths, with its commit
        // result ignored.
        JuziApp.getAppContext().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit().putBoolean("ENABLE_FULL_SCREEN", enabled).commit();
        if (ConfigWrapper.commit()) {
            this.fullScreen = enabled;
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("ENABLE_FULL_SCREEN", fullScreen);
            }
        }
        // As in applyScreenLock, sent whether or not the commit succeeded, with the cached value
        // in the extra.
        Intent intent = new Intent("com.telretix.browser.ACTION_FULL_SCREEN_CHANGED");
        intent.putExtra("ENABLE_FULL_SCREEN", this.fullScreen);
        JuziApp.getAppContext().sendBroadcast(intent);
    }

	/**
	 * No equality check: each call writes and commits, and on success notifies even when the value
	 * is unchanged.
	 */
	public final void applyAdBlock(boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_AD_BLOCK", enabled);
		if (ConfigWrapper.commit()) {
			this.adBlockEnabled = enabled;
			for (PreferenceListener o : observers) {
				o.onBooleanChanged("ENABLE_AD_BLOCK", enabled);
			}
		}
	}

    /**
     * No cached field backs this flag; isAdBlockTipEnabled reads the store, with default true.
     */
    public final void applyAdBlockTip(boolean enabled) {
        ConfigWrapper.putBoolean("ENABLE_AD_BLOCK_TIP", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("ENABLE_AD_BLOCK_TIP", enabled);
            }
        }
    }

	public final void applyFontSize(int fontSize) {
		ConfigWrapper.putInt("FONT_SIZE", fontSize);
		if (ConfigWrapper.commit()) {
			this.fontSize = fontSize;
			for (PreferenceListener o : observers) {
				o.onIntChanged("FONT_SIZE", fontSize);
			}
		}
	}

    public final void applyUaType(int uaType) {
        ConfigWrapper.putInt("UA_TYPE", uaType);
        if (ConfigWrapper.commit()) {
            this.uaType = uaType;
            for (PreferenceListener o : observers) {
                o.onIntChanged("UA_TYPE", uaType);
            }
        }
    }

    public final void doNothing(int i) {
		return;
	}

	/**
	 * reloadSettings also calls this with the value it has just loaded, so listeners hear
	 * SEARCH_ENGINE on every reload.
	 */
	public final void applySearchEngine(int searchEngine) {
		ConfigWrapper.putInt("SEARCH_ENGINE", searchEngine);
		if (ConfigWrapper.commit()) {
			this.searchEngine = searchEngine;
			for (PreferenceListener o : observers) {
				o.onIntChanged("SEARCH_ENGINE", searchEngine);
			}
		}
	}

    public int getDefaultMode() {
        return defaultMode;
    }

	public int getSearchEngine() {
		return this.searchEngine;
	}

    /**
     * Returns "" when no tab list has been stored.
     */
    public String getTabList() {
        return ConfigWrapper.getString("TAB_LIST", "");
    }

    public void setTabList(String tabList) {
        ConfigWrapper.putString("TAB_LIST", tabList);
        ConfigWrapper.commit();
    }

    public void setExitClear(boolean enabled) {
        ConfigWrapper.putBoolean("ENABLE_EXIT_CLEAR", enabled);
        ConfigWrapper.commit();
    }

    public boolean isExitClear() {
        return ConfigWrapper.getBoolean("ENABLE_EXIT_CLEAR", false);
    }

    public void setExitNeverRemind(boolean enabled) {
        ConfigWrapper.putBoolean("EXIT_NEVER_REMIND", enabled);
        ConfigWrapper.commit();
    }

    public boolean isExitNeverRemind() {
        return ConfigWrapper.getBoolean("EXIT_NEVER_REMIND", false);
    }

	/**
	 * Each step commits on its own, so a failure partway leaves the earlier steps applied. The
	 * user and custom agents are both set to the stored default agent, so getEffectiveUa then
	 * returns the default. The search engine is reset to 0, while an empty store yields 3. Screen
	 * lock and full screen do nothing if already off. Night mode comes last: a Runnable posted to
	 * ThreadManager runs 100 ms later and calls setNightModeAsync(false), which hands off once
	 * more.
	 */
	public void resetToDefaults() {
        applyFontSize(0);
		applySearchEngine(0);
        applyUaType(0);
        setUserUa(getDefaultUa());
        setCustomUa(getDefaultUa());
		TabViewManager.getInstance().setUserAgent(getDefaultUa());
        applyScreenLock(false);
        setSaveAccount(true);
        applyAdBlock(true);
        applyAdBlockTip(true);
        resetAdBlockedCount();
        setImageMode(0);
        setExitNeverRemind(false);
        setExitClear(false);
        applyFullScreen(false);
        setSlidingBackForward(1);
        setPrivacyMode(false);
        setOnlyWifiDownload(true);
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNightModeAsync(false);
            }
        }, 100L);
	}

    public void setLastRunVersion(String version) {
        ConfigWrapper.putString("LAST_RUN_VERSION", version);
        ConfigWrapper.commit();
    }

    public String getLastRunVersion() {
        return ConfigWrapper.getString("LAST_RUN_VERSION", "");
    }

    public void setChannelId(int channelId) {
        ConfigWrapper.putInt("CHANNEL_ID", channelId);
        ConfigWrapper.commit();
    }

    /**
     * -1 means no channel id has been stored.
     */
    public int getChannelId() {
        return ConfigWrapper.getInt("CHANNEL_ID", -1);
    }

    /**
     * Default false; it behaves the same as getBooleanSettingDefaultFalse.
     */
    public boolean getBooleanSetting(String key) {
        return ConfigWrapper.getBoolean(key, false);
    }


    public boolean isNewsEnabled() {
        return ConfigWrapper.getBoolean("ENABLE_NEWS", false);
    }

    public void enableNews() {
        ConfigWrapper.putBoolean("ENABLE_NEWS", true);
        ConfigWrapper.commit();
    }

    public String getStringSetting(String key) {
        return ConfigWrapper.getString(key, "");
    }

    /**
     * Appends a suffix to the key, so key "x" reads "x_title". getSource and getType follow the
     * same rule with _source and _type, and each returns "" when nothing is stored.
     */
    public String getTitle(String key) {
        return ConfigWrapper.getString(key+"_title", "");
    }

    public String getSource(String key) {
        return ConfigWrapper.getString(key+"_source", "");
    }

    public String getType(String key) {
        return ConfigWrapper.getString(key+"_type", "");
    }

    public boolean isSlideGuideShown() {
        return ConfigWrapper.getBoolean("IS_SHOWN_SLIDE_GUIDE", false);
    }

    public void markSlideGuideShown() {
        ConfigWrapper.putBoolean("IS_SHOWN_SLIDE_GUIDE", true);
        ConfigWrapper.commit();
    }

    /**
     * isCardManagerGuideShown defaults to true, so the guide counts as shown until this method
     * stores false.
     */
    public void resetCardManagerGuide() {
        ConfigWrapper.putBoolean("IS_SHOWN_CARD_MANAGER_GUIDE", false);
        ConfigWrapper.commit();
    }

    public boolean isCardManagerGuideShown() {
        return ConfigWrapper.getBoolean("IS_SHOWN_CARD_MANAGER_GUIDE", true);
    }

    public boolean isEditLogoGuideShown() {
        return ConfigWrapper.getBoolean("IS_SHOWN_EDITLOGO_GUIDE", false);
    }

    public void markEditLogoGuideShown() {
        ConfigWrapper.putBoolean("IS_SHOWN_EDITLOGO_GUIDE", true);
        ConfigWrapper.commit();
    }

    public int getIntSetting(String key) {
        return ConfigWrapper.getInt(key, 0);
    }

    public void setIntSetting(String key, int value) {
        ConfigWrapper.putInt(key, value);
        ConfigWrapper.commit();
    }
    public boolean isCardWeatherEnabled() {
        return ConfigWrapper.getBoolean("CARD_WEATHER_ENABLE", true);
    }

    public void setCardWeatherEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_WEATHER_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("CARD_WEATHER_ENABLE", enabled);
                // This log line sits inside the loop, so it is written once for each listener.
                LogUtil.debug("ConfigManager", "observer.notifyChanged(ConfigDefine.CARD_WEATHER_ENABLE");
            }
        }
    }

    public boolean isCardLogosEnabled() {
        return ConfigWrapper.getBoolean("CARD_LOGOS_ENABLE", true);
    }

    public void setCardLogosEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_LOGOS_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("CARD_LOGOS_ENABLE", enabled);
            }
        }
    }

    /**
     * Server and local flags work in pairs. isFloatEnabled needs both to be true, and the server
     * flag defaults to false, so the float view stays off until that flag is stored as true.
     */
    public boolean isFloatEnableServer() {
        return ConfigWrapper.getBoolean("float_enable_server", false);
    }

    public boolean isFloatEnableLocal() {
        return ConfigWrapper.getBoolean("float_enable_local", true);
    }

    public void setFloatEnableLocal(boolean enabled) {
        ConfigWrapper.putBoolean("float_enable_local", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("float_enable_local", enabled);
            }
        }
    }

    public void setFloatEnableServer(boolean enabled) {
        ConfigWrapper.putBoolean("float_enable_server", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("float_enable_server", enabled);
            }
        }
    }

    public boolean isSaveAccount() {
        return ConfigWrapper.getBoolean("SAVE_ACCOUNT", true);
    }

    public boolean isSaveAccountServer() {
        return ConfigWrapper.getBoolean("SAVE_ACCOUNT_SERVER", false);
    }

    public void setSaveAccount(boolean enabled) {
        LogUtil.info("ConfigManager", "[account]" + enabled);
        ConfigWrapper.putBoolean("SAVE_ACCOUNT", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("SAVE_ACCOUNT", enabled);
            }
        }
    }

    /**
     * Unlike setSaveAccount, this commits without telling any listener.
     */
    public void setSaveAccountServer(boolean enabled) {
        LogUtil.info("ConfigManager", "[account]" + enabled);
        ConfigWrapper.putBoolean("SAVE_ACCOUNT_SERVER", enabled);
        ConfigWrapper.commit();
    }

    public boolean isBannerEnableServer() {
        return ConfigWrapper.getBoolean("banner_enable_server", false);
    }

    public boolean isBannerEnableLocal() {
        return ConfigWrapper.getBoolean("banner_enable_local", true);
    }

    /**
     * The value is stored under banner_enable_local, but listeners are told BANNER_LOCAL_ENABLE,
     * so a listener must match the notified key. setBannerEnableServer does the same with
     * BANNER_SERVER_ENABLE.
     */
    public void setBannerEnableLocal(boolean enabled) {
        ConfigWrapper.putBoolean("banner_enable_local", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("BANNER_LOCAL_ENABLE", enabled);
            }
        }
    }

    public void setBannerEnableServer(boolean enabled) {
        ConfigWrapper.putBoolean("banner_enable_server", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("BANNER_SERVER_ENABLE", enabled);
            }
        }
    }

    // Compares today's date (GMT+8) with the stored one and stores today's date when it is newer.
    public Boolean isDateStale() {
        Boolean isDateStale = false;
        ArrayList<String> storedDate = new ArrayList<String>();
        // android.text.format.Time fields in the GMT+8 zone. The month is zero-based (0 to 11),
        // and that zero-based value is what gets stored.
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;
        // Fills the list from storage. A list with fewer than three entries counts as stale.
        ConfigWrapper.getStringList(ConfigKeys2.LAST_CHECK_DATE, storedDate);
        if (storedDate.size() > 2) {
            // Entries must be decimal integers; otherwise parseInt throws NumberFormatException,
            // which is not caught here.
            int storedYear = Integer.parseInt(storedDate.get(0));
            int storedMonth = Integer.parseInt(storedDate.get(1));
            int storedDay = Integer.parseInt(storedDate.get(2));

            // Year, month and day are tested in that order, each only against its stored part.
            // Example: stored day 5 and today day 6 in the same year and month gives true; a
            // second call on day 6 finds nothing smaller and gives false.
            if (storedYear < year) {
                isDateStale = true;
            } else if (storedMonth < month) {
                isDateStale = true;
            } else if (storedDay < day) {
                isDateStale = true;
            }
        } else {
            isDateStale = true;
        }

        // Only a stale result rewrites the list, so after a true return the stored date is
        // today's.
        if (isDateStale) {
            storedDate.clear();
            storedDate.add(Integer.toString(year));
            storedDate.add(Integer.toString(month));
            storedDate.add(Integer.toString(day));
            ConfigWrapper.putStringList(ConfigKeys2.LAST_CHECK_DATE, storedDate);
            ConfigWrapper.commit();
        }

        // Returns a boxed Boolean; every path here sets it to true or false.
        return isDateStale;
    }

    public boolean isHotCardFromServer() {
        return ConfigWrapper.getBoolean("HOT_CARD_FROM_SERVER_ENABLE", false);
    }
    public void setHotCardFromServer(boolean enabled) {
        ConfigWrapper.putBoolean("HOT_CARD_FROM_SERVER_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("HOT_CARD_FROM_SERVER_ENABLE", enabled);
            }
        }
    }

    public void setHotCardTitle(String title) {
        ConfigWrapper.putString("HOT_CARD_TITLE", title);
        ConfigWrapper.commit();
    }

    /**
     * Returns null, not "", when no title has been stored.
     */
    public String getHotCardTitle() {
        return ConfigWrapper.getString("HOT_CARD_TITLE", null);
    }

    public boolean isHotCardEnabled() {
        return ConfigWrapper.getBoolean("HOT_CARD_ENABLE", true);
    }

    public void setHotCardEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("HOT_CARD_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("HOT_CARD_ENABLE", enabled);
            }
        }
    }

    public boolean isCardNewsEnabled() {
        return ConfigWrapper.getBoolean("CARD_NEWS_ENABLE", true);
    }

    public void setCardNewsEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_NEWS_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("CARD_NEWS_ENABLE", enabled);
            }
        }
    }

    public boolean isCardNavigateEnabled() {
        return ConfigWrapper.getBoolean("CARD_NAVIGATE_ENABLE", true);
    }

    public void setCardNavigateEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_NAVIGATE_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("CARD_NAVIGATE_ENABLE", enabled);
            }
        }
    }

    public boolean isCardToolsEnabled() {
        return ConfigWrapper.getBoolean("CARD_TOOLS_ENABLE", true);
    }

    public void setCardToolsEnabled(boolean enabled) {
        ConfigWrapper.putBoolean("CARD_TOOLS_ENABLE", enabled);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("CARD_TOOLS_ENABLE", enabled);
            }
        }
    }

    /**
     * Each key gets its own slot: key "a" writes VERSION_UPDATE_CHECK_a, and getVersionUpdateCheck
     * reads it back with default 0.
     */
    public void setVersionUpdateCheck(String key, int value) {
        ConfigWrapper.putInt("VERSION_UPDATE_CHECK_" + key, value);
        ConfigWrapper.commit();
    }

    public int getVersionUpdateCheck(String key) {
        return ConfigWrapper.getInt("VERSION_UPDATE_CHECK_" + key, 0);
    }

    public void setSearchViewPagerIndex(int index) {
        ConfigWrapper.putInt("SEARCH_VIEW_PAGER_INDEX", index);
        ConfigWrapper.commit();
    }

    public int getSearchViewPagerIndex() {
        return ConfigWrapper.getInt("SEARCH_VIEW_PAGER_INDEX", 0);
    }

    public int getSlidingBackForward() {
        // Default 1, the same value resetToDefaults writes.
        return ConfigWrapper.getInt("SLIDING_BACK_FORWARD", 1);
    }

    public void setSlidingBackForward(int mode) {
        ConfigWrapper.putInt("SLIDING_BACK_FORWARD", mode);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onIntChanged("SLIDING_BACK_FORWARD", mode);
            }
        }
    }

    public boolean isGuideViewFinished() {
        return ConfigWrapper.getBoolean("GUIDEVIEW_FINISHED", false);
    }

    public void setGuideViewFinished(boolean finished) {
        ConfigWrapper.putBoolean("GUIDEVIEW_FINISHED", finished);
        ConfigWrapper.commit();
    }

    public boolean isThanksgivingGuideFinished() {
        return ConfigWrapper.getBoolean("GUIDEVIEW_THANKSGIVING_FINISHED", false);
    }

    public void setThanksgivingGuideFinished(boolean finished) {
        ConfigWrapper.putBoolean("GUIDEVIEW_THANKSGIVING_FINISHED", finished);
        ConfigWrapper.commit();
    }

    public void setUserUa(String userAgent) {
        ConfigWrapper.putString("USER_UA", userAgent);
        ConfigWrapper.commit();
    }

    public String getUserUa() {
        return ConfigWrapper.getString("USER_UA", "");
    }

    public void setCustomUa(String customUa) {
        ConfigWrapper.putString("CUSTOM_UA", customUa);
        ConfigWrapper.commit();
    }

    public void setDefaultUa(String defaultUa) {
        ConfigWrapper.putString("DEFAULT_UA", defaultUa);
        ConfigWrapper.commit();
    }

    public String getDefaultUa() {
        return ConfigWrapper.getString("DEFAULT_UA", "");
    }

    /**
     * Prefers CUSTOM_UA. TextUtils.isEmpty treats null and "" alike, so either one falls back to
     * DEFAULT_UA, and the result is "" when neither is stored. USER_UA is never consulted here.
     */
    public String getEffectiveUa() {
        String userAgent = ConfigWrapper.getString("CUSTOM_UA", "");
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = ConfigWrapper.getString("DEFAULT_UA", "");
        }
        return userAgent;
    }

    public void setDisableScreenShot(boolean disable) {
        ConfigWrapper.putBoolean("DISABLE_SCREEN_SHOT", disable);
        ConfigWrapper.commit();
    }

    public boolean isDisableScreenShot() {
        return ConfigWrapper.getBoolean("DISABLE_SCREEN_SHOT", false);
    }

    public long getSendLogoTimestamp() {
        return ConfigWrapper.getLong("SEND_LOGO_TIMESTAMP", 0L);
    }

    public void setSendLogoTimestamp(long timestamp) {
        ConfigWrapper.putLong("SEND_LOGO_TIMESTAMP", timestamp);
        ConfigWrapper.commit();
    }

    public void setDefaultBookmarkHistory(int mode) {
        ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY", mode);
        ConfigWrapper.commit();
    }

    public int getDefaultBookmarkHistory() {
        return ConfigWrapper.getInt("DEFAULT_BOOKMARK_HISTORY", 0);
    }

    public long getCheckLiveTimestamp() {
        return ConfigWrapper.getLong("CHECK_LIVE_TIMESTAMP", 0L);
    }

    public void setCheckLiveTimestamp(long time) {
        ConfigWrapper.putLong("CHECK_LIVE_TIMESTAMP", time);
        ConfigWrapper.commit();
    }

    public int getWelcomeShowCount(long id) {
        // The id is appended to the key, so id 7 reads WELCOME_SHOW7 with default 0.
        return ConfigWrapper.getInt("WELCOME_SHOW" + String.valueOf(id), 0);
    }

    /**
     * Reads, adds one, writes and commits: two calls in turn take a count from 0 to 2.
     */
    public void incrementWelcomeShow(long id) {
        int count = getWelcomeShowCount(id) + 1;
        ConfigWrapper.putInt("WELCOME_SHOW" + String.valueOf(id), count);
        ConfigWrapper.commit();
    }

    public boolean isPrivacyMode() {
        return ConfigWrapper.getBoolean("PRIVACY_MODE", false);
    }

    public void setPrivacyMode(boolean mode) {
        ConfigWrapper.putBoolean("PRIVACY_MODE", mode);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("PRIVACY_MODE", mode);
            }
        }
    }

    public void setUserTypeDefault() {
        // Stores the fixed value 2; no method in this class reads user_type back.
        ConfigWrapper.putInt("user_type", 2);
        ConfigWrapper.commit();
    }

    public void setNightModeBrightness(int brightness) {
        ConfigWrapper.putInt("NIGHT_MODE_BRIGHTNESS", brightness);
        ConfigWrapper.commit();
    }

    public int getNightModeBrightness() {
        // -1 means no brightness has been stored.
        return ConfigWrapper.getInt("NIGHT_MODE_BRIGHTNESS", -1);
    }

    /**
     * Adds count to the stored total. Example: a total of 10 and count 3 store 13. Listeners
     * receive only the increment, 3, and only when the commit succeeded, count is above zero and
     * isToast is true. A negative count lowers the total and notifies no one.
     */
    public void addAdBlockedCount(int count, boolean isToast) {
        ConfigWrapper.putInt("AD_BLOCKED_COUNT", getAdBlockedCount() + count);
        if (ConfigWrapper.commit() && count > 0 && isToast) {
            for (PreferenceListener o : observers) {
                o.onIntChanged("AD_BLOCKED_COUNT", count);
            }
        }
    }

    /**
     * Only informs listeners; nothing is stored.
     */
    public void notifyAdToast(boolean enable) {
        for (PreferenceListener o : observers) {
            o.onBooleanChanged("IS_AD_TOAST", enable);
        }
    }

    /**
     * No listener is told about the reset.
     */
    public void resetAdBlockedCount() {
        ConfigWrapper.putInt("AD_BLOCKED_COUNT", 0);
        ConfigWrapper.commit();
    }

    public int getAdBlockedCount() {
        return ConfigWrapper.getInt("AD_BLOCKED_COUNT", 0);
    }

    public boolean isAdBlockTipEnabled() {
        return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK_TIP", true);
    }

    public int getCurrentSkin() {
        return ConfigWrapper.getInt("CURRENT_SKIN", 0);
    }
    public void setCurrentSkin(int skinId) {
        ConfigWrapper.putInt("CURRENT_SKIN", skinId);
        ConfigWrapper.commit();
    }

    public boolean isOnlyWifiDownload() {
        return ConfigWrapper.getBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", true);
    }

    public void setOnlyWifiDownload(boolean flag) {
        ConfigWrapper.putBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", flag);
        if (ConfigWrapper.commit()) {
            for (PreferenceListener o : observers) {
                o.onBooleanChanged("ENABLE_ONLY_WIFI_DOWNLOAD", flag);
            }
        }
    }

    /**
     * Counts eight switches, each read from storage. With an empty store, weather, navigate, news,
     * tools and logos default to true, while banner, hot card and float need a server flag that
     * defaults to false, so the result is 5.
     */
    public int countEnabledCards() {
        int count = 0;
        if (isCardWeatherEnabled()) {
            count++;
        }
        if (isCardNavigateEnabled()) {
            count++;
        }
        if (isBannerEnabled()) {
            count++;
        }
        if (isHotCardActive()) {
            count++;
        }
        if (isCardNewsEnabled()) {
            count++;
        }
        if (isCardToolsEnabled()) {
            count++;
        }
        if (isFloatEnabled()) {
            count++;
        }
        if (isCardLogosEnabled()) {
            count++;
        }

        return count;
    }

    /**
     * Needs both flags to be true and logs its verdict on every call; the server flag is read a
     * second time only for the log.
     */
    public boolean isBannerEnabled() {
        boolean result = false;
        if (isBannerEnableServer() && isBannerEnableLocal()) {
            LogUtil.debug("ConfigManager", "isBannerEnableServer is :" + isBannerEnableServer());
            LogUtil.debug("ConfigManager", "isBannerEnable is true!!!");
            result = true;
        }
        else {
            LogUtil.debug("ConfigManager", "isBannerEnable is false!!!");
        }
        return result;
    }

    /**
     * True only when the server flag, default false, and the local flag, default true, are both
     * set.
     */
    public boolean isHotCardActive() {
        return isHotCardFromServer() && isHotCardEnabled();
    }

    public boolean isFloatEnabled() {
        return isFloatEnableServer() && isFloatEnableLocal();
    }

    /** The float view's config as the server's switch stored it: on or off, its picture and its link. */
    public BannerData getFloatViewData() {
        return new BannerData(isFloatEnableServer(), ConfigWrapper.getString("float_img_url", null),
                ConfigWrapper.getString("float_link_url", null), null, null, null, null);
    }

    public CharSequence getBannerImgUrl() {
        return ConfigWrapper.getString("bannerImgUrl", null);
    }

    public void setBannerImgUrl(String imgUrl) {
        ConfigWrapper.putString("bannerImgUrl", imgUrl);
        ConfigWrapper.commit();
    }

    /**
     * Only relays the title to listeners under ON_PAGE_STARTED; nothing is stored.
     */
    public void notifyPageStarted(String title) {
        for (PreferenceListener o : observers) {
            o.onStringChanged("ON_PAGE_STARTED", title);
        }
    }

    public boolean isReadModeEnabled() {
        return ConfigWrapper.getBoolean("read_mode_enable", true);
    }
    public void setReadModeEnabled(boolean enable) {
        ConfigWrapper.putBoolean("read_mode_enable", enable);
        ConfigWrapper.commit();
    }

    public boolean getBooleanSettingDefaultFalse(String key) {
        return ConfigWrapper.getBoolean(key, false);
    }

    public void setBooleanSetting(String key,boolean value) {
        ConfigWrapper.putBoolean(key, value);
        ConfigWrapper.commit();
    }

    public boolean getBooleanSettingDefaultTrue(String key) {
        return ConfigWrapper.getBoolean(key, true);
    }

    public void saveBooleanSetting(String key, boolean value) {
        ConfigWrapper.putBoolean(key, value);
        ConfigWrapper.commit();
    }

    /**
     * Removes both keys, then makes a single commit for the two removals.
     */
    public void removeSettings(String key0, String key1) {
        ConfigWrapper.remove(key0);
        ConfigWrapper.remove(key1);
        ConfigWrapper.commit();
    }

    public void notifySearchKeyChanged(String text) {
        for (PreferenceListener o : observers) {
            o.onStringChanged("search_key_changed", text);
        }
    }

    public void notifyImHidden() {
        for (PreferenceListener o : observers) {
            o.onBooleanChanged("HIDE_IM", true);
        }
    }

    /**
     * Takes the key from ConfigKeys2 and always passes true; notifyOptionB does the same with
     * OPTION_B.
     */
    public void notifyOptionA() {
        for (PreferenceListener o : observers) {
            o.onBooleanChanged(ConfigKeys2.OPTION_A, true);
        }
    }

    public void notifyOptionB() {
        for (PreferenceListener o : observers) {
            o.onBooleanChanged(ConfigKeys2.OPTION_B, true);
        }
    }

    public String getSearchEngineVersion() {
        return ConfigWrapper.getString("search_engine_v", null);
    }

    public void setSearchEngineVersion(String searchEngineVersion) {
        ConfigWrapper.putString("search_engine_v", searchEngineVersion);
        ConfigWrapper.commit();
    }

    public void setSearchEngineList(String searchEngineList) {
        ConfigWrapper.putString("search_engine_list", searchEngineList);
        ConfigWrapper.commit();
    }

    public String getSearchEngineList() {
        return ConfigWrapper.getString("search_engine_list", null);
    }

    public String getLastSearchEngineList() {
        return ConfigWrapper.getString("search_engine_last_list", "");
    }

    // The names other files call these settings by.

    public void addListener(PreferenceListener observer) {
        addObserver(observer);
    }

    public boolean isCustomTimeEnabled() {
        return isSetTimeEnabled();
    }

    public void setCustomTimeEnabled(boolean enabled) {
        setSetTimeEnabled(enabled);
    }

    /**
     * Forwards to setNightModeAsync, so the change runs inside ThreadManager.execute, not on the
     * calling thread.
     */
    public void setNightModeOn(boolean enabled) {
        setNightModeAsync(enabled);
    }

    public int getSlidingType() {
        return getSlidingBackForward();
    }

    public int getSearchEngineIndex() {
        return getSearchEngine();
    }

    public boolean isAccountEnabledByServer() {
        return isSaveAccountServer();
    }

    public boolean isSaveAccountEnabled() {
        return isSaveAccount();
    }

    public void setSaveAccountEnabled(boolean enabled) {
        setSaveAccount(enabled);
    }

    public String getDefaultUserAgent() {
        return getDefaultUa();
    }

    /**
     * Returns the effective agent, so with no custom agent stored it gives the default agent
     * rather than "".
     */
    public String getCustomUserAgent() {
        return getEffectiveUa();
    }

    /**
     * Writes USER_UA, not CUSTOM_UA; setCustomUserAgent below is the one that writes CUSTOM_UA.
     */
    public void setCurrentUserAgent(String userAgent) {
        setUserUa(userAgent);
    }

    public void setCustomUserAgent(String userAgent) {
        setCustomUa(userAgent);
    }

    public String getSearchEngineListJson() {
        return getSearchEngineList();
    }

    public void setHotCardActive(boolean enabled) {
        setHotCardEnabled(enabled);
    }

    /**
     * Stores user_type 2 through setUserTypeDefault.
     */
    public void markLogoCustomized() {
        setUserTypeDefault();
    }

    /**
     * Writes the DISABLE_SCREEN_SHOT flag, so isDisableScreenShot afterwards returns the value
     * passed here.
     */
    public void setLogoChanged(boolean changed) {
        setDisableScreenShot(changed);
    }

    /**
     * Only notifies listeners with OPTION_B; nothing is counted or stored.
     */
    public void recordNavigateClick() {
        notifyOptionB();
    }

    /**
     * Defaults to true, so a plugin with no stored key counts as enabled; isPluginInstalled
     * defaults to false instead.
     */
    public boolean isPluginEnabled(String extKey) {
        return getBooleanSettingDefaultTrue(extKey);
    }

    public void setPluginEnabled(String extKey, boolean enabled) {
        setBooleanSetting(extKey, enabled);
    }

    public boolean isPluginInstalled(String pluginId) {
        return getBooleanSettingDefaultFalse(pluginId);
    }

    public boolean containsSetting(String key) {
        return ConfigWrapper.contains(key);
    }

    public boolean containsPluginSetting(String key) {
        return containsSetting(key);
    }

    /**
     * True when vc-blockHelper has never been stored.
     */
    public boolean isBlockHelperEnabled() {
        return getBooleanSettingDefaultTrue("vc-blockHelper");
    }
}
