/*
 * Single callback receiving progress as an int percentage.
 */
package com.telretix.browser.listener;

public interface OnProgressListener {
    void onProgress(int percentage);
}
