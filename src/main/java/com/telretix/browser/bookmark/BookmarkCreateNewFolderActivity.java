/*
 * Fills EditBookmarkActivity's hooks for folders. initFields hides the address field and picks new
 * or modify mode from the Intent. pickFolderIntent tells the folder picker which mode it serves.
 * save writes through BookmarkManager into the inherited parent field's folder, after checking the
 * depth limit.
 */
package com.telretix.browser.bookmark;

import android.content.Intent;
import android.view.View;

import com.telretix.browser.R;
import com.telretix.browser.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a folder in "info", or with "key_type" = "modify_folder" renames and moves the folder
 * "modify_folder_info".
 */
public class BookmarkCreateNewFolderActivity extends EditBookmarkActivity {

    /**
     * Non-null only in modify mode. Each of the three methods branches on it.
     */
    private BookmarkInfo folder;

    @Override
    protected void initFields() {
        urlText.setVisibility(View.GONE);
        if ("modify_folder".equals(getIntent().getStringExtra("key_type"))) {
            folder = (BookmarkInfo) getIntent().getSerializableExtra("modify_folder_info");
        }
        titleBar.setTitle(getString(folder != null ? R.string.bookmark_modify_folder_title : R.string.bookmark_new_folder_title));
        if (folder != null) {
            nameText.setText(folder.name);
        }
    }

    @Override
    protected Intent pickFolderIntent() {
        Intent intent = new Intent(this, BookmarkSavePathActivity.class);
        if (folder != null) {
            List<BookmarkInfo> list = new ArrayList<BookmarkInfo>();
            list.add(folder);
            intent.putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_EDIT_FOLDER);
            // The folder being moved is sent as a one-item list of selected entries.
            intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO_LIST, (Serializable) list);
        } else {
            intent.putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_NEW_FOLDER);
        }
        return intent;
    }

    @Override
    protected boolean save(String name) {
        // A null parent counts as level 0. The new folder sits one level deeper, so a parent
        // already at MAX_FOLDER_LEVEL is refused, while a parent one level lower passes.
        int parentLevel = parent != null ? parent.level : 0;
        if (parentLevel + 1 > BookmarkManager.MAX_FOLDER_LEVEL) {
            ToastUtil.getInstance().showToast(getString(R.string.cannot_create_folder_tip));
            return false;
        }
        if (folder != null) {
            // The url is null because a folder has none.
            BookmarkManager.getInstance().modifyBookmark(folder.id, name, null, parent);
        } else {
            BookmarkManager.getInstance().addFolder(name, parent);
        }
        return true;
    }
}
