/*
 * Callbacks for a tap on an entry and for a change of a check box.
 */
package com.telretix.browser.bookmark;

public interface IBookmarkItemClick {
    void onClick(BookmarkInfo info);

    void onCheckedChange();
}
