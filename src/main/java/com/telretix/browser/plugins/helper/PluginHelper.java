/*
 * Static helpers that keep plugin files under the app's files directory and read fields out of a
 * plugin list JSON. Field lookups scan the "extensions" array for the entry whose "extId" matches
 * and return one value, or null when nothing matches; getPluginDir runs the same scan over the
 * stored "plugin_json_new" file to append the installed version to a directory name. parsePlugins
 * turns the first "promoteNumber" entries into PluginInfo objects. downloadLogos caches each logo
 * under logoDir in a file named by the MD5 of its URL, and loadLogo reads it back.
 */
package com.telretix.browser.plugins.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telretix.browser.JuziApp;
import com.telretix.browser.plugins.PluginManager;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.plugins.net.PluginJsonHelper;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginHelper {
    /**
     * These paths are fixed when the class loads, so JuziApp must already have an instance by
     * then; zipDir and logoDir sit inside pluginsDir.
     */
    public static final String pluginsDir = JuziApp.getInstance().getFilesDir()
            + File.separator + "plugins";
    public static final String zipDir = JuziApp.getInstance().getFilesDir()
            + File.separator + "plugins" + File.separator + "zip";
    public static final String logoDir = JuziApp.getInstance().getFilesDir()
            + File.separator + "plugins" + File.separator + "logo";

    /**
     * mkdir creates only the last path level, so pluginsDir must already exist for the returned
     * directory to be created.
     */
    public static File getZipDir() {
        File dir = new File(zipDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static File getLogoDir() {
        File dir = new File(logoDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * The directory name is the URL's last segment up to its first dot plus the stored version,
     * matching how getPluginDir names it. JSON and IO errors are printed and swallowed.
     */
    public static void deletePlugin(String id, String url) {
        try {
            File dir = getPluginDir(getFileNameWithoutExtension(url), id);
            if (dir.exists()) {
                FileUtils.deleteFile(dir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getPluginNameFromUrl(JSONObject json)
            throws JSONException {
        String name = null;
        String url = json.getString("url");
        name = url.substring(url.lastIndexOf("/") + 1);
        name = name.substring(0, name.indexOf("."));
        return name;
    }

    /**
     * When the stored list is absent, an empty "extensions" array is used, so the version is ""
     * and the directory is plain pluginsDir/name. Example: name "foo" with extVer "1.2" gives
     * pluginsDir/foo1.2. The directory is created if missing.
     */
    public static File getPluginDir(String name, String id) throws IOException,
            JSONException {
        String list = readPluginJson("plugin_json_new");
        JSONObject json = new JSONObject(list != null ? list : "{\"extensions\":[]}");
        JSONArray extensions = (JSONArray) json.get("extensions");
        String version = "";
        for (int i = 0; i < extensions.length(); i++) {
            // Each element is re-parsed from its string form into a new object, which throws
            // JSONException if the element is not an object.
            JSONObject object = new JSONObject(extensions.get(i).toString());
            if (TextUtils.equals(object.getString("extId"), id)) {
                version = object.getString("extVer");
                break;
            }
        }

        File dir = new File(pluginsDir + File.separator + name + version);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Example: "a/b/foo.zip" gives "foo"; "a/.hidden" stays ".hidden" because a dot at index 0 is
     * not cut; a name with no dot is returned whole.
     */
    public static String getFileNameWithoutExtension(String name) {
        name = name.substring(name.lastIndexOf("/") + 1);
        int i = name.indexOf(".");
        if (i > 0) {
            name = name.substring(0, i);
        }
        return name;
    }

    /**
     * Returns null when no entry matches. getString throws JSONException if an entry scanned
     * before the match lacks "extId" or the match lacks "extVer"; getMd5 and getUrl behave the
     * same way for their fields.
     */
    public static String getVersion(JSONObject json, String id)
            throws JSONException {
        JSONArray extensions = (JSONArray) json.get("extensions");
        String version = null;
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject object = new JSONObject(extensions.get(i).toString());
            if (TextUtils.equals(object.getString("extId"), id)) {
                version = object.getString("extVer");
                break;
            }
        }
        return version;
    }

    public static String getMd5(JSONObject json, String id)
            throws JSONException {
        JSONArray extensions = (JSONArray) json.get("extensions");
        String md5 = null;
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject object = new JSONObject(extensions.get(i).toString());
            if (TextUtils.equals(object.getString("extId"), id)) {
                md5 = object.getString("md5");
                break;
            }
        }
        return md5;
    }

    public static String getUrl(JSONObject json, String id)
            throws JSONException {
        JSONArray extensions = (JSONArray) json.get("extensions");
        String url = null;
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject object = new JSONObject(extensions.get(i).toString());
            if (TextUtils.equals(object.getString("extId"), id)) {
                url = object.getString("url");
                break;
            }
        }
        return url;
    }

    /**
     * Reads from PluginManager.pluginsDir rather than this class's field; returns null when the
     * file does not exist.
     */
    public static String readPluginJson(String name) throws IOException {
        String path = PluginManager.pluginsDir
                + File.separator + name;
        File file = new File(path);
        String s = null;
        if (file.exists()) {
            s = FileUtils.readString(file, "UTF-8");
        }
        return s;
    }

    /**
     * Returns null when promoteNumber is 0 or any JSON error occurs, and an empty list when
     * promoteNumber is larger than the array. Example: promoteNumber "3" with 5 entries parses
     * entries 0 to 2. A non-numeric promoteNumber throws NumberFormatException, which the
     * JSONException handler does not catch.
     */
    public static List<PluginInfo> parsePlugins(JSONObject json) {
        List<PluginInfo> list = new ArrayList<PluginInfo>();
        try {
            JSONArray extensions = (JSONArray) json.get("extensions");
            int promoteNum = Integer.valueOf(json.getString("promoteNumber"));
            if (promoteNum == 0) {
                list = null;
            } else if (promoteNum <= extensions.length()) {
                for (int i = 0; i < promoteNum; i++) {
                    JSONObject extension = extensions.getJSONObject(i);
                    list.add(PluginJsonHelper.getInstance().parseExtension(
                            extension));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static void downloadLogos(List<PluginInfo> plugins) {
        if (plugins != null) {
            for (PluginInfo info : plugins) {
                downloadLogo(info.logoUrl);

            }
        }
    }

    /**
     * The network request is skipped when a cached file already decodes. Load errors are ignored,
     * so a failed logo is simply retried on a later call.
     */
    private static void downloadLogo(final String url) {
        Bitmap logo = loadLogo(url);
        if (logo == null) {
            ImageLoaderManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may first call back immediately with a null bitmap
                    // before the real response, so only a non-null bitmap is written.
                    if (response.getBitmap() != null)
                        saveLogo(url, response.getBitmap(), getLogoDir());
                }
            });
        }
    }

    /**
     * Callers treat a null result as "not cached yet".
     */
    public static Bitmap loadLogo(String url) {
        String logoName = SecurityUtil.getMD5(url);
        Bitmap bmp = FileUtils.readBitmap(getLogoDir().toString()
                + File.separator + logoName);
        return bmp;
    }

    private static void saveLogo(String url, Bitmap bmp, File dir) {
        String logoName = SecurityUtil.getMD5(url);
        FileUtils.saveBitmap(bmp, dir.toString(), logoName);
    }
}
