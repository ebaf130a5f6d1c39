/*
 * Once an instance is added to a WebView as a JavaScript interface, page scripts can call each
 * annotated method. Every method passes its arguments unchanged to the PluginManager singleton,
 * with no checks and no switch of thread, so PluginManager receives these calls on the bridge
 * thread, not the main thread.
 */
package com.telretix.browser.plugins.controller;

import android.webkit.JavascriptInterface;

import com.telretix.browser.plugins.PluginManager;

/**
 * The JavaScript bridge of the plugin pages and plugin scripts: each call goes to PluginManager
 * (calls arrive on the WebView's bridge thread). Arguments are JSON texts as PluginManager reads them.
 */
public class VCExtensionCommunicateController {

    /**
     * Only methods carrying this annotation are visible to scripts on newer Android versions;
     * removing it hides the method from the page.
     */
    @JavascriptInterface
    public void installPlugin(String json) {
        PluginManager.getInstance().installPlugin(json);
    }

    @JavascriptInterface
    public void closeMarketActivity() {
        PluginManager.getInstance().closeMarketActivity();
    }

    @JavascriptInterface
    public void handleAvailability(String json) {
        PluginManager.getInstance().handleAvailability(json);
    }

    /**
     * This method and the next three take separate string arguments plus a callback name instead
     * of one JSON text.
     */
    @JavascriptInterface
    public void createFile(String path, String filename, String callback) {
        PluginManager.getInstance().createFile(path, filename, callback);
    }

    @JavascriptInterface
    public void readFile(String path, String filename, String callback) {
        PluginManager.getInstance().readFile(path, filename, callback);
    }

    @JavascriptInterface
    public void writeFile(String path, String filename, String content, String callback) {
        PluginManager.getInstance().writeFile(path, filename, content, callback);
    }

    @JavascriptInterface
    public void createDirectory(String path, String callback) {
        PluginManager.getInstance().createDirectory(path, callback);
    }

    @JavascriptInterface
    public void copyFile(String json) {
        PluginManager.getInstance().copyFile(json);
    }

    @JavascriptInterface
    public void listPluginFiles(String json) {
        PluginManager.getInstance().listPluginFiles(json);
    }

    @JavascriptInterface
    public void deleteFile(String json) {
        PluginManager.getInstance().deleteFile(json);
    }

    @JavascriptInterface
    public void copyPluginFile(String json) {
        PluginManager.getInstance().copyPluginFile(json);
    }

    @JavascriptInterface
    public void renameFile(String json) {
        PluginManager.getInstance().renameFile(json);
    }

    @JavascriptInterface
    public void startDownload(String json) {
        PluginManager.getInstance().startDownload(json);
    }

    /**
     * The only bridge method that returns a value: the calling script waits while PluginManager
     * answers on the bridge thread, then receives the result as a JavaScript boolean.
     */
    @JavascriptInterface
    public boolean isPluginEnabled(String json) {
        return PluginManager.getInstance().isPluginEnabled(json);
    }

    @JavascriptInterface
    public void setPluginEnabled(String json) {
        PluginManager.getInstance().setPluginEnabled(json);
    }

    @JavascriptInterface
    public void openUrl(String json) {
        PluginManager.getInstance().openUrl(json);
    }

    @JavascriptInterface
    public void playVideo(String json) {
        PluginManager.getInstance().playVideo(json);
    }

    @JavascriptInterface
    public void prefetchUrl(String json) {
        PluginManager.getInstance().prefetchUrl(json);
    }
}
