/*
 * Keeps the bottom bar's position in ConfigManager under a single key and tells every registered
 * listener after each write through setToolbarPos.
 */
package com.telretix.browser.manager;

import com.telretix.browser.interfaces.SettingsChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bottom bar's position (TOOLBAR_POS: 0 spread, 1 left, 2 right), stored with the other
 * settings; its listeners are told each change.
 */
public class SettingsManager {

    private static final String TOOLBAR_POS = "TOOLBAR_POS";
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SettingsManager instance = new SettingsManager();

    /**
     * A copy-on-write list lets a listener register or unregister while setToolbarPos is notifying
     * without a ConcurrentModificationException; the loop walks the list as it was when the loop
     * began.
     */
    private final List<SettingsChangeListener> listeners = new CopyOnWriteArrayList<SettingsChangeListener>();

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getToolbarPos() {
        return ConfigManager.getInstance().getIntSetting(TOOLBAR_POS);
    }

    /**
     * Stores first and then notifies, so a listener that calls getToolbarPos sees the new value;
     * listeners run on the caller's thread and are told even when the value did not change.
     */
    public void setToolbarPos(int toolbarPos) {
        ConfigManager.getInstance().setIntSetting(TOOLBAR_POS, toolbarPos);
        for (SettingsChangeListener listener : listeners) {
            listener.onIntSettingChanged(TOOLBAR_POS, toolbarPos);
        }
    }

    public void registerListener(SettingsChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SettingsChangeListener listener) {
        listeners.remove(listener);
    }
}
