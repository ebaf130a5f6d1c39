/*
 * Asks the plugin list service for the current extensions and silently reinstalls those that are
 * enabled, installed and flagged for update. checkUpdates posts the device report from
 * PluginJsonHelper. The response is first saved as PluginManager's main config, and then each
 * entry is checked and may be sent to PluginManager.installPlugin as a JSON install order.
 */
package com.telretix.browser.plugins.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.controller.ExtensionController;
import com.telretix.browser.request.JsonPostRequest;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilentUpdateChecker {
	private static SilentUpdateChecker sInstance = null;

	public static SilentUpdateChecker getInstance() {
		if (sInstance == null) {
			synchronized (SilentUpdateChecker.class) {
				if (sInstance == null)
					sInstance = new SilentUpdateChecker();
			}
		}
		return sInstance;
	}

    public void checkUpdates() {
        postJson("https://api.example/activity/api/ext_center/extList", PluginJsonHelper.getInstance().buildPostData());
    }
    
    /**
     * Tag attached to each request queued by postJson.
     */
    private static final Object TAG = "PostJsonTask";
    public static void postJson(String url, JSONObject jsonObject) {
        RequestManager.addRequest(new JsonPostRequest(Request.Method.POST,
        		url, jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
                            // Saved before "extensions" is read, so the config is stored even when
                            // that key is missing and get then throws.
                            PluginManager.getInstance().saveMainConfig(response);
                            JSONArray extensionsArray = (JSONArray) response.get("extensions");

                            for (int i = 0; i < extensionsArray.length(); ++i) {
                                // Each element is rebuilt as its own JSONObject from its text form
                                // before its fields are read.
                                JSONObject pluginObject = new JSONObject(extensionsArray.get(i).toString());
                                String id = pluginObject.getString("extId");
                                String sUpdate = pluginObject.getString("sUpdate");
                                // All three must hold: the setting keyed by the plugin id is true,
                                // ExtensionController has the plugin, and "sUpdate" is exactly
                                // "1".
                                if (ConfigManager.getInstance().getBooleanSettingDefaultFalse(id) &&
                                		ExtensionController.getInstance().hasPlugin(id) && sUpdate.equals("1")) {
                                    JSONObject json = new JSONObject();
                                    json.put("url", pluginObject.getString("url"));
                                    json.put("extId", id);
                                    json.put("md5", pluginObject.getString("md5"));
                                    // The install order carries url, extId, md5 and the callback
                                    // name "installResult".
                                    json.put("callback", "installResult");
                                    String jsonString = json.toString();

                                    LogUtil.debug("silence_update",jsonString);
                                    PluginManager.getInstance().installPlugin(jsonString);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException ends the loop. Entries already passed to
                            // installPlugin stay queued, and later ones are skipped.
                            e.printStackTrace();
                        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged and not retried here.
						LogUtil.debug("plugin_download",error.toString());
					}
				}), TAG);
    }
}
