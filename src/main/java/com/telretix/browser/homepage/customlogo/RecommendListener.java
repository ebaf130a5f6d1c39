package com.telretix.browser.homepage.customlogo;

/**
 * RecommendView calls onComplete after a cached or successful network load and onFailed on a
 * network error.
 */
public interface RecommendListener {
    void onComplete();
    void onFailed();
}
