/*
 * A vertical layout that pairs a row of title TextViews with a ViewPager built from a given list
 * of views. Title taps set the pager's page. The pager's callbacks move the indicator and recolour
 * the titles, and are then passed on to one optional listener. setTitles and setPageViews can be
 * called in either order and again later; each one rebuilds its own part and reapplies the
 * colours. The indicator's width comes from the view's width, so it is set again after each size
 * change.
 */
package com.telretix.browser.common.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages under a strip of titles. A tap on a title turns to its page; the indicator under the
 * strip follows the pager. Titles and pages match by index.
 */
public class CommonTabViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** Style 0: the strip in the title bar's colour. Style 1: a white strip. */
    private static final int[][] STYLE_COLORS = {
            // strip, title, chosen title and indicator
            {R.color.common_title_bar_bg, R.color.common_tab_text_on_bar, R.color.common_title_bar_text},
            {R.color.common_tab_strip_bg, R.color.common_tab_text, R.color.common_tab_selected},
    };

    private LinearLayout strip;
    private View indicator;
    private ViewPager pager;
    private final List<TextView> titleViews = new ArrayList<TextView>();
    /**
     * Replaced, not changed in place, on each setPageViews call; the adapter reads it through this
     * field.
     */
    private List<View> pages = new ArrayList<View>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * 0 unless setStyle is called; any value other than 1 uses the first colour row.
     */
    private int style;

    public CommonTabViewPager(Context context) {
        this(context, null);
    }

    public CommonTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.common_tab_view_pager, this);
        strip = (LinearLayout) findViewById(R.id.common_tab_strip);
        indicator = findViewById(R.id.common_tab_indicator);
        pager = (ViewPager) findViewById(R.id.common_tab_pager);
        pager.setOnPageChangeListener(this);
        // At this point there are no titles yet, so only the strip and indicator colours are set.
        applyStyle();
    }

    public void setStyle(int style) {
        this.style = style;
        applyStyle();
    }

    public void setTitles(List<String> titles) {
        // Clearing both keeps titleViews lined up with the strip's children on a repeated call.
        strip.removeAllViews();
        titleViews.clear();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the index, captured by the click listener below.
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(15);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every title an equal share of the strip.
            strip.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            titleViews.add(title);
        }
        applyStyle();
        // Before the first layout getWidth() is 0, so the indicator width stays 0 until
        // onSizeChanged places it again.
        updateIndicator(pager.getCurrentItem(), 0);
    }

    public void setPageViews(List<View> pageViews) {
        // Copied so that later changes to the caller's list do not change the page count behind
        // the adapter.
        pages = new ArrayList<View>(pageViews);
        // Keeps every page attached, with n - 1 pages on each side. The limit is never below 1,
        // since ViewPager does not accept less. For example, 3 pages give a limit of 2.
        pager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // Each position adds its own stored view, so a page view belongs to this pager
                // while it is attached.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        applyStyle();
    }

    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void applyStyle() {
        int[] colors = STYLE_COLORS[style == 1 ? 1 : 0];
        strip.setBackgroundResource(colors[0]);
        indicator.setBackgroundResource(colors[2]);
        int current = pager.getCurrentItem();
        for (int i = 0; i < titleViews.size(); i++) {
            // Only the current page's title gets the chosen colour, which is also the indicator's
            // colour.
            titleViews.get(i).setTextColor(getResources().getColor(i == current ? colors[2] : colors[1]));
        }
    }

    /** Places the indicator under the title at position plus offset (0..1 towards the next). */
    private void updateIndicator(int position, float offset) {
        if (titleViews.isEmpty()) {
            return;
        }
        // Matches each title's equal share, using integer division. For example, 1080 px with 3
        // titles gives 360.
        int width = getWidth() / titleViews.size();
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // Layout params are set only when the width actually changes, so scrolling does not
        // request a layout on every frame.
        if (lp.width != width) {
            lp.width = width;
            indicator.setLayoutParams(lp);
        }
        // The indicator slides between titles. For example, position 1 with offset 0.5 and width
        // 360 gives 540 px.
        indicator.setTranslationX((position + offset) * width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a layout request from inside a layout pass is deferred: post it
        post(new Runnable() {
            @Override
            public void run() {
                updateIndicator(pager.getCurrentItem(), 0);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll frame, so the indicator follows a drag before a page is selected.
        updateIndicator(position, positionOffset);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The titles are recoloured only once a page is selected, not while scrolling.
        applyStyle();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
