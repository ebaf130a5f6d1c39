package com.telretix.browser.searchengine.bean;

/** The saved search-engine JSON as SettingActivity loads it; none of its fields is read. */
public class SearchEngineLists {
}
