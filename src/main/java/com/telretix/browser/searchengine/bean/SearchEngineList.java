package com.telretix.browser.searchengine.bean;

import java.util.List;

/** The search-engine answer: {"code", "version", "dataList": [SearchEngineVo...]}. */
public class SearchEngineList {

    /** "1" rejects the answer. */
    private String code;
    private String version;
    private List<SearchEngineVo> dataList;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public List<SearchEngineVo> getDataList() {
        return dataList;
    }
}
