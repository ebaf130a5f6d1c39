package com.telretix.browser.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.common.model.TabModel;
import com.telretix.browser.listener.ClickListener;
import com.telretix.browser.listener.LayoutChangeListener;
import com.telretix.browser.listener.MarkerListener;
import com.telretix.browser.listener.OnProgressListener;
import com.telretix.browser.listener.ZoomController;
import com.telretix.browser.tabview.HomeView;
import com.telretix.browser.tabview.TabContainer;
import com.telretix.browser.tabview.WebContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The browser's tabs: which one is current, the home page they share and the frame their pages
 * show in. The open tabs are kept in TAB_LIST.
 */
public class TabViewManager implements MarkerListener {

    /** A tab, as the bookmark menu sees the list. */
    public static class TabItem {
        public TabContainer tabView;
    }

    /** A tab, as the history menu sees the list. */
    public static class TabEntry {
        public TabContainer tab;
    }

    /** Told when the current tab is shown, hidden, or grows large. */
    public interface TabObserver {
        void onLargeContent();

        void onTabShown();

        void onTabHidden();
    }

    private static TabViewManager instance;

    private final List<TabContainer> tabs = new ArrayList<TabContainer>();
    private TabContainer currentTab;
    private int nextTabId = 1;
    private Activity activity;
    private HomeView homeView;
    private ViewGroup webFrame;
    private ZoomController swipeListener;
    private WebContent.DataStore dataStore;
    private WebContent.EventCallback eventCallback;
    private ClickListener touchListener;
    private OnProgressListener progressListener;
    private LayoutChangeListener layoutListener;
    private String userAgent;

    public static synchronized TabViewManager getInstance() {
        if (instance == null) {
            instance = new TabViewManager();
        }
        return instance;
    }

    /** Joins the tabs to a new main screen, which starts with none. */
    public void attach(Activity activity, HomeView homeView, ViewGroup webFrame, ZoomController swipeListener,
                       WebContent.DataStore dataStore, WebContent.EventCallback eventCallback,
                       ClickListener touchListener, OnProgressListener progressListener,
                       LayoutChangeListener layoutListener) {
        tabs.clear();
        currentTab = null;
        this.activity = activity;
        this.homeView = homeView;
        this.webFrame = webFrame;
        this.swipeListener = swipeListener;
        this.dataStore = dataStore;
        this.eventCallback = eventCallback;
        this.touchListener = touchListener;
        this.progressListener = progressListener;
        this.layoutListener = layoutListener;
        String stored = ConfigManager.getInstance().getUserUa();
        userAgent = TextUtils.isEmpty(stored) ? ConfigManager.getInstance().getDefaultUa() : stored;
    }

    /**
     * Opens a tab on the home page, or on url when showingHome is false. It becomes current only
     * with switchTo; the shared views then show it.
     */
    public TabContainer addTab(String url, boolean showingHome, boolean switchTo) {
        TabModel model = new TabModel(ConfigManager.getInstance().getFontSize());
        TabContainer tab = new TabContainer(this, this, BrowserManagerRegistry.getInstance(), activity, model,
                showingHome, nextTabId++, null, swipeListener, dataStore, eventCallback, touchListener,
                progressListener, layoutListener);
        View page = tab.getTabContent().getWebView();
        page.setVisibility(View.GONE);
        webFrame.addView(page);
        tabs.add(tab);
        if (!showingHome && !TextUtils.isEmpty(url)) {
            tab.loadUrl(url, model.getLoadMode());
        }
        if (switchTo || currentTab == null) {
            switchToTab(tab);
        } else {
            saveTabs();
        }
        return tab;
    }

    public void switchToTab(TabContainer tab) {
        if (currentTab != null && currentTab != tab) {
            currentTab.notifyHidden();
            currentTab.onPause();
            currentTab.getTabContent().getWebView().setVisibility(View.GONE);
        }
        currentTab = tab;
        tab.getTabContent().getWebView().setVisibility(View.VISIBLE);
        tab.switchView(true);
        tab.onResume();
        tab.notifyShowing();
        if (eventCallback != null) {
            eventCallback.onUrlChanged(tab.getUrl());
            if (tab.isLoading()) {
                eventCallback.onPageStarted();
            } else {
                eventCallback.onPageFinished();
            }
        }
        saveTabs();
    }

    /** Closes the tab; the one beside it becomes current, or a new home tab when it was the last. */
    public void closeTab(TabContainer tab) {
        int index = tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        tabs.remove(index);
        boolean wasCurrent = tab == currentTab;
        tab.release();
        if (tabs.isEmpty()) {
            currentTab = null;
            addTab(null, true, true);
        } else if (wasCurrent) {
            currentTab = null;
            switchToTab(tabs.get(Math.min(index, tabs.size() - 1)));
        } else {
            saveTabs();
        }
    }

