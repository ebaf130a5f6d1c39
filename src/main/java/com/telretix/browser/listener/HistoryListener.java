package com.telretix.browser.listener;

import com.telretix.browser.history.HistoryItem;

import java.util.List;

public interface HistoryListener {
    /**
     * The parameter is named bookmarkItems but holds HistoryItem entries.
     */
    void onHistoryLoaded(List<HistoryItem> bookmarkItems);
}
