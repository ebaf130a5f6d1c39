/*
 * Parses server JSON replies for logo categories, recommended logos and per-category logo items
 * into Category and LogoItem2 lists, and caches each raw "data" array through one shared
 * CacheStore so the matching loadCached methods can rebuild the same lists later. Each parse
 * method trims the reply to its outermost braces, accepts it only when its "cv" equals the
 * caller's cv, queues the cache write on ThreadManager, then converts the entries. Cache writes
 * are asynchronous, so a load issued right after a parse may not see the new array yet.
 */
package com.telretix.browser.homepage.customlogo;

import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.CacheStore;
import com.telretix.browser.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoJsonCache {
	/**
	 * Lazily created store shared by all methods; the parse methods write to it on a worker thread
	 * and the load methods read it on the caller's thread, under the keys "ClassifyJSONArray",
	 * "RecommendListJSONArray" and "c" plus a category id.
	 */
	private static CacheStore cache;

	/**
	 * Returns null for null json, a cv mismatch, a missing "data" or "cv" key, or an empty data
	 * array; otherwise one Category per complete entry.
	 */
	public static List<Category> parseClassifyList(String json, String cv) {
		if (json != null) {
			// items parsed before an error are still returned
			List<Category> categories = null;
			try {
				final JSONArray data;
				// Cuts any wrapper around the object, e.g. cb({"cv":"1","data":[]}) becomes
				// {"cv":"1","data":[]}; with no '{' the index is -1, substring throws, and the
				// generic catch returns null because nothing was parsed yet.
				String rootJSON = json.substring(json.indexOf("{"),
						json.lastIndexOf("}") + 1);
				JSONObject dataRoot = new JSONObject(rootJSON);
				// A null cv never matches, since getString yields a string for a present key.
				if (dataRoot != null && dataRoot.has("data") && dataRoot.has("cv") 
							&& TextUtils.equals(cv, dataRoot.getString("cv"))) {
					data = dataRoot.getJSONArray("data");
					LogUtil.debug("zcache", "加载网络分类列表");
					// The raw array is queued for caching before any entry is checked, so an empty
					// or partly invalid array is cached as is and the load methods repeat the same
					// filtering.
					ThreadManager.execute(new Runnable() {

						@Override
						public void run() {
							cache = CacheStore.get(JuziApp.getInstance());
							// 3 * 24 * 3600 = 259200, the number of seconds in three days.
							cache.put("ClassifyJSONArray",
									data, 3 * 24 * 3600);
							LogUtil.debug("zcache", "对分类列表进行缓存");
						}
					});

					if (data != null && data.length() > 0) {
						categories = new ArrayList<Category>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject rootObj = data.getJSONObject(i);
							// Entries lacking any of the five keys are skipped silently; getString
							// coerces numeric values, so "id": 12 and "id": "12" both give 12.
							if (rootObj.has("id") && rootObj.has("img")
									&& rootObj.has("title") && rootObj.has("des")
									&& rootObj.has("timestamp")) {
								String idstr = rootObj.getString("id");
								String img = rootObj.getString("img");
								String title = rootObj.getString("title");
								String des = rootObj.getString("des");
								String timestamp = rootObj.getString("timestamp");

								Category ele = new Category();
								// A non-numeric id or timestamp throws NumberFormatException,
								// which the generic catch below turns into returning the
								// categories added so far.
								ele.id = Long.parseLong(idstr);
								ele.iconUrl = img;
								ele.title = title;
								ele.describe = des;
								ele.timestamp = Long.parseLong(timestamp);
								
								categories.add(ele);
							}
						}
						return categories;
					} else
						return null;
				} else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return categories;
		}
		return null;
	}

	/**
	 * Rebuilds categories from the array parseClassifyList cached, with the same key filter;
	 * returns null when the store yields no array or an empty one, and may return an empty list if
	 * every entry is skipped.
	 */
	public static List<Category> loadCachedClassifyList() {
		LogUtil.debug("zcache", "加载分类列表缓存");
		if (cache == null)
			cache = CacheStore.get(JuziApp.getInstance());
		final JSONArray data = cache.getAsJSONArray("ClassifyJSONArray");
		if (data != null && data.length() > 0) {
			List<Category> categories = new ArrayList<Category>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject rootObj;
				// The try covers one element, so a JSONException drops only that entry; a
				// NumberFormatException from parseLong is not caught here and leaves the method.
				try {
					rootObj = data.getJSONObject(i);
					if (rootObj.has("id") && rootObj.has("img")
							&& rootObj.has("title") && rootObj.has("des")
							&& rootObj.has("timestamp")) {
						String idstr = rootObj.getString("id");
						String img = rootObj.getString("img");
						String title = rootObj.getString("title");
						String des = rootObj.getString("des");
						String timestamp = rootObj.getString("timestamp");

						Category ele = new Category();
						ele.id = Long.parseLong(idstr);
						ele.iconUrl = img;
						ele.title = title;
						ele.describe = des;
						ele.timestamp = Long.parseLong(timestamp);
						
						categories.add(ele);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return categories;
		} else
			return null;
	}

	/**
	 * Same contract as parseClassifyList, but entries also need a "url" key and the array is
	 * cached under "RecommendListJSONArray".
	 */
	public static List<LogoItem2> parseRecommendList(String json, String cv) {
		LogUtil.debug("zcache", "加载了网络推荐列表");
		if (json != null) {
			// items parsed before an error are still returned
			List<LogoItem2> logoItems = null;
			try {
				final JSONArray data;
				String rootJSON = json.substring(json.indexOf("{"),
						json.lastIndexOf("}") + 1);
				JSONObject dataRoot = new JSONObject(rootJSON);
				if (dataRoot != null && dataRoot.has("data") && dataRoot.has("cv") 
							&& TextUtils.equals(cv, dataRoot.getString("cv"))) {
					data = dataRoot.getJSONArray("data");
					ThreadManager.execute(new Runnable() {

						@Override
						public void run() {
							if (cache == null)
								cache = CacheStore.get(JuziApp.getInstance());
							cache.put("RecommendListJSONArray", data,
									3 * 24 * 3600);
							LogUtil.debug("zcache", "对推荐列表进行缓存");
						}
					});

					if (data != null && data.length() > 0) {
						logoItems = new ArrayList<LogoItem2>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject rootObj = data.getJSONObject(i);
							if (rootObj.has("id") && rootObj.has("url")
									&& rootObj.has("img")
									&& rootObj.has("title")
									&& rootObj.has("des")
									&& rootObj.has("timestamp")) {
								String idstr = rootObj.getString("id");
								String img = rootObj.getString("img");
								String url = rootObj.getString("url");
								String title = rootObj.getString("title");
								String des = rootObj.getString("des");
								String timestamp = rootObj
										.getString("timestamp");

								LogoItem2 ele = new LogoItem2();
								ele.id = Long.parseLong(idstr);
								ele.url = url;
								ele.img = img;
								ele.title = title;
								ele.desc = des;
								ele.timestamp = Long.parseLong(timestamp);
								
								logoItems.add(ele);
							}
						}
						return logoItems;
					} else
						return null;
				} else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logoItems;
		}
		return null;
	}

	/**
	 * Caches the array under "c" followed by the id, e.g. categoryId 42 gives the key "c42";
	 * results otherwise follow the same rules as the other parse methods.
	 */
	public static List<LogoItem2> parseCategoryItems(String json, String cv,
			final long categoryId) {
		if (json != null) {
			// items parsed before an error are still returned
			List<LogoItem2> logoItems = null;
			try {
				final JSONArray data;
				String rootJSON = json.substring(json.indexOf("{"),
						json.lastIndexOf("}") + 1);
				JSONObject dataRoot = new JSONObject(rootJSON);
				if (dataRoot != null && dataRoot.has("data") && dataRoot.has("cv") 
							&& TextUtils.equals(cv, dataRoot.getString("cv"))) {
					data = dataRoot.getJSONArray("data");
					LogUtil.debug("zcache", "加载分类条目" + Long.toString(categoryId));
					ThreadManager.execute(new Runnable() {

						@Override
						public void run() {
							if (cache == null)
								cache = CacheStore.get(JuziApp.getInstance());
							if (Long.toString(categoryId) != null) {
								cache.put("c" + Long.toString(categoryId), data,
										3 * 24 * 3600);
								LogUtil.debug("zcache", "对分类条目"
										+ Long.toString(categoryId) + "进行缓存");
							} else
								LogUtil.debug("zcache", "id为空");
						}
					});
					if (data != null && data.length() > 0) {
						logoItems = new ArrayList<LogoItem2>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject rootObj = data.getJSONObject(i);
							if (rootObj.has("id") && rootObj.has("url")
									&& rootObj.has("img")
									&& rootObj.has("title")
									&& rootObj.has("des")
									&& rootObj.has("timestamp")) {
								String idstr = rootObj.getString("id");
								String img = rootObj.getString("img");
								String url = rootObj.getString("url");
								String title = rootObj.getString("title");
								String des = rootObj.getString("des");
								String timestamp = rootObj
										.getString("timestamp");

								LogoItem2 ele = new LogoItem2();
								ele.id = Long.parseLong(idstr);
								ele.url = url;
								ele.img = img;
								ele.title = title;
								ele.desc = des;
								ele.timestamp = Long.parseLong(timestamp);
								
								logoItems.add(ele);
							}
						}
						return logoItems;
					} else
						return null;
				} else
					return null;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logoItems;
		}
		return null;
	}

	/**
	 * Reads what parseRecommendList cached; a JSONException skips one entry, while a bad number in
	 * id or timestamp propagates to the caller.
	 */
	public static List<LogoItem2> loadCachedRecommendList() {
		if (cache == null)
			cache = CacheStore.get(JuziApp.getInstance());
		JSONArray data = cache.getAsJSONArray("RecommendListJSONArray");
		LogUtil.debug("zcache", "获取缓存的推荐列表");
		if (data != null && data.length() > 0) {
			List<LogoItem2> logoItems = new ArrayList<LogoItem2>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject rootObj;
				try {
					rootObj = data.getJSONObject(i);
					if (rootObj.has("id") && rootObj.has("url")
							&& rootObj.has("img") && rootObj.has("title")
							&& rootObj.has("des") && rootObj.has("timestamp")) {
						String idstr = rootObj.getString("id");
						String img = rootObj.getString("img");
						String url = rootObj.getString("url");
						String title = rootObj.getString("title");
						String des = rootObj.getString("des");
						String timestamp = rootObj.getString("timestamp");

						LogoItem2 ele = new LogoItem2();
						ele.id = Long.parseLong(idstr);
						ele.url = url;
						ele.img = img;
						ele.title = title;
						ele.desc = des;
						ele.timestamp = Long.parseLong(timestamp);
						
						logoItems.add(ele);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return logoItems;
		} else
			return null;
	}

	/**
	 * The key is used verbatim, so to read what parseCategoryItems stored for category 42 the
	 * caller passes "c42", not "42".
	 */
	public static List<LogoItem2> loadCachedCategoryItems(String categoryId) {
		if (cache == null)
			cache = CacheStore.get(JuziApp.getInstance());
		JSONArray data = cache.getAsJSONArray(categoryId);
		LogUtil.debug("zcache", "获取缓存分类条目" + categoryId);
		if (data != null && data.length() > 0) {
			List<LogoItem2> logoItems = new ArrayList<LogoItem2>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject rootObj;
				try {
					rootObj = data.getJSONObject(i);
					if (rootObj.has("id") && rootObj.has("url")
							&& rootObj.has("img") && rootObj.has("title")
							&& rootObj.has("des") && rootObj.has("timestamp")) {
						String idstr = rootObj.getString("id");
						String img = rootObj.getString("img");
						String url = rootObj.getString("url");
						String title = rootObj.getString("title");
						String des = rootObj.getString("des");
						String timestamp = rootObj.getString("timestamp");

						LogoItem2 ele = new LogoItem2();
						ele.id = Long.parseLong(idstr);
						ele.url = url;
						ele.img = img;
						ele.title = title;
						ele.desc = des;
						ele.timestamp = Long.parseLong(timestamp);
						
						logoItems.add(ele);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return logoItems;
		} else
			return null;
	}

}
