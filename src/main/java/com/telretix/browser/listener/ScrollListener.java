/*
 * Single callback receiving x and y offsets as floats.
 */
package com.telretix.browser.listener;

public interface ScrollListener {
    void onScroll(float xOffset,float yOffset);
}
