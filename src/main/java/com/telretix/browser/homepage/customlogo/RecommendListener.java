package com.telretix.browser.homepage.customlogo;

/**
 * RecommendView and ClassifyView call onLoadSuccess after a cached or successful network load and
 * onLoadFailed on a network error.
 */
public interface RecommendListener {
    void onLoadSuccess();
    void onLoadFailed();
}
