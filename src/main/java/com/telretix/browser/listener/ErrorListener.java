/*
 * Single callback receiving an int code, a message and one extra string parameter.
 */
package com.telretix.browser.listener;

public interface ErrorListener {
    void onError(int code, String msg, String param);
}
