package com.telretix.browser.config;

/**
 * Addresses of the app's own server and values shared across the app.
 */
public class AppConfig {

    public static final String apiServerUrl = "http://api.example/";
    public static final String defaultApiUrl = "http://api.example/";

    public static final String countlyServerUrl = "http://api.example";
    public static final String countlyAppKey = "telretix-browser";

    /** The channel the app was built for, sent as cid. */
    public static final int statusO = 1000;
}
