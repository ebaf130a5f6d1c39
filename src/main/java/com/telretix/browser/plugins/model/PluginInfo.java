package com.telretix.browser.plugins.model;

/**
 * One entry of the server's plugin list (PluginJsonHelper.parseExtension fills it).
 */
public class PluginInfo {
    /** extId */
    public String id;
    public String extVer;
    /** MD5 of the plugin zip. */
    public String md5;
    /** sUpdate: "1" updates silently, "0" offers an update button. */
    public String updateFlag;
    /** The zip's address. */
    public String url;
    /** publicName */
    public String name;
    public String detailUrl;
    /** The zip's base name, which is the plugin's extName and its enabled-flag key. */
    public String extKey;
    /** extIcon */
    public String logoUrl;
}
