/*
 * Builds the device report sent to the plugin list service and turns one plugin entry from its
 * response into a PluginInfo. A single lazily created shared instance is handed out by
 * getInstance.
 */
package com.telretix.browser.plugins.net;

import android.os.Build;

import com.telretix.browser.JuziApp;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginJsonHelper {
	private static PluginJsonHelper sInstance = null;

	public static PluginJsonHelper getInstance() {
		if (sInstance == null) {
			synchronized (PluginJsonHelper.class) {
				if (sInstance == null)
					sInstance = new PluginJsonHelper();
			}
		}
		return sInstance;
	}

	/**
	 * Fills "mp", "ver", "os" (the SDK level as text) and "mid". If any step throws, the keys
	 * added so far are kept and the partly filled object is still returned.
	 */
	public JSONObject buildPostData() {
		JSONArray jsArray = new JSONArray();
		JSONObject jsObj = new JSONObject();
		try {
			if (jsArray.length() > 0) {
				jsObj.accumulate("extensions", jsArray);
			}
			jsObj.accumulate("mp", "Android");
			jsObj.accumulate("ver", DeviceUtils.getVersionName());
			jsObj.accumulate("os", String.valueOf(Build.VERSION.SDK_INT));
			jsObj.accumulate("mid", DeviceUtils.getMachineId(JuziApp.getAppContext()));
		} catch (Throwable th) {
			//nothing to do
		}
		
		LogUtil.info("PluginJsonHelper", "init post data:" + jsObj.toString());
		return jsObj;
	}
	
	/**
	 * Reads fields in order with getString, so a missing key throws at that point. Fields before
	 * it stay set, later ones keep their defaults, and the error is only logged. A null argument
	 * gives an empty PluginInfo.
	 */
	public PluginInfo parseExtension(JSONObject jsonPlugin) {
		PluginInfo pi = new PluginInfo();

		if(jsonPlugin != null) {
			try {
				pi.id = jsonPlugin.getString("extId");
				pi.extVer = jsonPlugin.getString("extVer");
				pi.md5 = jsonPlugin.getString("md5");
				pi.updateFlag = jsonPlugin.getString("sUpdate");
				pi.url = jsonPlugin.getString("url");
				pi.name = jsonPlugin.getString("publicName");
				pi.detailUrl = jsonPlugin.getString("detailUrl");
				// extKey is worked out by PluginHelper from the whole entry rather than from a
				// single key.
				pi.extKey = PluginHelper.getPluginNameFromUrl(jsonPlugin);
				pi.logoUrl = jsonPlugin.getString("extIcon");
			} catch (JSONException e){
				LogUtil.error(e);
			}
		}

		return pi;
	}
}
