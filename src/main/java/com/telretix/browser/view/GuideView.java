/*
 * Shows a four-page swipeable introduction and tells a listener when the user is done.
 * setGuideListener must be called after inflation: it stores the listener, builds the pages, puts
 * them in the pager through GuidePagerAdapter and binds the circle indicator, which passes page
 * events back to this view. The guide ends either through the button on the fourth page or through
 * a drag on the fourth page that moves nothing. The dragging flag, shared by
 * onPageScrollStateChanged and onPageScrolled, detects that drag.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.utils.LogUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout implements
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private GuideFinishListener listener;
    /**
     * True from the start of a drag until the pager reports a nonzero pixel offset, so it stays
     * true only for a drag that moved no page.
     */
    private boolean dragging = false;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideView(Context context){
        this(context,null);
    }

    /**
     * view inflate
     */
    private void initView() {
        inflate(getContext(), R.layout.view_guide, this);
        findViews();
    }

    /**
     * Finds the pager and its indicator.
     */
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    /**
     * Pages are built here, not in initView, so the pager stays empty until this is called. Each
     * call builds a new set of pages and a new adapter.
     */
    public void setGuideListener(GuideFinishListener l) {
        listener = l;
        GuidePage page1 = new GuidePage(getContext());
        page1.setPageData(page1.new PageData(R.drawable.guide_page1, R.drawable.guide_page_text1));

        GuidePage page2 = new GuidePage(getContext());
        page2.setPageData(page2.new PageData(R.drawable.guide_page2, R.drawable.guide_page_text2));

        GuidePage page3 = new GuidePage(getContext());
        page3.setPageData(page3.new PageData(R.drawable.guide_page3, R.drawable.guide_page_text3));

        GuidePage page4 = new GuidePage(getContext());
        page4.setPageData(page4.new PageData(R.drawable.guide_page4, R.drawable.guide_page_text4));
        page4.setButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGuideFinished();
            }
        });

        List<View> pages = new ArrayList<View>();
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);

        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        // The adapter is set before the indicator is bound, because the indicator reads the
        // pager's adapter when it is attached.
        viewPager.setAdapter(adapter);
        indicator.setSnap(true);
        indicator.setViewPager(viewPager);
        // The indicator acts as the pager's page-change listener, so this view receives pager
        // events through the indicator.
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.log("guide view", "state=" + String.valueOf(state));
        if(state == ViewPager.SCROLL_STATE_DRAGGING){
            dragging = true;
        }

        // Dragging past the last page finishes the guide
        if(state == ViewPager.SCROLL_STATE_IDLE
                && dragging
                && viewPager.getCurrentItem() == (viewPager.getAdapter().getCount()-1)){
            listener.onGuideFinished();

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any real movement clears the drag flag. For example, swiping from the third to the
        // fourth page reports nonzero offsets, so reaching the last page that way does not finish
        // the guide.
        if(positionOffsetPixels != 0){
            dragging = false;
        }
        LogUtil.log("guide view", "position=" + String.valueOf(position) + " positionOffset=" + String.valueOf(positionOffset) + " positionOffsetPixels=" + String.valueOf(positionOffsetPixels));
    }

    @Override
    public void onPageSelected(int position) {
    }

    public class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePagerAdapter(List<View> list) {
            pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position, so the pages list must not change while the
            // adapter is attached.
            View view = pages.get(position);
            container.removeView(view);
        }

    }

    /**
     * Callback for the end of the guide. It can fire again on each button click or qualifying
     * drag, so the host should tolerate repeated calls.
     */
    public interface GuideFinishListener {
        public void onGuideFinished();
    }

}
