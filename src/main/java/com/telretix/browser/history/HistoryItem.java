package com.telretix.browser.history;

/**
 * One visited page.
 */
public class HistoryItem {
    public long id;
    public String url;
    public String title;
}