    /** Stores the open tabs: each one's page address, "" for the home page, and which is current. */
    public void saveTabs() {
        JSONArray urls = new JSONArray();
        for (TabContainer tab : tabs) {
            urls.put(tab.isHomeShown() || tab.getUrl() == null ? "" : tab.getUrl());
        }
        JSONObject state = new JSONObject();
        try {
            state.put("current", tabs.indexOf(currentTab));
            state.put("tabs", urls);
        } catch (JSONException e) {
            return;
        }
        ConfigManager.getInstance().setTabList(state.toString());
    }

    /** Opens the tabs stored by saveTabs; false when none was stored. */
    public boolean restoreTabs() {
        String stored = ConfigManager.getInstance().getTabList();
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        try {
            JSONObject state = new JSONObject(stored);
            JSONArray urls = state.getJSONArray("tabs");
            List<TabContainer> opened = new ArrayList<TabContainer>();
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.getString(i);
                opened.add(addTab(url, TextUtils.isEmpty(url), false));
            }
            int current = state.optInt("current", 0);
            if (!opened.isEmpty()) {
                switchToTab(opened.get(current >= 0 && current < opened.size() ? current : 0));
            }
            return !opened.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    public TabContainer getCurrentTab() {
        return currentTab;
    }

    public int getCurrentTabIndex() {
        return currentTab == null ? -1 : currentTab.getTabIndex();
    }

    public int getCurrentTabId() {
        return getCurrentTabIndex();
    }

    public List<TabItem> getTabList() {
        List<TabItem> list = new ArrayList<TabItem>();
        for (TabContainer tab : tabs) {
            TabItem item = new TabItem();
            item.tabView = tab;
            list.add(item);
        }
        return list;
    }

    public List<TabEntry> getTabs() {
        List<TabEntry> list = new ArrayList<TabEntry>();
        for (TabContainer tab : tabs) {
            TabEntry entry = new TabEntry();
            entry.tab = tab;
            list.add(entry);
        }
        return list;
    }

    public int getCurrentPosition() {
        return tabs.indexOf(currentTab);
    }

    public int getCurrentIndex() {
        return getCurrentPosition();
    }

    public String getCurrentUrl() {
        return currentTab == null ? null : currentTab.getUrl();
    }

    public String getCurrentTitle() {
        return currentTab == null ? null : currentTab.getTitle();
    }

    public String getCurrentOriginalUrl() {
        return currentTab == null ? null : currentTab.getOriginUrl();
    }

    public boolean isHomePage() {
        return currentTab != null && currentTab.isHomeShown();
    }

    public boolean isShowingHome() {
        return isHomePage();
    }

    public HomeView getHomeView() {
        return homeView;
    }

    public void setHomeVisibility(int visibility) {
        homeView.getView().setVisibility(visibility);
    }

    public void setWebVisibility(int visibility) {
        webFrame.setVisibility(visibility);
    }

    /** Puts the page of the tab with this id back into the frame after it was rebuilt. */
    public void refreshTab(int tabIndex) {
        for (TabContainer tab : tabs) {
            if (tab.getTabIndex() == tabIndex) {
                View page = tab.getTabContent().getWebView();
                page.setVisibility(tab == currentTab ? View.VISIBLE : View.GONE);
                webFrame.addView(page);
            }
        }
    }

    /** No observer is set. */
    public TabObserver getTabObserver() {
        return null;
    }

    /** Opens the url in the current tab, leaving the home page. A null url opens nothing. */
    public void jsShowContent(String url, Map<String, String> headers) {
        if (url == null || currentTab == null) {
            return;
        }
        currentTab.loadUrlAndShow(url, headers);
        if (eventCallback != null) {
            eventCallback.onUrlChanged(url);
        }
        saveTabs();
    }

    /**
     * Opens the url in a new tab (in the background when asked) or else in the current one. Safe
     * from any thread: plugin scripts call it from the bridge thread.
     */
    public void openUrl(final String url, final boolean newTab, final boolean background) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newTab) {
                    addTab(url, false, !background);
                } else {
                    jsShowContent(url, null);
                }
            }
        });
    }

    /** Answers a plugin script: runs fn(arg) in the current tab's page, from any thread. */
    public void callJsCallback(final String fn, final String arg) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentTab != null) {
                    currentTab.evaluateJavascript(fn + "(" + arg + ")", null);
                }
            }
        });
    }

    /** Applies to every open tab and to the tabs opened later, and lasts across starts. */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        ConfigManager.getInstance().setUserUa(userAgent);
        for (TabContainer tab : tabs) {
            tab.getTabContent().getWebView().getSettings().setUserAgentString(userAgent);
        }
    }

    public String getUserAgent() {
        return userAgent;
    }
}
