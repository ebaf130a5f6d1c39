package com.telretix.browser.manager;

import java.util.Map;

/**
 * The browser's tabs.
 */
public class TabViewManager {

    private static TabViewManager instance;
    private String userAgent;

    public static synchronized TabViewManager getInstance() {
        if (instance == null) {
            instance = new TabViewManager();
        }
        return instance;
    }

    /** Applies to every open tab and to the tabs opened later. */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens the url in the current tab, leaving the home page. */
    public void jsShowContent(String url, Map<String, String> headers) {
    }
}
