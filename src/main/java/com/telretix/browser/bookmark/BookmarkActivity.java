/*
 * Hosts two pager pages, HistoryView and BookmarkView, and keeps the chosen page both in the
 * static mPageSelected and in ConfigManager, so the next opening starts there. The editing flag
 * lives here but changes only in onEditStateChanged, the EditStateListener handed to
 * bookmarkView.init. The edit button and back press only ask BookmarkView to switch state. Taps on
 * bookmark rows come back through onClick: a bookmark loads in the current tab and closes the
 * screen, and a folder is entered.
 */
package com.telretix.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTabViewPager;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.history.HistoryManager;
import com.telretix.browser.history.HistoryView;
import com.telretix.browser.listener.EditStateListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;

import java.util.Arrays;

/**
 * The history page and the bookmark page, opening on the one last shown. On the bookmark page a
 * folder opens in place, a bookmark opens in the current tab. Back leaves edit mode, then goes up a
 * folder, then closes.
 */
public class BookmarkActivity extends LemonBaseActivity implements IBookmarkItemClick, IBookmarkDeleteCallback,
        IBookmarkNewFolderCallback, EditStateListener {

    /** The page shown: 0 is the history page, 1 the bookmark page, whose edit button BookmarkView enables. */
    public static int mPageSelected = 1;

    private BookmarkView bookmarkView;
    private TextView btnEdit;
    /**
     * Mirrors BookmarkView's edit state. It is set only when the listener reports back.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        // Restores the last page from config before anything reads mPageSelected.
        mPageSelected = ConfigManager.getInstance().getDefaultBookmarkHistory();
        btnEdit = (TextView) findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite state. The editing flag flips only when onEditStateChanged
                // is called.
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
        CommonTabViewPager tabs = (CommonTabViewPager) findViewById(R.id.bookmark_tabs);
        tabs.setStyle(1);
        tabs.setTitles(Arrays.asList(getString(R.string.history_title), getString(R.string.bookmark_title)));
        // The order here fixes the page indexes: 0 is history and 1 is bookmarks, matching
        // mPageSelected and the checks in showPage and onBackPressed.
        tabs.setPageViews(Arrays.<View>asList(new HistoryView(this), bookmarkView));
        bookmarkView.init(this, this, this, btnEdit, this);
        ((ViewPager) findViewById(R.id.common_tab_pager)).setCurrentItem(mPageSelected);
        showPage(mPageSelected);
        tabs.setOnPageChangedListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /** The edit button belongs to the bookmark page; the next opening shows this page. */
    private void showPage(int position) {
        mPageSelected = position;
        // Saved on every switch so the next onCreate opens this page.
        ConfigManager.getInstance().setDefaultBookmarkHistory(position);
        btnEdit.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // Leaving the bookmark page while editing ends edit mode, so the hidden button is never
        // left in its "done" state.
        if (editing) {
            bookmarkView.changeEditState(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: first end edit mode, else go up one folder while
        // getCurrLevel is above 1 on the bookmark page, else close the screen.
        if (editing) {
            bookmarkView.changeEditState(false);
        } else if (mPageSelected == 1 && bookmarkView.getCurrLevel() > 1) {
            bookmarkView.goBackPrevLevel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        bookmarkView.destory();
        // Removes the listener so HistoryManager holds none from this screen once it is gone.
        HistoryManager.getInstance().setHistoryListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(BookmarkInfo info) {
        // Only type "url" is a bookmark. Any other type is treated as a folder and entered.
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
        // With no parent given, the new folder goes in the root folder, which is looked up by
        // ROOT_ID.
        intent.putExtra("info", parent != null ? parent : BookmarkManager.getInstance().queryBookmarkInfoById(BookmarkManager.ROOT_ID));
        startActivity(intent);
    }

    @Override
    public void onEditStateChanged(boolean editStateCurrent) {
        // The button reads "done" while editing and "edit" otherwise.
        editing = editStateCurrent;
        btnEdit.setText(editStateCurrent ? R.string.bookmark_done : R.string.bookmark_edit);
    }
}
