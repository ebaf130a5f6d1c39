/*
 * Long-press popup for a bookmark folder with two items. Delete asks for confirmation and then
 * deletes the folder through BookmarkManager. Modify opens BookmarkCreateNewFolderActivity with
 * the folder and its parent. The content view is built in the constructor, and showAt places the
 * popup against the anchor view.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.telretix.browser.R;
import com.telretix.browser.bookmark.BookmarkCreateNewFolderActivity;
import com.telretix.browser.bookmark.BookmarkInfo;
import com.telretix.browser.bookmark.BookmarkManager;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderMenu extends PopupWindow implements View.OnClickListener {

    private Context context;

    private final BookmarkInfo bookmark;

    private View anchorView;

    public BookmarkFolderMenu(Context context, BookmarkInfo bookmark, View anchorView) {
        this.context = context;
        this.bookmark = bookmark;
        this.anchorView = anchorView;

        initContentView(context);
    }

    private void initContentView(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_bookmarl_folder, null);

        contentView.findViewById(R.id.item_delete_folder).setOnClickListener(this);
        contentView.findViewById(R.id.item_modify_folder).setOnClickListener(this);

        // Fixed size in dp, with a white background and focus enabled.
        setWidth(DensityUtils.dip2px(context, 120));
        setHeight(DensityUtils.dip2px(context, 92));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is gone whichever item was tapped.
        dismiss();

        switch (v.getId()) {
            case R.id.item_delete_folder:
                // deleteBookmark takes a list, so the single folder is wrapped in one.
                List<BookmarkInfo> infos = new ArrayList<BookmarkInfo>();
                infos.add(bookmark);
                confirmDeleteFolder(infos);
                break;

            case R.id.item_modify_folder:
                Intent intent = new Intent(context, BookmarkCreateNewFolderActivity.class);
                // Extras: key_type set to modify_folder, the parent folder looked up from parentId
                // as info, and this folder as modify_folder_info.
                intent.putExtra("key_type", "modify_folder");
                intent.putExtra("info", BookmarkManager.getInstance().queryBookmarkInfoById(bookmark.parentId));
                intent.putExtra("modify_folder_info", bookmark);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Same confirm flow as BookmarkMenu's delete, plus a warning line in its own color and a tip
     * text in the dialog.
     */
    private void confirmDeleteFolder(final List<BookmarkInfo> bookmarks) {
        final ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.tips),
                context.getString(R.string.bookmark_delete_content));
        dialog.setWarnText(context.getResources().getString(R.string.delete_folder_warn));
        dialog.setWarnTextColor(context.getResources().getColor(R.color.dialog_ssl_description_text_color));
        dialog.setTipText(context.getString(R.string.delete_folder_tip));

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
                // After deleting and recording event a26, the bookmark count is read and sent 500
                // ms later through ThreadManager, not right after the delete call.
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

    /**
     * x shifts the popup sideways, and the vertical offset is minus a third of the anchor's
     * measured height. For example, a 150px anchor gives -50, so the popup overlaps the anchor's
     * lower part.
     */
    public void showAt(int x) {
        showAsDropDown(anchorView, x, -anchorView.getMeasuredHeight() / 3);
    }
}
