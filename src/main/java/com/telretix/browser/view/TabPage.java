/*
 * Builds a tab switcher card from a TabContainer. The constructor inflates the layout into the
 * card itself and fills in the title and snapshot. It sends a tap on the close button to the
 * TabPageListener and a tap on the card to onOpen, and getTab hands back the tab behind the card.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.tabview.TabContainer;

/**
 * One tab's card in the tab switcher: its title and picture; a tap opens the tab, close closes it.
 */
public class TabPage extends LinearLayout {

    private final TabContainer tab;

    public TabPage(Context context, final TabContainer tab, final TabPageListener listener, OnClickListener onOpen) {
        super(context);
        this.tab = tab;
        LayoutInflater.from(context).inflate(R.layout.view_tab_page, this, true);
        ((TextView) findViewById(R.id.tab_page_title)).setText(tab.getTitle());
        Bitmap snapshot = tab.getSnapshot();
        // Without a snapshot, the layout's own image stays in place.
        if (snapshot != null) {
            ((ImageView) findViewById(R.id.tab_page_snapshot)).setImageBitmap(snapshot);
        }
        // Passes the card itself, so the listener knows which one to remove.
        findViewById(R.id.tab_page_close).setOnClickListener(v -> listener.onTabPageRemoved(this));
        setOnClickListener(onOpen);
    }

    public TabContainer getTab() {
        return tab;
    }
}
