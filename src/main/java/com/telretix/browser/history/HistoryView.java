/*
 * Registers itself as the HistoryManager listener when built, so the manager fills the adapter at
 * once and refills it after each delete; onHistoryLoaded swaps in the whole list.
 * dispatchTouchEvent records the x of every touch before the list handles it, and the long-press
 * handler passes that x to the popup menu.
 */
package com.telretix.browser.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.listener.HistoryListener;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.view.HistoryPopupMenu;

import java.util.List;

/**
 * The history page beside the bookmark page: the visits newest first. A tap opens one in the
 * current tab and closes the screen; a long press shows its menu where the finger is.
 */
public class HistoryView extends ListView implements HistoryListener {

    private final ArrayAdapter<HistoryItem> adapter;
    /**
     * Last touch x in this view's coordinates, recorded before the list sees the event, so a long
     * press reads the x of its own finger.
     */
    private int touchX;

    public HistoryView(final Context context) {
        super(context);
        adapter = new ArrayAdapter<HistoryItem>(context, 0) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Only a new row is inflated; both texts are set every time, so a reused row shows
                // nothing from its previous item.
                if (row == null) {
                    row = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
                }
                ((TextView) row.findViewById(R.id.tv_name)).setText(getItem(position).title);
                ((TextView) row.findViewById(R.id.tv_url)).setText(getItem(position).url);
                return row;
            }
        };
        setAdapter(adapter);
        // Loads the url in the current tab through TabViewManager, then finishes the screen
        // through context, so this view must be built with an Activity.
        setOnItemClickListener((parent, view, position, id) -> {
            TabViewManager.getInstance().jsShowContent(adapter.getItem(position).url, null);
            ((Activity) context).finish();
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            new HistoryPopupMenu(context, adapter.getItem(position), view).show(touchX);
            // Consuming the long press keeps a tap from also firing after it.
            return true;
        });
        // Comes after setAdapter because the manager pushes rows during this call.
        HistoryManager.getInstance().setHistoryListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onHistoryLoaded(List<HistoryItem> items) {
        adapter.clear();
        adapter.addAll(items);
    }
}
