package com.telretix.browser.service;

/** The ad-block service, in its own process. */
interface IAdBlockService {
    /** Whether a request for url, made by the page at pageUrl, is an ad to leave unloaded. */
    boolean shouldBlock(String url, String pageUrl);

    /** Ends the service's process. */
    void exitProcess();
}
