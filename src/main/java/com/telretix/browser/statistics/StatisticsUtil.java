package com.telretix.browser.statistics;

/**
 * The bookmark page's names for the Statistics reports.
 */
public class StatisticsUtil {

    public static void trackEvent(String tagName) {
        Statistics.recordEvent(tagName);
    }

    /** An event that is also one of the counters uploaded with the function statistics. */
    public static void trackOpenEvent(String tagName) {
        Statistics.recordEvent(tagName);
        Statistics.incrementStatCount(tagName);
    }

    public static void trackBookmarkCount(int count) {
        Statistics.sendBookmarkCount(count);
    }
}
