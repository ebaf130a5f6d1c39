/*
 * Keeps an in-memory registry of installed browser plugins, injects their scripts into the current
 * WebView, and answers JSON requests from plugin scripts for file access, downloads, video
 * playback and plugin settings. init fills the plugin maps on a background thread from each "vc-"
 * folder's vc-injectList.json, and injectByTiming later reads them under a shared lock to build
 * one script for a page and moment. A per-process token is spliced into each script, and the file
 * and download requests that carry a "supercode" field are accepted only when they echo it back.
 * An install flows from installPlugin through downloadPlugin to PluginInstallCallback, which
 * checks the MD5, unzips, registers the plugin and tells the market page and listeners. Reader
 * mode is driven by a page callback name that the reader script reports through
 * handleAvailability.
 */
package com.telretix.browser.plugins;

import android.app.Activity;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.download.DownloadHelper;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.filedownload.DownloadManager2;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.callback.PluginCallback;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ZipUtil;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.video.VideoItem;
import com.telretix.browser.video.VideoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance; init must run before the inject, lookup and reader-mode methods, because
 * they read maps that only init creates.
 */
public class PluginManager {

    private static PluginManager instance = null;
    /**
     * URL of the last page passed to injectByTiming. constructPluginMaps matches newly registered
     * plugins against it, and skips injecting a plugin with a host value while it is still null.
     */
    private String currentUrl;
    /**
     * Page function name reported by the reader script; notifyReaderModeState, toggleReaderMode
     * and refreshReaderMode call it with 1 or 0.
     */
    private String callbackName;
    /**
     * Empty array used only as a monitor. It guards the plugin maps that background loading and
     * installs fill while injectByTiming reads them on page events.
     */
    private byte[] lock = new byte[0];
    public static final String pluginsDir = PluginHelper.pluginsDir;
    /**
     * Staging folder that downloadPlugin creates before each plugin download.
     */
    public static final String tmpPluginsDir = JuziApp.getAppContext().getFilesDir() + File.separator + "pluginstmp";
    private static final String libraryDir = pluginsDir + File.separator + "library";
    /**
     * Made once per process from a fixed prefix plus a random number below 50000. Scripts receive
     * it in place of their first "#supercode#" marker, and the JSON handlers that read a
     * "supercode" field drop any request whose value differs.
     */
    public static final String superCode = "China" + String.valueOf(new SecureRandom().nextInt(50000));
    /**
     * Reader-mode script with the token already filled in; loaded once by loadReaderModeScript and
     * reset to null by clearCaches.
     */
    private static String readerModeScript;
    /**
     * Maps a plugin's extId to its extName; bridge requests carry extId and use this map to find
     * the plugin's folder under pluginsDir.
     */
    private ArrayMap<String, String> extIdToName;
    /**
     * Hook script text per extName, read from the file named by the config's "hook" field.
     */
    private ArrayMap<String, String> scriptsByName;
    /**
     * Full parsed vc-injectList.json per extName; its "injectTiming" text decides when the script
     * runs, and its key set is what hasReaderMode checks.
     */
    private ArrayMap<String, JSONObject> injectConfigs;
    /**
     * Entries from library/libconfiglist keyed by extId; filled inline so the map exists before
     * init, which replaces it.
     */
    private ArrayMap<String, JSONObject> libConfigs = new ArrayMap<String, JSONObject>();
    /**
     * Regex list per extName built from the config's "host" field; a missing, null or empty entry
     * means the plugin runs on every URL.
     */
    private ArrayMap<String, ArrayList> hostPatterns;
    /**
     * Weak, so a finished screen can be collected; notifyMarket and closeMarketActivity reach it
     * through this reference.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Receives reader-mode state changes; set by init.
     */
    private BrowserActivity browserActivity;
    // Added and removed on the UI thread while an install notifies from its download thread.
    private List<PluginCallback> listeners = new CopyOnWriteArrayList<>();

    /**
     * Double-checked lazy creation; the lock on the class makes two first callers agree on one
     * instance.
     */
    public static PluginManager getInstance() {
        if(instance == null) {
            synchronized (PluginManager.class) {
                if(instance == null){
                    instance = new PluginManager();
                }
            }
        }

        return instance;
    }

    /**
     * Called by a screen that wants install results; notifyMarket only forwards them when that
     * screen is a PluginsMarketActivity.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Keeps one previous copy: an existing plugin_json_new is renamed to plugin_json_last before
     * the new JSON is written under the first name. Any failure is only logged.
     */
    public void saveMainConfig(JSONObject json) {
        try {
            File nf = new File(pluginsDir + File.separator + "plugin_json_new");
            File lf = new File(pluginsDir + File.separator + "plugin_json_last");
            File dir = new File(pluginsDir);
            // mkdir creates one level only, so the parent of pluginsDir must already exist.
            if (!dir.exists()) dir.mkdir();
            if (nf.exists()) {
                nf.renameTo(lf);
            } else {
                nf.createNewFile();
            }
            FileUtils.writeString(nf, json.toString(), "UTF-8");
        } catch (Throwable e) {
            LogUtil.info("PluginManager", "saveMainConfig fail:" + e.toString());
        }
    }

