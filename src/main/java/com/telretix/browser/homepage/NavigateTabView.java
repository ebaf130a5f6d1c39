/*
 * Builds the home page's site navigation grid. initView inflates a vertical layout into this view,
 * and bindLifeItems then finds six group views in it and fills each one from two parallel static
 * arrays, four entries per group. The first entry of a group is its heading and gets only text.
 * The other three each get a label and a click listener that records the click and passes the
 * matching address to TabViewManager.jsShowContent. initView has to be called before
 * bindLifeItems, or the group lookups return null.
 */
package com.telretix.browser.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页分类View
 */
public class NavigateTabView extends LinearLayout {

    // 每组4项：第一项为分组标题（无链接），其后为3个站点
    private static final String[] navigateUrls = {"",
            JuziApp.getInstance().getString(R.string.url_tencent_news),
            JuziApp.getInstance().getString(R.string.url_sohu),
            JuziApp.getInstance().getString(R.string.url_sina),
            "",
            JuziApp.getInstance().getString(R.string.url_sohu_video),
            JuziApp.getInstance().getString(R.string.url_iqiyi),
            JuziApp.getInstance().getString(R.string.url_youku_video),
            "",
            JuziApp.getInstance().getString(R.string.url_qiubai),
            JuziApp.getInstance().getString(R.string.url_baoman),
            JuziApp.getInstance().getString(R.string.url_budejie),
            "",
            JuziApp.getInstance().getString(R.string.url_shuxiangyunji),
            JuziApp.getInstance().getString(R.string.url_zhongwenshucheng),
            JuziApp.getInstance().getString(R.string.url_zhulang),
            "",
            JuziApp.getInstance().getString(R.string.url_ifeng_junshi),
            JuziApp.getInstance().getString(R.string.url_tiexue),
            JuziApp.getInstance().getString(R.string.url_huanqiu),
            "",
            JuziApp.getInstance().getString(R.string.url_youxi1),
            JuziApp.getInstance().getString(R.string.url_youxi2),
            JuziApp.getInstance().getString(R.string.url_youxi3)};

    /**
     * Parallel to navigateUrls, index for index: entries 4k to 4k+3 belong to group k, with 4k as
     * the heading, so both arrays must keep 24 entries in the same order. navigateUrls is filled
     * from string resources through JuziApp.getInstance() when the class is first loaded, so the
     * app instance must exist by then.
     */
    private static final String[] navigateTitles = {"新闻", "腾讯", "搜狐", "新浪", "视频", "搜狐", "爱奇艺", "优酷", "娱乐", "糗百", "暴漫", "不得姐",
            "小说", "书香云集", "中文书城", "逐浪", "军事", "凤凰", "铁血", "环球", "游戏", "游1", "游2", "游3"};

    public NavigateTabView(Context context) {
        this(context, null);
    }

    public NavigateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates into this view itself, so the group views become descendants that findViewById on
     * this view can reach.
     */
    public void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_navigate_life, this);
    }

    // 给某一组的条目赋值
    private void bindItem(ViewGroup root, List<String> urls, List<String> titles) {
        // 窄屏时缩小宽度
        if (AppConfig.screenWidth < DensityUtils.dip2px(getContext(), 330.0F)) {
            // root must be a child of a LinearLayout, or this cast fails; on narrow screens each
            // group is set to 300 dp wide.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
            lp.width = DensityUtils.dip2px(getContext(), 300.0F);
            root.setLayoutParams(lp);
        }
        TextView title = (TextView) root.findViewById(R.id.navigate_item_title);
        TextView item2 = (TextView) root.findViewById(R.id.navigate_item2);
        TextView item3 = (TextView) root.findViewById(R.id.navigate_item3);
        TextView item4 = (TextView) root.findViewById(R.id.navigate_item4);

        title.setText(titles.get(0));
        item2.setText(titles.get(1));
        item3.setText(titles.get(2));
        item4.setText(titles.get(3));

        // The heading gets no listener. Each of the other three captures its own URL string rather
        // than the list, so clearing the shared lists later in bindItems does not change what a
        // click opens.
        item2.setOnClickListener(new ItemClickListener(urls.get(1)));
        item3.setOnClickListener(new ItemClickListener(urls.get(2)));
        item4.setOnClickListener(new ItemClickListener(urls.get(3)));
    }

    // 给多个组的item赋值
    private void bindItems(List<ViewGroup> vgs) {
        List<String> titles = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        // base walks the arrays four entries at a time: group 0 reads entries 0 to 3, group 2
        // reads 8 to 11, and the sixth group reads 20 to 23. More than six groups would index past
        // the end of both arrays.
        int base = 0;
        for (int i = 0; i < vgs.size(); ++i) {
            // The same two lists are reused for every group; clearing them keeps bindItem seeing
            // exactly the four entries of the current group.
            titles.clear();
            urls.clear();

            for(int j = 0; j < 4; ++j) {
                urls.add(navigateUrls[base + j]);
                titles.add(navigateTitles[base + j]);
            }
            bindItem(vgs.get(i), urls, titles);
            base += 4;
        }
    }

    public void bindLifeItems() {
        ViewGroup vg1 = (ViewGroup) findViewById(R.id.life_item1);
        ViewGroup vg2 = (ViewGroup) findViewById(R.id.life_item2);
        ViewGroup vg3 = (ViewGroup) findViewById(R.id.life_item3);
        ViewGroup vg4 = (ViewGroup) findViewById(R.id.life_item4);
        ViewGroup vg5 = (ViewGroup) findViewById(R.id.life_item5);
        ViewGroup vg6 = (ViewGroup) findViewById(R.id.life_item6);

        // List order decides which array slice each group gets: life_item1 takes the first four
        // entries and life_item6 the last four.
        List<ViewGroup> vgs = new ArrayList<ViewGroup>();
        vgs.add(vg1);
        vgs.add(vg2);
        vgs.add(vg3);
        vgs.add(vg4);
        vgs.add(vg5);
        vgs.add(vg6);

        bindItems(vgs);
    }

    private class ItemClickListener implements OnClickListener {

        private String url;

        public ItemClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // Records the click with ConfigManager and Statistics, then hands the stored URL to
            // TabViewManager to show.
            ConfigManager.getInstance().recordNavigateClick();
            Statistics.incrementStatCount("a9");

            TabViewManager.getInstance().jsShowContent(url, null);
        }
    }

}
