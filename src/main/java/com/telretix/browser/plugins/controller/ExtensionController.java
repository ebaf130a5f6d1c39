package com.telretix.browser.plugins.controller;

import android.content.Context;
import android.content.Intent;

import com.telretix.browser.JuziApp;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.PluginsMarketActivity;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the plugin rows in Settings ask for: install, update, uninstall, enable and the detail page.
 * An installed plugin is a folder plugins/&lt;extName&gt;&lt;extVer&gt; holding vc-injectList.json.
 */
public class ExtensionController {

    private static final ExtensionController instance = new ExtensionController();

    public static ExtensionController getInstance() {
        return instance;
    }

    /** Gives the plugin its enabled flag (on) when it has none: the injection skips plugins without one. */
    public void initPlugin(PluginInfo info) {
        if (!ConfigManager.getInstance().containsPluginSetting(info.extKey)) {
            ConfigManager.getInstance().setPluginEnabled(info.extKey, true);
        }
    }

    public boolean hasPlugin(String extId) {
        return !findPluginDirs(extId, null).isEmpty();
    }

    /** True when the plugin is installed, but not in the version the cached server list names. */
    public boolean hasUpdate(String extId) {
        if (!hasPlugin(extId)) {
            return false;
        }
        try {
            String list = PluginHelper.readPluginJson("plugin_json_new");
            String version = list == null ? null : PluginHelper.getVersion(new JSONObject(list), extId);
            return version != null && findPluginDirs(extId, version).isEmpty();
        } catch (Exception e) {
            LogUtil.error(e);
            return false;
        }
    }

    public void install(PluginInfo info, int position) {
        installPlugin(info.url, info.id, info.md5);
    }

    /** Installs the version the cached server list names. */
    public void update(PluginInfo info) throws JSONException {
        try {
            JSONObject list = new JSONObject(PluginHelper.readPluginJson("plugin_json_new"));
            installPlugin(PluginHelper.getUrl(list, info.id), info.id, PluginHelper.getMd5(list, info.id));
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    /** Deletes the plugin's folders, stops its injection and clears its installed flag. */
    public void uninstall(String extKey, String extId) {
        for (File dir : findPluginDirs(extId, null)) {
            FileUtils.deleteFile(dir);
        }
        PluginManager.getInstance().removePlugin(extKey);
        ConfigWrapper.remove(extId);
        ConfigWrapper.commit();
    }

    /** The injection reads this flag on every page event. */
    public void setPluginEnabled(String extKey, boolean enabled) {
        ConfigManager.getInstance().setPluginEnabled(extKey, enabled);
    }

    public void openDetailPage(String url) {
        Context context = JuziApp.getAppContext();
        Intent intent = new Intent(context, PluginsMarketActivity.class);
        intent.putExtra("detail_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void installPlugin(String url, String extId, String md5) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("extId", extId);
            json.put("md5", md5);
            json.put("callback", "installResult");
            PluginManager.getInstance().installPlugin(json.toString());
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    /**
     * The installed folders of the plugin with this extId (read from their vc-injectList.json);
     * with a version, only the folder of that version.
     */
    private List<File> findPluginDirs(String extId, String version) {
        List<File> found = new ArrayList<File>();
        File[] dirs = new File(PluginManager.pluginsDir).listFiles();
        if (dirs == null) {
            return found;
        }
        for (File dir : dirs) {
            File config = new File(dir, "vc-injectList.json");
            if (!dir.getName().startsWith("vc-") || !config.isFile()) {
                continue;
            }
            try {
                JSONObject list = new JSONObject(FileUtils.readString(config, "utf-8")).getJSONObject("vc-injectList");
                if (extId.equals(list.getString("extId"))
                        && (version == null || dir.getName().equals(list.getString("extName") + version))) {
                    found.add(dir);
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        return found;
    }
}
