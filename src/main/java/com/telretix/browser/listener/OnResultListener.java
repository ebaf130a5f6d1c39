/*
 * Three callbacks: onStart with no data, and onFailure and onSuccess each carrying a string.
 */
package com.telretix.browser.listener;

public interface OnResultListener {
    void onStart();
    void onFailure(String s);
    void onSuccess(String s);
}
