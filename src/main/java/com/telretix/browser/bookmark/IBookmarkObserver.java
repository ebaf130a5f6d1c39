package com.telretix.browser.bookmark;

import java.util.List;

public interface IBookmarkObserver {
    /** list: the removed entries, or null when the entries changed otherwise. */
    void notifyBookmarkChanged(int type, List<BookmarkInfo> list, boolean isInit);
}
