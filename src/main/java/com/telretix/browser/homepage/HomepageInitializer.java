/*
 * Sets up the home page views under a root view: on narrow screens it sets the navigation
 * separator to 300 dp, hides the loading view, and then has the navigation tab view inflate its
 * layout and bind its site links.
 */
package com.telretix.browser.homepage;

import android.view.View;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.utils.DensityUtils;

/**
 * 主页初始化。
 */
public class HomepageInitializer {

    private View rootView;
    NavigateTabView navigateTabView;
    private View loadingView;

    public HomepageInitializer(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 初始化各种View。
     */
    public void initViews() {
        // 窄屏时缩小分隔线宽度
        if (AppConfig.screenWidth < DensityUtils.dip2px(rootView.getContext(), 330.0F)) {
            View line_separator = rootView.findViewById(R.id.line_separate_navigate_title);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line_separator.getLayoutParams();
            lp.width = DensityUtils.dip2px(rootView.getContext(), 300.0F);
            line_separator.setLayoutParams(lp);
        }

        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        // initView must run before bindLifeItems, because the group views bindLifeItems looks up
        // come from the layout that initView inflates.
        navigateTabView = (NavigateTabView) rootView.findViewById(R.id.navigate_tabview);
        navigateTabView.initView();
        navigateTabView.bindLifeItems();
    }
}