    /**
     * Finishes the remembered activity only when it is the plugin market screen, then drops the
     * reference.
     */
    public void closeMarketActivity() {
        try {
            if (activityRef.get() != null && activityRef.get() instanceof PluginsMarketActivity) {
                activityRef.get().finish();
                activityRef = null;
            }
        } catch (Throwable err) {

        }
    }

    /**
     * True once a plugin named vc-readerMode has been registered by constructPluginMaps.
     */
    public boolean hasReaderMode() {
        return injectConfigs.containsKey("vc-readerMode");
    }

    /**
     * Handles the reader script's report, a JSON object with "available" and, when that is "1",
     * also "supercode" and "callback". Any other value of "available" turns read mode off in both
     * the settings and the activity. Otherwise the callback name is stored only when the token
     * matches, and the page is then told the current state. Parse errors are ignored.
     */
    public void handleAvailability(String jsonParams) {
        try {
            JSONObject json = new JSONObject(jsonParams);
            if (!json.getString("available").equals("1")) {
                ConfigManager.getInstance().setReadModeEnabled(false);
                browserActivity.setReadModeState(false);
            } else {
                String supercode = json.getString("supercode");
                if (supercode.equals(superCode)) {
                    callbackName = json.getString("callback");
                    if (browserActivity != null) {
                        notifyReaderModeState();
                    }
                }
            }
        } catch (Throwable err) {

        }
    }

