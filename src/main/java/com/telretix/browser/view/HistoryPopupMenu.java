/*
 * Long-press menu for one history entry with two actions. One opens the entry's URL in a new tab
 * and then re-selects the tab at the current index; the other deletes the entry after a confirm
 * dialog. The constructor inflates and sizes the window, show places it relative to the anchor
 * view, and every click dismisses the menu before acting.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.history.HistoryItem;
import com.telretix.browser.history.HistoryManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.utils.DensityUtils;

import java.util.List;

public class HistoryPopupMenu extends PopupWindow implements View.OnClickListener{
    private Context context;
    private HistoryItem historyItem;
    private View anchorView;

    public HistoryPopupMenu(Context context, HistoryItem historyItem, View anchorView) {
        this.context = context;
        this.historyItem = historyItem;
        this.anchorView = anchorView;

        setupContent(context);
    }

    private void setupContent(Context context) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_history, null);
        View content = menuView.findViewById(R.id.menu_bg);
        menuView.findViewById(R.id.item_open_back).setOnClickListener(this);
        menuView.findViewById(R.id.item_delete_history).setOnClickListener(this);

        // configure window
        this.setWidth(DensityUtils.dip2px(context, 120F));
        this.setHeight(DensityUtils.dip2px(context, 92F));
        // Focusable, so the popup takes key input such as back while it is open.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.setContentView(menuView);
    }

    public void show(int xoffset) {
        // The y offset is the negated height divided by three, truncated toward zero, which lifts
        // the popup over the anchor. Example: a 90 px anchor gives -30, and an unmeasured anchor
        // gives 0.
        this.showAsDropDown(anchorView, xoffset, - anchorView.getMeasuredHeight() / 3);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is gone before the tab switch or the dialog appears.
        this.dismiss();
        switch (v.getId()) {
            case R.id.item_open_back:
                TabViewManager.getInstance().addTab(historyItem.url, false, false);
                openBackTab();
                break;
            case R.id.item_delete_history:
                confirmDeleteHistory();
                break;
            default:
                break;
        }
    }

    private void openBackTab() {
        List<TabViewManager.TabEntry> tabs = TabViewManager.getInstance().getTabs();
        int position = TabViewManager.getInstance().getCurrentIndex();
        if (tabs != null && tabs.size() > 0) {
            // A -1 from getCurrentIndex falls back to the first tab, and a null or empty list
            // switches nothing. Example: index -1 with three tabs selects tabs.get(0).
            int pendingOpenIndex = (position != -1) ? position : 0;
            TabViewManager.getInstance().switchToTab(tabs.get(pendingOpenIndex).tab);
        }
    }

    private void confirmDeleteHistory() {
        // Cancel only closes the dialog; OK closes it and deletes the entry by its id.
        final ConfirmDialog dialog = new ConfirmDialog(context,
                context.getString(R.string.tips),
                context.getString(R.string.history_clean_content));
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryManager.getInstance().deleteHistory(historyItem.id);
            }
        });
        dialog.show();
    }
}
