/*
 * Fills a list with logo entries from one of three sources chosen by mode: the recommended list or
 * a category (mode 0), browsing history (1) or bookmarks (2). History and bookmarks are read
 * synchronously through setMode, which reports whether the result is empty. Mode 0, entered
 * through refresh or loadCategory, first checks CacheStore: a cached entry is parsed in a Runnable
 * posted to ThreadManager, otherwise a Volley request is sent. Network callbacks are ignored
 * unless mode is still 0 and category is the same object as when the request began, and the
 * outcome is reported to the RecommendListener set by setComplete.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.base.BaseAdapter2;
import com.telretix.browser.bookmark.BookmarkManager;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.history.HistoryManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.CacheStore;
import com.telretix.browser.utils.LogUtil;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class RecommendView extends ListView {
    private static String TAG = "RecommendView";

    /**
     * Replaced as a whole by each load, and cleared in place before a new load so that the adapter
     * is given an empty list in the meantime.
     */
    private List<LogoItem2> items;
    private BaseAdapter2<LogoItem2> adapter;

    private RecommendListener callback;

    /**
     * A null value selects the recommended list; otherwise the category's id picks the cache key
     * and the request parameter.
     */
    public Category category;

    private CacheStore cacheStore;
    private int mode;//模式 0 推荐,1 历史,2 收藏

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalScrollBarEnabled(false);
        setDivider(getResources().getDrawable(R.color.black12));
        setDividerHeight(1);
    }

    public void refresh() {
        loadCategory(null);
    }

    public void setComplete(RecommendListener callback) {
        this.callback = callback;
    }


    /**
     * Always switches to mode 0; the adapter is created lazily here or in setMode, whichever runs
     * first.
     */
    public void loadCategory(Category category) {
        mode = 0;
        if (adapter == null) {
            adapter = new RecommendAdapter(getContext());
            setAdapter(adapter);
        }

        if (items != null) {
            items.clear();
            adapter.updateData(items);
        }

        this.category = category;

        getData();
    }

    /**
     * Only types 1 and 2 load anything; any other value just stores the mode and returns false.
     */
    public boolean setMode(int type) {
        boolean isEmpty = false;
        mode = type;
        if (mode == 1 || mode == 2) {
            if (adapter == null) {
                adapter = new RecommendAdapter(getContext());
                setAdapter(adapter);
            }

            if (items != null) {
                items.clear();
                adapter.updateData(items);
            }

            isEmpty = getData();
        }
        return isEmpty;
    }


    /**
     * For mode 0 the result is always false, because that load finishes asynchronously.
     */
    private boolean getData() {
        boolean isEmpty = false;
        if (mode == 1) {
            isEmpty = getHistoryData();
        } else if (mode == 2) {
            //读取收藏
            isEmpty = getBookmarkData();
        } else {
            // 推荐列表
            cacheStore = CacheStore.get(JuziApp.getInstance());
            // The recommended list is refreshed from the network even when the cache has it (see
            // getCacheRecommendData); a cached category is not.
            if (category == null) {
                if (cacheStore.read("RecommendListJSONArray") != null) {
                    getCacheRecommendData();
                } else {
                    requestRecommendations(false);
                }
            } else {
                // For example, category id 12 gives the key "c12".
                String cacheKey = "c" + Long.toString(category.id);
                if (cacheStore.read(cacheKey) != null) {
                    loadCachedCategory(cacheKey);
                } else {
                    requestRecommendations(false);
                }
            }
        }
        return isEmpty;
    }

    /**
     * Returns true when the query gives null, no adapter exists or the list is empty.
     */
    private boolean getHistoryData() {
        //历史列表,从数据库查询
        boolean isEmpty = true;
        items = HistoryManager.getInstance().queryHistoryToLogoInfo(100,true);
        if (items != null && adapter != null) {
            adapter.updateData(items);
            if (items.size() > 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    private boolean getBookmarkData() {
        //收藏列表,从数据库查询
        boolean isEmpty = true;
        items = BookmarkManager.getInstance().queryBookmarkToLogoInfo();
        if (items != null && adapter != null) {
            adapter.updateData(items);
            if (items.size() > 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }


    public void requestRecommendations(final boolean clearFirst) {
        // The same random value in 0..49999 goes into the URL and is passed to the parser as
        // cvText. For category 7 and cv 123 the query ends with cv=123&id=7; with no category the
        // URL is rebuilt with type=webrecommend and no id.
        int cv = new Random().nextInt(50000);
        String url = AppConfig.defaultApiUrl + "func.php?type=data&mp=android&cv=" + String.valueOf(cv);
        if (category != null) {
            url += "&id=" + category.id;
            LogUtil.debug(TAG, "分类 id ----- " + url);
        } else {
            url = AppConfig.defaultApiUrl + "func.php?type=webrecommend&mp=android&cv=" + String.valueOf(cv);
            LogUtil.debug(TAG, "推荐 ----- " + url);
        }

        final String cvText = String.valueOf(cv);
        final Category requested = category;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A null response does nothing: no callback and no change in visibility.
                        // Neither does one that comes after the list moved on to another category,
                        // history or bookmarks.
                        if (jsonObject != null && mode == 0 && category == requested) {
                            // Empties the list object shown before, and then items is pointed at
                            // the newly parsed list.
                            if (clearFirst && items != null) {
                                items.clear();
                            }
                            if (category != null) {
                                items = LogoJsonCache.parseCategoryItems(jsonObject.toString(), cvText,category.id);
                            } else {
                                items = LogoJsonCache.parseRecommendList(jsonObject.toString(), cvText);
                            }
                            // A null parse result leaves the adapter unchanged, but success is
                            // still reported and the view is made visible.
                            if (items != null && adapter != null) {
                                adapter.updateData(items);
                            }
                            if (callback != null) {
                                callback.onLoadSuccess();
                            }
                            setVisibility(VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The list is cleared only when a listener is set and still shows this
                        // request's list. Otherwise the old entries stay.
                        if (callback != null && mode == 0 && category == requested) {
                            callback.onLoadFailed();
                            if (items != null && adapter != null) {
                                items.clear();
                                adapter.updateData(items);
                            }
                        }
                    }
                });

        // Queued through RequestManager under the tag "rec request".
        RequestManager.add(request, "rec request");
    }

    private void getCacheRecommendData() {
        // The cached list is shown from a posted Runnable while the network request below starts
        // at once with clearFirst set, so the listener may get onLoadSuccess twice.
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                items = LogoJsonCache.loadCachedRecommendList();
                if (items != null && adapter != null) {
                    adapter.updateData(items);
                }
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                setVisibility(VISIBLE);
            }
        });
        requestRecommendations(true);
    }

    private void loadCachedCategory(final String categoryKey) {
        // Unlike the recommended list, no network request follows, so a cached category comes from
        // the cache alone.
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                items = LogoJsonCache.loadCachedCategoryItems(categoryKey);
                if (items != null && adapter != null) {
                    adapter.updateData(items);
                }
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                setVisibility(VISIBLE);
            }
        });
    }
}
