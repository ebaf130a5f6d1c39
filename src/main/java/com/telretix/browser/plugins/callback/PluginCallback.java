package com.telretix.browser.plugins.callback;

/**
 * Told when a plugin's install ends, with the plugin's extId; it may be called on any thread.
 */
public interface PluginCallback {
    void onPluginStateChanged(String id);
}
