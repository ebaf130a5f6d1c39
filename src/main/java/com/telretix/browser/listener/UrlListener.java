/*
 * Single string callback. The request methods in HttpProxy pass null to onUrl on failure, so
 * implementers must handle null.
 */
package com.telretix.browser.listener;

public interface UrlListener {
    void onUrl(String url);
}
