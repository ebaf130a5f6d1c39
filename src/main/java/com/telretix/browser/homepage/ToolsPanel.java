/*
 * Wires the home page's eight tool shortcuts to one click handler. The handler maps the clicked
 * view id to a URL from string resources, increments that tool's statistics counter and opens the
 * URL through TabViewManager. bindViews must run once before any click arrives; it also looks up
 * the two row layouts.
 */
package com.telretix.browser.homepage;

import android.view.View;
import android.widget.LinearLayout;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.statistics.Statistics;

public class ToolsPanel implements View.OnClickListener{
    private LinearLayout toolsRow1;
    private LinearLayout toolsRow2;
    private View rootView;

    public ToolsPanel(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Every shortcut shares this instance as its listener, so onClick tells them apart by view id.
     */
    public void bindViews() {
        rootView.findViewById(R.id.tools_break_rules).setOnClickListener(this);
        rootView.findViewById(R.id.tools_express).setOnClickListener(this);
        rootView.findViewById(R.id.tools_constellation).setOnClickListener(this);
        rootView.findViewById(R.id.tools_calendar).setOnClickListener(this);

        rootView.findViewById(R.id.tools_unicom).setOnClickListener(this);
        rootView.findViewById(R.id.tools_mobile).setOnClickListener(this);
        rootView.findViewById(R.id.tools_train).setOnClickListener(this);
        rootView.findViewById(R.id.tools_topup).setOnClickListener(this);

        toolsRow1 = (LinearLayout) rootView.findViewById(R.id.ll_tools_1);
        toolsRow2 = (LinearLayout) rootView.findViewById(R.id.ll_tools_2);
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, even one whose id matches no case.
        ConfigManager.getInstance().notifyOptionB();
        // Starting empty means an id outside the eight cases leaves url empty, and the check at
        // the end then opens nothing.
        String url = "";
        switch (view.getId()) {
            // Each case pairs one resource URL with its own counter key; a new tool needs its id
            // registered in bindViews and a case here.
            case R.id.tools_break_rules:
                url = JuziApp.getInstance().getString(R.string.URL_BREAK_RULES);
                Statistics.incrementStatCount("a34");
                break;
            case R.id.tools_express:
                url = JuziApp.getInstance().getString(R.string.URL_EXPRESS);
                Statistics.incrementStatCount("a35");
                break;
            case R.id.tools_constellation:
                url = JuziApp.getInstance().getString(R.string.URL_CONSTELLATION);
                Statistics.incrementStatCount("a36");
                break;
            case R.id.tools_calendar:
                url = JuziApp.getInstance().getString(R.string.URL_CALENDAR);
                Statistics.incrementStatCount("a37");
                break;
            case R.id.tools_unicom:
                url = JuziApp.getInstance().getString(R.string.URL_RECRUITMENT);
                Statistics.incrementStatCount("a38");
                break;
            case R.id.tools_mobile:
                url = JuziApp.getInstance().getString(R.string.URL_MOBILE);
                Statistics.incrementStatCount("a39");
                break;
            case R.id.tools_train:
                url = JuziApp.getInstance().getString(R.string.URL_TELECOM);
                Statistics.incrementStatCount("a40");
                break;
            case R.id.tools_topup:
                url = JuziApp.getInstance().getString(R.string.URL_TOPUP);
                Statistics.incrementStatCount("a41");
                break;
        }

        // A string resource that resolves to an empty string would also be skipped here.
        if (!url.isEmpty()) {
            TabViewManager.getInstance().jsShowContent(url, null);
        }
    }
}
