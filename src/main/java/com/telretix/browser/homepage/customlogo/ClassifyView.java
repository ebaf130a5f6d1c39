/*
 * Shows categories as a two-column grid, filled from a local cache and then from the network.
 * loadData checks CacheStore for a "ClassifyJSONArray" entry. If one exists, the cached list is
 * shown first and a network request is still sent. Otherwise only the request is sent. Parsed
 * lists go to the adapter and to the listener's onLoadSuccess. A failed request calls onLoadFailed
 * and empties the grid. setupAdapter must run before loading, or updates skip the adapter.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.CacheStore;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ClassifyView extends GridView {
	
	private CacheStore cache;
	/**
	 * Shared by the cache task and both network callbacks; each successful load replaces it with a
	 * newly parsed list.
	 */
	private List<Category> items = null;
	private RecommendListener listener;
	private ClassifyAdapter adapter;
	
	public ClassifyView(Context context) {
		this(context, null);
	}

	public ClassifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setSelector(R.drawable.empty_selector);
		setVerticalSpacing(1);//子视图间隔1px
		setHorizontalSpacing(1);
	}
	
	/**
	 * While adapter is null, loaded lists are still kept in items but never reach the grid.
	 */
	public void setupAdapter() {
		setNumColumns(2);
		adapter = new ClassifyAdapter(getContext());
		setAdapter(adapter);
	}
	
	/**
	 * Visibility is switched on only through this listener path, so without a listener the grid's
	 * visibility is never changed by a load.
	 */
	public void setComplete(RecommendListener listener){
		this.listener = listener;
	}
	
	
	public void loadData(){
		cache = CacheStore.getInstance(JuziApp.getInstance());
		// Only checks that the cache entry exists; the list itself is read by
		// LogoJsonCache.loadCachedClassifyList.
		boolean hasCache = cache.get("ClassifyJSONArray") != null;
		if(hasCache){
			getCacheData();
		}else {
			requestData(false);
		}
	}
	
	private void getCacheData(){
		ThreadManager.post(new Runnable(){

			@Override
			public void run() {
				items = LogoJsonCache.loadCachedClassifyList();
				if(items != null && adapter != null){
					adapter.updateData(items);
				}
				
				if(listener != null){
					listener.onLoadSuccess();
					setVisibility(View.VISIBLE);
				}
				
			}});
		// Sent right after posting the cache task, without waiting for it, so a network result can
		// replace the cached list.
		requestData(true);
	}

	public void requestData(final boolean readCached) {
		// A random value from 0 to 49999 is sent as cv, e.g. cv=1234, and the same string is
		// passed to parseClassifyList.
		String cache_version = String.valueOf(new Random().nextInt(50000));
		String url = AppConfig.defaultApiUrl + "func.php?type=sort&mp=android&cv=" + cache_version;
		RequestManager.addRequest(new JsonObjectRequest(url,
				 null,
				(new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {

						if(readCached){
							if(items != null)
								items.clear();
						}
						// If parsing returns null, the adapter keeps the data it already had.
						items = LogoJsonCache.parseClassifyList(response.toString(), cache_version);
						
						if(items != null && adapter != null){
							adapter.updateData(items);
						}
						
						if(listener != null){
							listener.onLoadSuccess();
							setVisibility(View.VISIBLE);
						}
						
						
					}
				}),
			(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failure is handled only when a listener is set; the list is then cleared and
					// the empty list is pushed so the grid shows no items.
					if(listener != null){
						listener.onLoadFailed();
						//主线程更新adapter数据
						if(items != null && adapter != null){
							items.clear();
							adapter.updateData(items);
						}
					}
				}
			})), "classify request");
	}

}
