package com.telretix.browser.statistics;

/**
 * Counts an event among the counters the statistics report sends (a15-a22 and the others).
 */
public class StatsHelper {

    public static void onEvent(String key) {
        Statistics.incrementStatCount(key);
    }
}
