/*
 * Long-press popup for a single bookmark with four items: open in a background tab, delete after
 * confirmation, edit in EditBookmarkActivity, and share as plain text. The content view is built
 * in the constructor, and showAt places the popup against the anchor view. Each tap dismisses the
 * popup before its action runs.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.telretix.browser.R;
import com.telretix.browser.bookmark.BookmarkInfo;
import com.telretix.browser.bookmark.BookmarkManager;
import com.telretix.browser.bookmark.EditBookmarkActivity;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkMenu extends PopupWindow implements View.OnClickListener {

    private Context context;

    private final BookmarkInfo bookmark;

    private View anchorView;

    public BookmarkMenu(Context context, BookmarkInfo bookmark, View anchorView) {
        this.context = context;
        this.bookmark = bookmark;
        this.anchorView = anchorView;

        initContentView(context);
    }

    private void initContentView(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_bookmark, null);

        contentView.findViewById(R.id.item_open_back).setOnClickListener(this);
        contentView.findViewById(R.id.item_delete_bookmark).setOnClickListener(this);
        contentView.findViewById(R.id.item_modify).setOnClickListener(this);
        contentView.findViewById(R.id.item_share).setOnClickListener(this);

        // Fixed size in dp, taller than the folder menu's 92dp to fit four items, with a white
        // background and focus enabled.
        setWidth(DensityUtils.dip2px(context, 120));
        setHeight(DensityUtils.dip2px(context, 184));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is gone whichever item was tapped.
        dismiss();

        switch (v.getId()) {
            case R.id.item_open_back:
                Statistics.recordEvent("Bookmarks_Background_Open_click");
                // Adds a tab for the bookmark's URL, then openInBackground switches to the tab at
                // the position TabViewManager reports as current.
                TabViewManager.getInstance().addTab(bookmark.url, false, false);
                openInBackground();
                break;
            case R.id.item_delete_bookmark:
                // deleteBookmark takes a list, so the single bookmark is wrapped in one.
                List<BookmarkInfo> infos = new ArrayList<BookmarkInfo>();
                infos.add(bookmark);
                confirmDelete(infos);
                break;

            case R.id.item_modify:
                Intent intent = new Intent(context, EditBookmarkActivity.class);
                // The editor receives the parent folder looked up from parentId, plus the
                // bookmark's id, name, type and url as separate extras.
                intent.putExtra("info", BookmarkManager.getInstance().queryBookmarkInfoById(bookmark.parentId));
                intent.putExtra("id", bookmark.id);
                intent.putExtra("name", bookmark.name);
                intent.putExtra("type", bookmark.type);
                intent.putExtra("url", bookmark.url);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;

            // Last case, so the missing break changes nothing.
            case R.id.item_share:
                shareBookmark();
        }
    }

    private void openInBackground() {
        // Does nothing when the tab list is null or empty. A current position of -1 falls back to
        // index 0, so with tabs [A, B] and position -1 the switch goes to A.
        List<TabViewManager.TabItem> tabViewList = TabViewManager.getInstance().getTabList();
        int currentPosition = TabViewManager.getInstance().getCurrentPosition();
        if (tabViewList != null && tabViewList.size() > 0) {
            TabViewManager.getInstance().switchToTab(tabViewList.get(currentPosition == -1 ? 0 : currentPosition).tabView);
        }
    }

    private void shareBookmark() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is share_bookmark, the URL, a space, then share_from, joined with no
        // other separators.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                context.getResources().getString(R.string.share_bookmark) + bookmark.url + " " + context.getResources().getString(R.string.share_from));
        sendIntent.setType("text/plain");
        // Wrapped in a chooser, so the user picks the target app on each share.
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * After deleting and recording event a26, the bookmark count is read and sent 500 ms later
     * through ThreadManager; cancel only closes the dialog.
     */
    private void confirmDelete(final List<BookmarkInfo> bookmarks) {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.tips), context.getString(R.string.bookmark_delete_content));
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BookmarkManager.getInstance().deleteBookmark(bookmarks);
                Statistics.recordEvent("a26");
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Statistics.sendBookmarkCount(DeviceUtils.getBookmarkInfo(context));
                    }
                }, 500L);
            }
        });
        dialog.show();
    }

    public void showAt(int x) {
        // x shifts the popup sideways, and the vertical offset is minus a third of the anchor's
        // measured height; for example, a 90px anchor gives -30.
        showAsDropDown(anchorView, x, -anchorView.getMeasuredHeight() / 3);
    }
}
