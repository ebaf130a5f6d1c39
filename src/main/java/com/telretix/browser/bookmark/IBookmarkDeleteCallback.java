/*
 * A callback that reports a delete.
 */
package com.telretix.browser.bookmark;

public interface IBookmarkDeleteCallback {
    void notifyDelete();
}
