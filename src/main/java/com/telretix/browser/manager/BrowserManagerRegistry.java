package com.telretix.browser.manager;

import android.view.View;

import com.telretix.browser.listener.PageDataListener;
import com.telretix.browser.listener.DownloadCompleteListener;
import com.telretix.browser.listener.ScrollListener;
import com.telretix.browser.listener.WebViewEventListener;

/**
 * 该类用于集合一些管理类，方便这些类互相调用
 */
public class BrowserManagerRegistry {

    //页面跳转监听器
    private DownloadCompleteListener pageListener;
    //网页监听器
    private PageDataListener tabListener;
    //webview菜单监听器
    private WebViewEventListener menuListener;
    //长按监听器
    private View.OnLongClickListener longClickListener;
    //下载监听器
    private ScrollListener downloadListener;

    private static BrowserManagerRegistry instance = null;

    /**
     * Creates the shared registry on first use; the second check under the lock stops two threads
     * that both saw null from each building one.
     */
    public static BrowserManagerRegistry getInstance() {
        if (instance == null) {
            synchronized (BrowserManagerRegistry.class) {
                if (instance == null) {
                    instance = new BrowserManagerRegistry();
                }
            }
        }
        return instance;
    }

    public void setTabListener(PageDataListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setPageListener(DownloadCompleteListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setMenuListener(WebViewEventListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setDownloadListener(ScrollListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    public DownloadCompleteListener getPageListener() {
        return pageListener;
    }

    public WebViewEventListener getMenuListener() {
        return menuListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public ScrollListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Clears three listeners and drops the shared instance, so the next getInstance builds a fresh
     * registry; callers still holding the old one keep its long-click and download listeners.
     */
    public void clear() {
        tabListener = null;
        pageListener = null;
        menuListener = null;
        instance = null;
    }

}
