package com.telretix.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.listener.EditStateListener;
import com.telretix.browser.manager.TabViewManager;

/**
 * The bookmark page: a folder opens in place, a bookmark opens in the current tab. Back leaves edit
 * mode, then goes up a folder, then closes.
 */
public class BookmarkActivity extends LemonBaseActivity implements IBookmarkItemClick, IBookmarkDeleteCallback,
        IBookmarkNewFolderCallback, EditStateListener {

    /** The page shown: 1 is the bookmark page, whose edit button BookmarkView enables. */
    public static int mPageSelected = 1;

    private BookmarkView bookmarkView;
    private TextView btnEdit;
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        mPageSelected = 1;
        btnEdit = (TextView) findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkView.changeEditState(!editing);
            }
        });
        ((CommonTitleBar) findViewById(R.id.bookmark_title_bar)).setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bookmarkView = new BookmarkView(this);
        ((ViewGroup) findViewById(R.id.bookmark_container)).addView(bookmarkView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bookmarkView.init(this, this, this, btnEdit, this);
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            bookmarkView.changeEditState(false);
        } else if (bookmarkView.getCurrLevel() > 1) {
            bookmarkView.goBackPrevLevel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        bookmarkView.destory();
        super.onDestroy();
    }

    @Override
    public void onClick(BookmarkInfo info) {
        if ("url".equals(info.type)) {
            TabViewManager.getInstance().jsShowContent(info.url, null);
            finish();
        } else {
            bookmarkView.intoNextLevel(info);
        }
    }

    @Override
    public void onCheckedChange() {
        bookmarkView.updateCheckState();
    }

    @Override
    public void notifyDelete() {
        // BookmarkView has left edit mode and refreshed the page itself.
    }

    @Override
    public void notifyCreateNewFolder(BookmarkInfo parent) {
        Intent intent = new Intent(this, BookmarkCreateNewFolderActivity.class);
        intent.putExtra("info", parent != null ? parent : BookmarkManager.getInstance().queryBookmarkInfoById(BookmarkManager.ROOT_ID));
        startActivity(intent);
    }

    @Override
    public void onEditStateChanged(boolean editStateCurrent) {
        editing = editStateCurrent;
        btnEdit.setText(editStateCurrent ? R.string.bookmark_done : R.string.bookmark_edit);
    }
}
