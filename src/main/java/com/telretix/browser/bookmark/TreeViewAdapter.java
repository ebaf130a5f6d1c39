/*
 * Lists folders as an indented tree for a ListView. The constructor sorts a copy of the given
 * entries by positionInList. It then walks them depth-first from parent id 0, so each folder comes
 * right after its parent and before the parent's later siblings. getView indents each row by its
 * level and marks the row equal to the selected folder.
 */
package com.telretix.browser.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folders as a tree: each below its parent, indented by its level; the selected one is marked.
 */
public class TreeViewAdapter extends BaseAdapter {

    private final List<BookmarkInfo> folders = new ArrayList<BookmarkInfo>();
    private final Context context;
    private final BookmarkInfo selected;

    public TreeViewAdapter(List<BookmarkInfo> list, Context context, BookmarkInfo selected) {
        this.context = context;
        this.selected = selected;
        List<BookmarkInfo> sorted = new ArrayList<BookmarkInfo>(list);
        // Collections.sort is stable, so siblings with the same position keep the order they had
        // in the list.
        Collections.sort(sorted, new Comparator<BookmarkInfo>() {
            @Override
            public int compare(BookmarkInfo a, BookmarkInfo b) {
                return a.positionInList - b.positionInList;
            }
        });
        // Starts from entries whose parentId is 0, so only folders reachable from there appear.
        // For example, the root, then A (position 0) with its child A1, then B (position 1), give
        // the rows root, A, A1, B.
        addChildren(sorted, 0);
    }

    private void addChildren(List<BookmarkInfo> sorted, int parentId) {
        for (BookmarkInfo info : sorted) {
            // The check on id keeps an entry that is its own parent from recursing forever.
            if (info.parentId == parentId && info.id != parentId) {
                folders.add(info);
                addChildren(sorted, info.id);
            }
        }
    }

    /** The name to show; the root folder has none of its own. */
    static String displayName(Context context, BookmarkInfo folder) {
        // Falls back to the root label for null, the same way BookmarkManager treats a null folder
        // as the root.
        return folder == null || folder.id == BookmarkManager.ROOT_ID
                ? context.getString(R.string.bookmark_root) : folder.name;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public BookmarkInfo getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bookmark_tree, parent, false);
        }
        BookmarkInfo folder = folders.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(displayName(context, folder));
        // 12 dp plus 16 dp per level: the root at level 0 gets 12 dp, and a level-2 folder gets 44
        // dp.
        convertView.setPadding(DensityUtils.dip2px(context, 12 + 16 * folder.level), 0, 0, 0);
        convertView.findViewById(R.id.iv_selected).setVisibility(folder.equals(selected) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