    /**
     * Posted to the UI thread because WebView calls must run there. The callback gets 1 while read
     * mode is on and 0 otherwise, so a callback named cb becomes "cb(1);". Both scroll bars are
     * hidden while read mode is on.
     */
    private void notifyReaderModeState() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebView view = (WebView) TabViewManager.getInstance().getCurrentTab().getTabContent().getWebViewHolder().getView();
                    if (!TextUtils.isEmpty(callbackName)) {
                        boolean readMode = ConfigManager.getInstance().isReadModeEnabled();
                        String script = readMode ? "1" : "0";
                        evaluateScript(view, callbackName + "(" + script + ");");
                        if (readMode) {
                            view.setHorizontalScrollBarEnabled(false);
                            view.setVerticalScrollBarEnabled(false);
                        } else {
                            view.setHorizontalScrollBarEnabled(true);
                            view.setVerticalScrollBarEnabled(true);
                        }
                    }
                } catch (Throwable err) {

                }
            }
        });
    }

    /**
     * Replaces every map with an empty one on the caller's thread, then scans installed plugins
     * and the library list in the background, so early injectByTiming calls may see only some
     * plugins.
     */
    public void init(BrowserActivity activity) {
        injectConfigs = new ArrayMap<String, JSONObject>();
        extIdToName = new ArrayMap<String, String>();
        scriptsByName = new ArrayMap<String, String>();
        hostPatterns = new ArrayMap<String, ArrayList>();
        libConfigs = new ArrayMap<String, JSONObject>();
        browserActivity = activity;
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadInstalledPlugins();
                loadLibConfigList();
            }
        });

    }

    /**
     * Turning off calls the page callback with 0 so the page leaves reader mode itself; turning on
     * runs the cached reader script and tells the activity. Each branch records an "address_menu"
     * event with its own label for the switch. The script is loaded first so that the on branch
     * has it.
     */
    public void toggleReaderMode(boolean readMode) {
        loadReaderModeScript();
        final WebView view = (WebView) TabViewManager.getInstance().getCurrentTab().getTabContent().getWebViewHolder().getView();
        if (!readMode) {
            String script = readMode ? "1" : "0";
            evaluateScript(view, callbackName + "(" + script + ");");
            Map<String, String> props = new HashMap<String, String>();
            props.put("key_reade_mode_switch", "阅读模式按钮关闭");
            Statistics.recordEventWithMap("address_menu", props);
        } else {
            Map<String, String> props = new HashMap<String, String>();
            props.put("key_reade_mode_switch", "阅读模式按钮开启");
            Statistics.recordEventWithMap("address_menu", props);
            evaluateScript(view, readerModeScript);
            browserActivity.onReadModeOpened();
        }
    }

    public void refreshReaderMode() {
        // Acts only while read mode is on in the settings; calling the callback with 0 makes the
        // page drop reader mode.
        boolean readMode = ConfigManager.getInstance().isReadModeEnabled();
        if (readMode) {
            final WebView view = (WebView) TabViewManager.getInstance().getCurrentTab().getTabContent().getWebViewHolder().getView();
            evaluateScript(view, callbackName + "(0);");
        }
    }

    /**
     * Reads vc-readerMode.js from the ext103 folder of vc-readerMode only when nothing is cached,
     * and fills the token into the first placeholder. An unreadable file leaves the cache empty,
     * so the next call tries again.
     */
    private void loadReaderModeScript() {
        if (TextUtils.isEmpty(readerModeScript)) {
            try {
                String path = PluginHelper.getPluginDir("vc-readerMode", "ext103").toString();
                File scriptFile = new File(path + File.separator + "vc-readerMode.js");
                String script = FileUtils.readString(scriptFile, "UTF-8");
                if (script != null) {
                    readerModeScript = script;
                    if (!TextUtils.isEmpty(readerModeScript)) {
                        readerModeScript = readerModeScript.replaceFirst("#supercode#", superCode);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty script or a null view returns at once. The call is posted to the UI thread; on API
     * 19 and above evaluateJavascript runs it and drops its result, and older versions load it as
     * a javascript: URL.
     */
    public static void evaluateScript(final WebView view, final String script) {
        if(TextUtils.isEmpty(script) || view == null) {
            return;
        }

        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        view.evaluateJavascript(script, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {

                            }
                        });
                    } else {
                        view.loadUrl("javascript:" + script);
                    }
                } catch (Throwable err) {

                }
            }
        });

    }

    public void injectByTiming(WebView webView, String url, String timing) {
        // Saved so that plugins registered later can be checked against the page being shown.
        currentUrl = url;
        String jses = "";
        // Held for the whole scan so a background load or install cannot change the maps between
        // keyAt and valueAt.
        synchronized (lock) {
            for (int i = 0; i < injectConfigs.size(); i++) {
                String extName = injectConfigs.keyAt(i);
                if (!ConfigManager.getInstance().containsPluginSetting(extName)) continue;
                try {
                    if (ConfigWrapper.getBoolean(extName, true)) {
                        // A config without vc-injectList or injectTiming throws JSONException, and
                        // the catch skips just that plugin.
                        if (!injectConfigs.valueAt(i).getJSONObject("vc-injectList").getString("injectTiming").contains(timing)) continue;
                        ArrayList<String> patterns = hostPatterns.get(extName);
                        // A null or empty pattern list skips the URL test, so the plugin applies
                        // to every page.
                        if(patterns != null && patterns.size() > 0) {
                            boolean match = false;
                            for(int j=0; j<patterns.size(); j++) {
                                String regex = patterns.get(j);
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(url);
                                match = matcher.find();
                                if(match) break;
                            }
                            if(!match) {
                                continue;
                            }
                        }

                        // vc-nightMode is never injected here, and vc-blockHelper only while block
                        // helper is enabled.
                        if (extName.equalsIgnoreCase("vc-nightMode")) {
                            continue;
                        }

                        if (extName.equalsIgnoreCase("vc-blockHelper")) {
                            boolean isolate = ConfigManager.getInstance().isBlockHelperEnabled();
                            if (!isolate) {
                                continue;
                            }
                        }
                        String cur = scriptsByName.get(extName);
                        if (!TextUtils.isEmpty(cur)) {
                            // Only the first marker is replaced, so a script that uses the token
                            // twice keeps its second marker.
                            cur = cur.replaceFirst("#supercode#", superCode);
                        }
                        jses += cur;
                    }
                } catch (JSONException e) {

                }
            }
        }

        evaluateScript(webView, jses);
    }

    /**
     * Unregisters a plugin from injection under the lock; extIdToName keeps its entry, so bridge
     * file calls still find the plugin's folder.
     */
    public void removePlugin(String extName) {
        synchronized (lock) {
            injectConfigs.remove(extName);
            hostPatterns.remove(extName);
            scriptsByName.remove(extName);
        }
    }

    /**
     * path is appended to pluginsDir with no separator, so it is expected to start with one:
     * "/notes" and "a.txt" give pluginsDir/notes/a.txt. Both the folder and the file must resolve
     * inside pluginsDir, otherwise the request ends with no callback. On success the callback gets
     * {"opcode":"0"}; errors are swallowed with no reply.
     */
    public void createFile(final String path, final String filename, final String callback) {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullpath = pluginsDir + path;
                    File dir = new File(fullpath);
                    File file = new File(fullpath + File.separator + filename);
                    if (!isWithin(pluginsDir, dir) || !isWithin(pluginsDir, file)) return;
                    if(!dir.exists()) dir.mkdirs();
                    if(!file.exists()) file.createNewFile();

                    JSONObject json = new JSONObject();
                    try {
                        json.accumulate("opcode", "0");
                    } catch (JSONException e) {

                    }

                    TabViewManager.getInstance().callJsCallback(callback, json.toString());
                } catch (Throwable err) {

                }
            }
        });

    }

    /**
     * Replies only when the folder and the file exist and the file resolves inside pluginsDir,
     * putting the text under "string"; otherwise nothing is sent.
     */
    public void readFile(final String path, final String filename, final String callback) {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullpath = pluginsDir + path;
                    File dir = new File(fullpath);
                    if(dir.exists()) {
                        File file = new File(fullpath + File.separator + filename);
                        if(isWithin(pluginsDir, file) && file.exists()) {
                            JSONObject json = new JSONObject();
                            try {
                                json.accumulate("opcode", "0");
                                json.accumulate("string", FileUtils.readString(file, "utf-8"));
                            } catch (JSONException e) {

                            }
                            TabViewManager.getInstance().callJsCallback(callback, json.toString());
                        }
                    }
                } catch (Throwable err) {

                }
            }
        });

    }

    /**
     * Overwrites only an existing file and never creates one, so createFile must run first.
     * Replies {"opcode":"0"} after the write and sends nothing when the file is missing.
     */
    public void writeFile(final String path, final String filename, final String content, final String callback) {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullpath = pluginsDir + path;
                    File dir = new File(fullpath);
                    if(dir.exists()) {
                        File file = new File(fullpath + File.separator + filename);
                        if(isWithin(pluginsDir, file) && file.exists()) {
                            FileUtils.writeString(file, content, "utf-8");
                            JSONObject json = new JSONObject();
                            try {
                                json.accumulate("opcode", "0");
                            } catch (JSONException e) {

                            }
                            TabViewManager.getInstance().callJsCallback(callback, json.toString());
                        }
                    }
                } catch (Throwable err) {

                }
            }
        });
    }

    /**
     * mkdirs builds the whole chain of folders; a path that resolves outside pluginsDir returns
     * without a reply.
     */
    public void createDirectory(final String path, final String callback) {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullpath = pluginsDir + path;
                    File dir = new File(fullpath);
                    if (!isWithin(pluginsDir, dir)) return;
                    if(!dir.exists()) dir.mkdirs();
                    JSONObject json = new JSONObject();
                    try {
                        json.accumulate("opcode", "0");
                    } catch (JSONException e) {

                    }
                    TabViewManager.getInstance().callJsCallback(callback, json.toString());
                } catch (Throwable err) {

                }
            }
        });
    }

    /**
     * Copies one file within the plugin's own folder, found through extId. Replies "1" when the
     * source is missing and "3" when the destination exists; a successful copy sends no reply, and
     * paths that resolve outside the folder end silently. Example: sourcepath "a", destinpath "b"
     * and filename "x.js" copy <plugin>/a/x.js to <plugin>/b/x.js.
     */
    public void copyFile(final String json) {
        String extId;
        String sourcePath;
        String destinationPath;
        String filename;
        String callback;
        try {
            JSONObject jo = new JSONObject(json);
            extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            sourcePath = jo.getString("sourcepath");
            destinationPath = jo.getString("destinpath");
            filename = jo.getString("filename");
            callback = jo.getString("callback");
        } catch (Throwable err) {
            return;
        }
        String extName = extIdToName.get(extId);
        String extDir = pluginsDir + File.separator + extName;
        File source = new File(pluginsDir + File.separator + extName + File.separator + sourcePath + File.separator + filename);
        if (!isWithin(extDir, source)) return;
        if(!source.exists()) {
            TabViewManager.getInstance().callJsCallback(callback, "1"); // file not exists
        } else {
            File destination = new File(pluginsDir + File.separator + extName + File.separator + destinationPath + File.separator + filename);
            if (!isWithin(extDir, destination)) return;
            if (destination.exists()) {
                TabViewManager.getInstance().callJsCallback(callback, "3"); // file already exits in destination folder
            } else {
                // Parent folders are created so destinpath may name a folder that does not exist
                // yet.
                destination.getParentFile().mkdirs();
                try {
                    InputStream in = new FileInputStream(source); //存在的文件
                    FileUtils.writeStream(in, destination);
                    in.close();
                } catch (Throwable ex) {

                }
            }
        }
    }

    /**
     * Lists one folder of the plugin named by extId; path is appended without a separator. Files
     * and folders go into separate objects keyed by running indexes in listFiles order, which is
     * unspecified, so a.js, b.css and img give
     * {"opcode":"0","filename":{"0":"a.js","1":"b.css"},"foldername":{"0":"img"}}. An empty kind
     * is left out. An unknown extId, a path outside the plugin or a non-folder replies with opcode
     * "2".
     */
    public void listPluginFiles(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            String path = jo.getString("path");
            String callback = jo.getString("callback");
            JSONObject filenameList = new JSONObject();
            JSONObject foldernameList = new JSONObject();
            String extName = extIdToName.get(extId);
            JSONObject json2 = new JSONObject();
            File dir = new File(pluginsDir + File.separator + extName + path);
            int fileSize = 0;
            int folderSize = 0;
            if (TextUtils.isEmpty(extName) || !isWithin(pluginsDir + File.separator + extName, dir) || !dir.isDirectory()) {
                json2.accumulate("opcode", "2");
                TabViewManager.getInstance().callJsCallback(callback, json2.toString());
                return;
            }
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    filenameList.accumulate(String.valueOf(fileSize), files[i].getName());
                    fileSize++;
                } else {
                    foldernameList.accumulate(String.valueOf(folderSize), files[i].getName());
                    folderSize++;
                }
            }
            json2.accumulate("opcode", "0");
            if (filenameList.length() > 0) {
                json2.accumulate("filename", filenameList);
            }
            if (foldernameList.length() > 0) {
                json2.accumulate("foldername", foldernameList);
            }
            TabViewManager.getInstance().callJsCallback(callback, json2.toString());
        } catch (Throwable err) {

        }
    }

    /**
     * The {"opcode":"0"} reply is sent as soon as the request parses, before the path is checked.
     * A missing file then gets a second reply "1", and a path outside the plugin's folder ends
     * with only the first reply.
     */
    public void deleteFile(final String json) {
        String extId;
        String path;
        String filename;
        String callback;
        try {
            JSONObject jo = new JSONObject(json);
            extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            path = jo.getString("sourcepath");
            filename = jo.getString("filename");
            callback = jo.getString("callback");
            JSONObject json2 = new JSONObject();
            try {
                json2.accumulate("opcode", "0");
            } catch (JSONException e) {

            }

            TabViewManager.getInstance().callJsCallback(callback, json2.toString());
        } catch (Throwable err) {
            return;
        }

        String extName = extIdToName.get(extId);
        File toDelete = new File(pluginsDir + File.separator + extName + File.separator + path + File.separator + filename);
        if (!isWithin(pluginsDir + File.separator + extName, toDelete)) return;
        if(!toDelete.exists()) {
            TabViewManager.getInstance().callJsCallback(callback, "1"); // file not exists
        } else {
            FileUtils.deleteFile(toDelete);
        }
    }

    /**
     * Unlike copyFile, this overwrites an existing destination and always replies in JSON: opcode
     * "1" for a missing source, "10" when copyFileContent fails and "0" on success. Destination
     * parent folders are not created, so a missing destinpath folder yields "10".
     */
    public void copyPluginFile(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            String sourcepath = jo.getString("sourcepath");
            String destinpath = jo.getString("destinpath");
            String filename = jo.getString("filename");
            String callback = jo.getString("callback");
            JSONObject json2 = new JSONObject();
            String extName = extIdToName.get(extId);
            String fileOrigin = pluginsDir + File.separator + extName + File.separator + sourcepath + File.separator + filename;
            File fOrigin = new File(fileOrigin);
            String extDir = pluginsDir + File.separator + extName;
            String fileDestin = pluginsDir + File.separator + extName + File.separator + destinpath + File.separator + filename;
            if (!isWithin(extDir, fOrigin) || !isWithin(extDir, new File(fileDestin))) return;
            if(!fOrigin.exists()) {
                json2.accumulate("opcode", "1");
                TabViewManager.getInstance().callJsCallback(callback, json2.toString());
            } else {
                boolean result = copyFileContent(fileOrigin, fileDestin);
                if (!result) {
                    json2.accumulate("opcode", "10");
                } else {
                    json2.accumulate("opcode", "0");
                }
                TabViewManager.getInstance().callJsCallback(callback, json2.toString());
            }
        } catch (Throwable err) {

        }
    }

    /**
     * Renames within one folder of the plugin. Like deleteFile, it replies opcode "0" before
     * checking, then "1" if the old name is missing. Both names must resolve inside the plugin's
     * folder, and the result of renameTo is not reported.
     */
    public void renameFile(final String json) {
        String extId;
        String sourcepath;
        String filenameOld;
        String filenameNew;
        String callback;
        try {
            JSONObject jo = new JSONObject(json);
            extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            sourcepath = jo.getString("path");
            filenameOld = jo.getString("filenameOld");
            filenameNew = jo.getString("filenameNew");
            callback = jo.getString("callback");
            JSONObject json2 = new JSONObject();
            try {
                json2.accumulate("opcode", "0");
            } catch (JSONException e) {

            }
            TabViewManager.getInstance().callJsCallback(callback, json2.toString());
        } catch (Throwable err) {
            return;
        }

        String extName = extIdToName.get(extId);
        File original = new File(pluginsDir + File.separator + extName + File.separator + sourcepath + File.separator + filenameOld);
        File renamed = new File(pluginsDir + File.separator + extName + File.separator + sourcepath + File.separator + filenameNew);
        String extDir = pluginsDir + File.separator + extName;
        if (!isWithin(extDir, original) || !isWithin(extDir, renamed)) return;
        if (!original.exists()) {
            TabViewManager.getInstance().callJsCallback(callback, "1"); // file not exists
        } else {
            original.renameTo(renamed);
        }
    }

    /**
     * Resolves both paths canonically, so ".", ".." and symlinks are followed before comparing. It
     * accepts the base itself or anything below the base plus a separator: with base /p/ext,
     * /p/ext/a/../b.js passes as /p/ext/b.js, /p/ext/../x fails, and /p/extra/y fails because the
     * separator is required. An IOException counts as outside.
     */
    private static boolean isWithin(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Needs a matching token and all six download fields; any missing field ends the call
     * silently. The request is handed to DownloadHelper with 0L as the last argument.
     */
    public void startDownload(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            String supercode = jo.getString("supercode");
            if (!superCode.equals(supercode)) return;
            String url = jo.getString("url");
            String referer = jo.getString("referer");
            String cookie = jo.getString("cookie");
            String userAgent = jo.getString("userAgent");
            String contentDisposition = jo.getString("contentDisposition");
            String mimetype = jo.getString("mimetype");
            DownloadHelper.startDownload(referer, url, cookie, userAgent, contentDisposition, mimetype, 0L);
        } catch (Throwable err) {

        }
    }

    /**
     * Resolves extId to a plugin name and asks ConfigManager; bad JSON or a missing field returns
     * false.
     */
    public boolean isPluginEnabled(final String json) {
        boolean enabled = false;
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            enabled = ConfigManager.getInstance().isPluginEnabled(extIdToName.get(extId));
        } catch (Throwable err) {

        }

        return enabled;
    }

    /**
     * Stores the "enable" flag under the plugin name; org.json's getBoolean also accepts the
     * strings "true" and "false".
     */
    public void setPluginEnabled(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            boolean enable = jo.getBoolean("enable");
            ConfigManager.getInstance().setPluginEnabled(extIdToName.get(extId), enable);
        } catch (Throwable err) {

        }
    }

    /**
     * Opens "url" through TabViewManager with both flags false; "option" must still parse as an
     * int, or the whole call is dropped.
     */
    public void openUrl(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            String url = jo.getString("url");
            int option = jo.getInt("option");
            TabViewManager.getInstance().openUrl(url, false, false);
        } catch (Throwable err) {

        }
    }

    public void playVideo(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            final String url = jo.getString("url");
            // Playback starts on the UI thread with a VideoItem holding only the URL.
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoItem item = new VideoItem();
                    item.url = url;
                    VideoManager.getInstance().play(item, JuziApp.getContext());
                }
            });
        } catch (Throwable err) {

        }
    }

    public void prefetchUrl(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String extId = jo.getString("extId");
            String url = jo.getString("url");
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Throwable err) {

        }
    }

    /**
     * Needs "callback", "url", "extId" and "md5". The download runs asynchronously, so the
     * statistics event records the request, not its success. Its key is the URL's file name
     * without the extension, e.g. ".../vc-foo.zip" gives "vc-foo", the same name used for the zip
     * and the plugin folder.
     */
    public void installPlugin(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String callback = jo.getString("callback");
            String url = jo.getString("url");
            String extId = jo.getString("extId");
            String md5 = jo.getString("md5");
            downloadPlugin(url, callback, extId, md5);
            Map<String, String> map = new HashMap<String, String>();
            String pluginName = PluginHelper.getFileNameWithoutExtension(url);
            map.put(pluginName, "plugin_center_install");
            Statistics.recordEventWithMap("a64", map);
        } catch (Throwable err) {
            LogUtil.info("PluginManager", "installPlugin failed:" + err);
        }
    }

    /**
     * Registers each folder under pluginsDir whose name starts with "vc-" from its
     * vc-injectList.json. The try wraps the whole loop, so a missing pluginsDir or one unreadable
     * config ends the scan and leaves later folders unregistered.
     */
    private void loadInstalledPlugins() {
        try {
            File dir = new File(pluginsDir);
            File[] files = dir.listFiles();
            for(File file : files) {
                String filename = file.getName();
                if (file.isDirectory() && filename.startsWith("vc-")) {
                    String path = file.getAbsolutePath();
                    File configFile = new File(path + File.separator + "vc-injectList.json");
                    String config = FileUtils.readString(configFile, "utf-8");
                    constructPluginMaps(new JSONObject(config));
                }
            }
        } catch (Throwable err) {

        }
    }

    /**
     * Reads library/libconfiglist as a JSON array of objects and keys each by its "extId"; a bad
     * entry stops the loop but keeps the entries read before it.
     */
    private void loadLibConfigList() {
        String cur = libraryDir + File.separator + "libconfiglist";
        try {
            File config = new File(cur);
            String content = FileUtils.readString(config, "utf-8");
            if(!TextUtils.isEmpty(content)) {
                JSONArray array = new JSONArray(content);
                for(int i=0; i<array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    libConfigs.put(json.getString("extId"), array.getJSONObject(i));
                }
            }
        } catch (Throwable err) {

        }
    }

    /**
     * Drops the plugin maps and the cached reader script, so anything that reads these maps needs
     * init to run again first. libConfigs is kept.
     */
    public void clearCaches() {
        injectConfigs = null;
        hostPatterns = null;
        scriptsByName = null;
        extIdToName = null;
        readerModeScript = null;
    }

    /**
     * Sends a result to the market page's JS callback. The cast means only a PluginsMarketActivity
     * receives it; any other screen or a cleared reference ends in the empty catch.
     */
    private void notifyMarket(String callback, String data) {
        try {
            if (activityRef.get() != null) {
                ((PluginsMarketActivity)activityRef.get()).callJs(callback, data);
            }
        } catch (Throwable err) {

        }
    }

    /**
     * Registers one plugin from its parsed config and, when it applies to the page last seen, runs
     * its script in the current tab right away, so that page gets it without waiting for the next
     * injectByTiming.
     */
    private void constructPluginMaps(JSONObject json) {
        try {
            String injectList = "vc-injectList";
            String extId = json.getJSONObject(injectList).getString("extId");
            String extName = json.getJSONObject(injectList).getString("extName");
            String hook = json.getJSONObject(injectList).getString("hook");
            // The hook file is read before the lock is taken, keeping file IO out of the section
            // that injectByTiming waits on.
            String defaultPath = PluginHelper.getPluginDir(extName, extId).toString();
            String path = defaultPath + File.separator + hook;
            File scriptFile = new File(path);
            String script = FileUtils.readString(scriptFile, "utf-8");

            String host;
            synchronized (lock) {
                injectConfigs.put(extName, json);
                extIdToName.put(extId, extName);
                scriptsByName.put(extName, script);
                LogUtil.info("PluginManager", "construt mExtIdMap:" + extName + ",Id:" + extId + " , path:" + path + " ,js:" + script);
                host = json.getJSONObject(injectList).getString("host");
                // Only a value wrapped in brackets changes hostPatterns, and "[]" stores null,
                // meaning every URL. Example: ["a.com","b.com"] becomes "a.com","b.com with the
                // last quote cut by substring, and splitting on commas and removing quotes leaves
                // a.com and b.com. A value without brackets leaves any earlier entry as it was.
                if(host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
                    if(host.length() <= 2) {
                        hostPatterns.put(extName, null);
                    } else {
                        host = host.substring(1, host.length() - 2);
                        String[] fields = host.split(",");
                        ArrayList<String> patterns = new ArrayList<String>();
                        for(String field : fields) {
                            field = field.replaceAll("\"", "");
                            if(!TextUtils.isEmpty(field)) {
                                patterns.add(field);
                            }
                        }

                        hostPatterns.put(extName, patterns);
                    }
                }
            }

            // A disabled plugin is still registered, but nothing is injected now.
            if(!ConfigWrapper.getBoolean(extName, true)) return;
            try {
                // With a non-empty host and no page seen yet, nothing is injected; with patterns,
                // at least one must be found in currentUrl. An empty host injects regardless of
                // the page.
                if(!TextUtils.isEmpty(host)) {
                    if (currentUrl != null) {
                        ArrayList<String> patterns = hostPatterns.get(extName);
                        if (patterns != null && patterns.size() > 0) {
                            boolean match = false;
                            for (int j = 0; j < patterns.size(); j++) {
                                String regex = patterns.get(j);
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(currentUrl);
                                match = matcher.find();
                                if (match) break;
                            }
                            if (!match) return;
                        }
                    } else {
                        return;
                    }

                }
            } catch (Throwable err) {
                return;
            }

            if (!TextUtils.isEmpty(script)) {
                // The token is filled in the same way as in injectByTiming.
                script = script.replaceFirst("#supercode#", superCode);
            }
            final WebView view = (WebView) TabViewManager.getInstance().getCurrentTab().getTabContent().getWebViewHolder().getView();
            evaluateScript(view, script);
        } catch (Throwable err) {
            LogUtil.info("PluginManager", "constructPluginMaps:" + err.toString());
        }
    }

    /**
     * Null callbacks are ignored. The add is posted to the UI thread so it keeps its order with
     * removeListener calls.
     */
    public void addListener(final PluginCallback callback) {
        if(callback != null) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listeners.add(callback);
                }
            });
        }
    }

    /** Takes back a callback given to addListener, in turn with the adds. */
    public void removeListener(final PluginCallback callback) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listeners.remove(callback);
            }
        });
    }

    /**
     * An earlier zip with the same name is deleted first so the download starts from an empty
     * target. The callback object carries the name, the JS callback, the extId and the expected
     * MD5 to the download result.
     */
    private void downloadPlugin(final String url, final String callback, final String extId, final String md5) {
        try {
            File tmpDir = new File(tmpPluginsDir);
            if (!tmpDir.exists()) tmpDir.mkdirs();
            String pluginName = PluginHelper.getFileNameWithoutExtension(url);
            String zipPath = PluginHelper.getZipDir().toString() + File.separator + pluginName + ".zip";
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                FileUtils.deleteFile(zipFile);
            }
            PluginInstallCallback cb = new PluginInstallCallback(pluginName, callback, extId, md5);
            DownloadManager2.getInstance().download(JuziApp.getContext(), url, zipFile, cb);
        } catch (Throwable err) {

        }
    }

    /**
     * Copies through an 80 KB buffer after deleting and recreating the destination. Returns true
     * only when the source existed and the whole stream was copied; any exception, including a
     * missing destination parent, gives false.
     */
    private boolean copyFileContent(String source, String destination) {
        boolean result = false;
        try {
            File fOrigin = new File(source); //存在的文件
            if (fOrigin.exists()) {
                InputStream in = new FileInputStream(fOrigin); //存在的文件
                File fAimed = new File(destination); //不存在的文件路径
                if (!fAimed.exists()) { //判断文件是否存在，若不存在，则新建该文件
                    fAimed.createNewFile();
                } else { //若存在，先删除，再创建
                    fAimed.delete();
                    fAimed.createNewFile();
                }
                OutputStream out = new FileOutputStream(fAimed);
                int maxSize = 80 * 1024;
                byte[] buffer = new byte[maxSize];
                int len = 0;
                while((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                in.close();
                out.flush();
                out.close();
                result = true;
            }
        } catch (Throwable err) {

        }

        return result;
    }

    /**
     * Holds one install request's data until its download finishes.
     */
    private class PluginInstallCallback implements DownloadManager2.DownloadListener2 {
        private String pluginName;
        private String callback;
        private String extId;
        private String md5;

        public PluginInstallCallback(String pluginName, String callback, String extId, String md5) {
            this.pluginName = pluginName;
            this.callback = callback;
            this.extId = extId;
            this.md5 = md5;
        }

        @Override
        public void onDownloadResult(boolean success) {
            Map<String, String> downMap = new HashMap<String, String>();
            downMap.put("pluginMarketDownload", String.valueOf(success));
            Statistics.recordEventWithMap("pluginMarketDownload", downMap);
            if (success) {
                try {
                    String zipPath = pluginsDir + File.separator + "zip" + File.separator + pluginName + ".zip";
                    File f = new File(zipPath);
                    // Upper-casing both sides makes a lower-case and an upper-case hex digest of
                    // the same bytes compare equal.
                    boolean result = TextUtils.equals(SecurityUtil.getFileMd5(f.toString()).toUpperCase(), md5.toUpperCase());
                    if (result) {
                        File file = PluginHelper.getPluginDir(pluginName, extId);
                        if (!file.exists()) file.mkdir();
                        LogUtil.debug("plugin_unzip", file.toString());
                        ZipUtil.unzip(f, file.toString());
                        LogUtil.debug("silence_update  ", "unzip ok ");
                        FileUtils.deleteFile(f);

                        String path = PluginHelper.getPluginDir(pluginName, extId) + File.separator + "vc-injectList.json";
                        File configFile = new File(path);
                        if (configFile.exists()) {
                            String config = FileUtils.readString(configFile, "utf-8");
                            // The extId setting is set to true only when absent, so an earlier
                            // choice survives a reinstall; the plugin-name setting is forced to
                            // true only when it already exists.
                            if(!ConfigManager.getInstance().containsSetting(extId)) {
                                ConfigManager.getInstance().setBooleanSetting(extId, true);
                            }

                            if(ConfigManager.getInstance().containsPluginSetting(pluginName)) {
                                ConfigManager.getInstance().saveBooleanSetting(pluginName, true);
                            }

                            Map<String, String> map = new HashMap<String, String>();
                            map.put(pluginName, "plugin_center_install_success");
                            Statistics.recordEventWithMap("a64", map);
                            JSONObject json = new JSONObject(config);
                            // Registering here also injects the script into the current page when
                            // it matches the last URL seen.
                            constructPluginMaps(json);
                            if (activityRef != null && activityRef.get() != null) {
                                if(activityRef.get() instanceof PluginsMarketActivity) {
                                    JSONObject json2 = new JSONObject();
                                    json2.put("opcode", "0"); // success
                                    json2.put("extId", extId);
                                    notifyMarket(callback, json2.toString());
                                }
                            }
                        }
                    } else {
                        ToastUtil.getInstance().show(R.string.plugin_install_failed_md5_error);
                    }
                } catch (Throwable err) {
                    notifyMarket(callback, "10");
                    LogUtil.debug("eror", err.toString());
                    return;
                }
            } else {
                notifyMarket(callback, "10");
                ToastUtil.getInstance().show(R.string.plugin_install_download_failed);
            }

            // Iterating a CopyOnWriteArrayList walks a snapshot, so adds and removes posted on the
            // UI thread during the loop do not disturb it.
            Iterator<PluginCallback> it = listeners.iterator();
            while(it.hasNext()) {
                PluginCallback listener = it.next();
                listener.onPluginStateChanged(extId);
            }
        }
    }
}
