package com.telretix.browser.bookmark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bookmark or folder. The entries form a tree by parentId; the root folder has id 1 and level 0.
 */
public class BookmarkInfo implements Serializable {

    public int id;
    public int parentId;
    public int level;
    public String name;
    /** "url" for a bookmark, anything else for a folder. */
    public String type;
    public String url;
    public int positionInList;
    public boolean isChecked;

    /** The direct children, from the store. */
    public List<BookmarkInfo> getChildBookMarkInfo() {
        List<BookmarkInfo> children = new ArrayList<BookmarkInfo>();
        for (BookmarkInfo info : BookmarkManager.getInstance().queryBookmarkInfo()) {
            if (info.parentId == id && info.id != id) {
                children.add(info);
            }
        }
        return children;
    }

    /** Entries travel through Intents as copies, so they are the same entry when their ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof BookmarkInfo && ((BookmarkInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
