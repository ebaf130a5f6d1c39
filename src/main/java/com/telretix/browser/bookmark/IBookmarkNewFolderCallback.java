package com.telretix.browser.bookmark;

public interface IBookmarkNewFolderCallback {
    /** parent: the folder shown, or null at the top level. */
    void notifyCreateNewFolder(BookmarkInfo parent);
}
