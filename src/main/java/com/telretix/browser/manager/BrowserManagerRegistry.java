/*
 * Holds one shared set of browser listeners (download, page data, page events, long click and
 * scroll), so one component can register a listener with a setter and another can fetch it through
 * the registry. The shared instance is built lazily by getInstance and dropped by clear.
 * Components that fetch it after a clear get a new, empty registry, so their listeners must be
 * registered again.
 */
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

    //下载监听器
    private DownloadCompleteListener downloadListener;
    //网页数据监听器
    private PageDataListener pageDataListener;
    //网页监听器
    private WebViewEventListener pageListener;
    //长按监听器
    private View.OnLongClickListener longClickListener;
    //滚动监听器
    private ScrollListener scrollListener;

    /**
     * Created on the first getInstance call and reset to null by clear.
     */
    private static BrowserManagerRegistry instance = null;

    public static BrowserManagerRegistry getInstance() {
        // Checked once without the lock for the common case, then again inside it, so two threads
        // racing past the first check still create only one registry.
        if (instance == null) {
            synchronized (BrowserManagerRegistry.class) {
                if (instance == null) {
                    instance = new BrowserManagerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any listener set before; passing null removes it.
     */
    public void setPageDataListener(PageDataListener pageDataListener) {
        this.pageDataListener = pageDataListener;
    }

    public void setDownloadListener(DownloadCompleteListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setPageListener(WebViewEventListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    /**
     * Returns null until setDownloadListener has been called on this instance.
     */
    public DownloadCompleteListener getDownloadListener() {
        return downloadListener;
    }

    public WebViewEventListener getPageListener() {
        return pageListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Clears three listeners and drops the shared instance, so the next getInstance builds a fresh
     * registry; callers still holding the old one keep its long-click and scroll listeners.
     */
    public void clear() {
        pageDataListener = null;
        downloadListener = null;
        pageListener = null;
        instance = null;
    }

}
