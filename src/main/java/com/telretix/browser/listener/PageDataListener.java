/*
 * Callback passing a TabContainer, a webview type string and a string-to-string page data map.
 */
package com.telretix.browser.listener;

import com.telretix.browser.tabview.TabContainer;

import java.util.Map;

public interface PageDataListener {
    void onPageData(TabContainer tabContainer, String webviewType, Map<String, String> pageData);
}
