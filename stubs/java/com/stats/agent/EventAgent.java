package com.stats.agent;

import android.content.Context;

import com.telretix.browser.statistics.Statistics;

/**
 * Stand-in for the third-party analytics agent (com.stats.agent, cannot be had): an event is
 * recorded through the app's own Statistics.
 */
public class EventAgent {

    public static void onEvent(Context context, String eventId) {
        Statistics.recordEvent(eventId);
    }
}
