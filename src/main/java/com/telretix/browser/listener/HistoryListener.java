package com.telretix.browser.listener;

import com.telretix.browser.history.HistoryItem;

import java.util.List;

public interface HistoryListener {
    /**
     * Receives the history entries that were loaded.
     */
    void onHistoryLoaded(List<HistoryItem> historyItems);
}
