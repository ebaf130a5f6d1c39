package com.telretix.browser.searchengine.bean;

/**
 * One search engine as the server (and the bundled default_search_engine.txt) lists it. Lists
 * sort by {@code sort}, the order the stored SEARCH_ENGINE index refers to.
 */
public class SearchEngineVo implements Comparable<SearchEngineVo> {

    private int sort;
    private String engineName;
    /** Icon URL. */
    private String enginePic;
    /** Search address up to its query, e.g. "https://m.sm.cn/s?". */
    private String url;
    /** Name of the query parameter that carries the typed words, e.g. "q". */
    private String engineKeyWord;
    /** "1" for the engine the server proposes as default. */
    private String isDefault;
    /** baidu, haosou, sougou, shenma, google or bing. */
    private String engineFlag;
    private String redirectUrl;

    public String getEngineName() {
        return engineName;
    }

    public String getEnginePic() {
        return enginePic;
    }

    public String getUrl() {
        return url;
    }

    public String getEngineKeyWord() {
        return engineKeyWord;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getEngineFlag() {
        return engineFlag;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public int compareTo(SearchEngineVo other) {
        return Integer.compare(sort, other.sort);
    }
}
