/*
 * Progress callback with an int current value, a current file string and a boolean file-complete
 * flag.
 */
package com.telretix.browser.listener;

public interface StatusListener {
    void onProgressUpdate(int current, String currentFile, boolean fileComplete);
}
