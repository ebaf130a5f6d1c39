package com.telretix.browser.config;

/**
 * Addresses of the app's own server and values shared across the app. The screen values are filled
 * by JuziApp at start.
 */
public class AppConfig {

    public static final String apiServerUrl = "http://api.example/";
    public static final String defaultApiUrl = "http://api.example/";
    /** Logo pictures, named by their MD5. */
    public static final String customImageUrl = "http://api.example/logo/";
    /** The plugin centre's page, which the market screen shows. */
    public static final String pluginCenterUrl = "http://api.example/activity/api/ext_center/center.html";

    public static final String countlyServerUrl = "http://api.example";
    public static final String countlyAppKey = "telretix-browser";

    /** The channel the app was built for, sent as cid. */
    public static final int originChannelId = 1000;

    public static boolean debugEnabled = false;

    /** Screen size in px; displayWidth and displayHeight are the same width and height. */
    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int displayHeight;
    /** Status bar height in px; systemStatusBarHeight is the same, read from the system at start. */
    public static int statusBarHeight;
    public static int systemStatusBarHeight;
    public static int touchSlop;
    public static int edgeSlop;
    public static boolean fullScreen;
    public static boolean bottomTipShown;
    public static boolean logoGuideShown;

    /** Night-mode brightness 0..255, -1 following the system. */
    public static int nightModeBrightness = -1;
    /** Half the brightness the slider starts from when the system is no longer followed. */
    public static int halfDefaultBrightness = 15;
}
