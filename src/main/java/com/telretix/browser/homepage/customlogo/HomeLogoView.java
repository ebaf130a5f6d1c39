package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's logo grid: one LogoItem per tile, four to a row, and a trailing "添加" tile. A
 * long press on a tile opens the editor over the grid; the finger-up that ends that press moves
 * the editor's grid to the top.
 */
public class HomeLogoView extends LinearLayout {

    private static final int COLUMNS = 4;

    private final List<LogoItem> tiles = new ArrayList<LogoItem>();
    private ObservableScrollView scrollView;
    private ScrollPositionListener editLogo;
    private boolean logoLongClick;

    public HomeLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setScrollView(ObservableScrollView scrollView) {
        this.scrollView = scrollView;
        for (LogoItem tile : tiles) {
            tile.setContainers(scrollView, this);
        }
    }

    /** Also reaches the tiles already built: the home page fills the grid before it has the editor. */
    public void setEditLogo(ScrollPositionListener editLogo) {
        this.editLogo = editLogo;
        for (LogoItem tile : tiles) {
            tile.setEditLogoDelegate(editLogo);
        }
    }

    public void setLogos(List<LogoItem2> logos) {
        removeAllViews();
        tiles.clear();
        List<LogoItem2> items = new ArrayList<LogoItem2>(logos);
        LogoItem2 add = new LogoItem2();
        add.title = "添加";
        items.add(add);

        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LogoItem tile = new LogoItem(getContext());
            tile.setItem(items.get(i));
            tile.setContainers(scrollView, this);
            tile.setEditLogoDelegate(editLogo);
            row.addView(tile, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            tiles.add(tile);
        }
        // empty cells keep the tiles of a short last row as wide as the others
        for (int i = items.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }

    public void setIsLogoLongClick(boolean longClick) {
        logoLongClick = longClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (logoLongClick && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            logoLongClick = false;
            if (editLogo != null) {
                editLogo.onScrollEnd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
