/*
 * Adapts one folder's entries to a DragSortListView and ties the list's choice mode to edit mode.
 * Check state reaches the entries by two paths. setAllChecked sets isChecked on every entry and
 * redraws. In CHOICE_MODE_MULTIPLE the list calls setChecked on each Row, which copies the state
 * onto the entry that row shows. Each row also records the x position of every touch-down in
 * BookmarkView.currentTouchX.
 */
package com.telretix.browser.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.telretix.browser.R;
import com.telretix.browser.listener.EditStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one bookmark folder. In edit mode the rows show a check box and a drag handle, and
 * the list's check state is written to each entry's isChecked.
 */
public class BookmarkListAdapter extends BaseAdapter {

    private final Context context;
    private final DragSortListView listView;
    private final EditStateListener editStateListener;
    /**
     * Replaced whole on each update. getData returns this same list, so changes made through it
     * show after notifyDataSetChanged.
     */
    private List<BookmarkInfo> data = new ArrayList<BookmarkInfo>();
    private boolean editing;

    public BookmarkListAdapter(Context context, DragSortListView listView, IBookmarkItemClick itemClick,
                               EditStateListener editStateListener) {
        this.context = context;
        this.listView = listView;
        this.editStateListener = editStateListener;
    }

    public List<BookmarkInfo> getData() {
        return data;
    }

    public void updateData(List<BookmarkInfo> list) {
        // Copied so that later changes to the caller's list do not move rows before the next
        // update. The list must not be null.
        data = new ArrayList<BookmarkInfo>(list);
        notifyDataSetChanged();
    }

    /**
     * Changes only the entries. The list's own checked positions are left as they are.
     */
    public void setAllChecked(boolean checked) {
        for (BookmarkInfo info : data) {
            info.isChecked = checked;
        }
        notifyDataSetChanged();
    }

    /** Clears every check and tells the edit state listener. */
    public void changeEditeState(boolean isEditing) {
        editing = isEditing;
        // MULTIPLE makes the list treat taps as checks and call setChecked on the Checkable rows.
        // NONE stops that.
        listView.setChoiceMode(isEditing ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        setAllChecked(false);
        if (editStateListener != null) {
            editStateListener.onEditStateChanged(isEditing);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BookmarkInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entry ids rather than positions, so an id follows its entry when the order changes.
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a Row is reused. Any other view is replaced by a new Row.
        Row row = convertView instanceof Row ? (Row) convertView : new Row(context);
        BookmarkInfo info = data.get(position);
        boolean isUrl = "url".equals(info.type);
        // Must point at the new entry before the list next calls setChecked. Otherwise a recycled
        // row would write to the entry it showed before.
        row.info = info;
        row.name.setText(info.name);
        row.url.setText(info.url);
        row.url.setVisibility(isUrl ? View.VISIBLE : View.GONE);
        row.icon.setImageResource(isUrl ? R.drawable.bookmark_icon_url : R.drawable.bookmark_icon_folder);
        row.check.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Sets the CheckBox directly rather than calling Row.setChecked, so drawing a row writes
        // nothing back to the entry.
        row.check.setChecked(info.isChecked);
        row.handle.setVisibility(editing ? View.VISIBLE : View.GONE);
        return row;
    }

    /** A row the list checks: its check state goes to the entry it shows. */
    static class Row extends LinearLayout implements Checkable {
        BookmarkInfo info;
        final TextView name;
        final TextView url;
        final ImageView icon;
        final CheckBox check;
        final View handle;

        Row(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_bookmark, this, true);
            name = (TextView) findViewById(R.id.tv_name);
            url = (TextView) findViewById(R.id.tv_url);
            icon = (ImageView) findViewById(R.id.iv_icon);
            check = (CheckBox) findViewById(R.id.cb_check);
            handle = findViewById(R.id.drag_handle);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Records x only on the down event, in the row's own coordinates.
                BookmarkView.currentTouchX = (int) ev.getX();
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void setChecked(boolean checked) {
            // info stays null until getView first binds this row.
            if (info != null) {
                info.isChecked = checked;
            }
            check.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            // Reads the CheckBox, which both setChecked and getView keep in step with the entry.
            return check.isChecked();
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
