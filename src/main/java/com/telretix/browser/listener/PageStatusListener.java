/*
 * Reports a url with an int status and a boolean success flag.
 */
package com.telretix.browser.listener;

public interface PageStatusListener {
    void onPageStatus(String url, int status, boolean success);
}
