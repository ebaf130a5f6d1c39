/*
 * Exercises plugins end to end against StandInServer: fetching the plugin list, downloading and
 * checking a zip, unpacking it into PluginManager.pluginsDir, injecting its script into the
 * current tab, and the JavaScript bridge that market pages and plugin code call. Each test starts
 * from an empty plugins directory and a BrowserActivity whose current tab shows a fixed page. A
 * listener records every id PluginManager reports as changed, so an install can be awaited. setUp
 * and finishWork both call Waits.settle on the server and clear its log, so requests from the
 * app's start or from an earlier test are not counted.
 */
package com.telretix.browser.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.download.DownloadDialog;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.plugins.controller.ExtensionController;
import com.telretix.browser.plugins.controller.VCExtensionCommunicateController;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.plugins.view.PluginItem;
import com.telretix.browser.plugins.net.SilentUpdateChecker;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.stub.PluginEndpoint;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.tabview.HomeView;
import com.telretix.browser.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private StandInServer server;
    private File plugins;
    private WebView page;
    private BrowserActivity activity;
    /**
     * Ids PluginManager reports as changed; install and the silent-update test wait for an id to
     * appear here.
     */
    private final List<String> changed = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared().clear();
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        plugins = new File(PluginManager.pluginsDir);
        // the app's own update check at start: its answer arrives before the test begins
        Waits.until("update check at start", () -> !server.find("/ext_center/extList").isEmpty());
        Waits.settle(server);
        server.clear();
        // Deleting and recreating the directory removes anything a previous test installed.
        FileUtils.deleteFile(plugins);
        plugins.mkdirs();
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        TabViewManager tabs = TabViewManager.getInstance();
        // Opens a page in the current tab, giving the tests a WebView to inject into and read
        // evaluated scripts from.
        tabs.jsShowContent("http://news.example/today", null);
        page = (WebView) tabs.getCurrentTab().getTabContent().getWebViewHolder().getView();
        PluginManager.getInstance().addListener(id -> changed.add(id));
        Waits.until("plugins loaded", () -> true);
    }

    @After
    public void finishWork() {
        // what the test started ends within it, and the next start's requests are its own
        Waits.settle(server);
        server.clear();
    }

    /** The server's list, fetched as at start; nothing is installed by it yet. */
    private List<PluginInfo> fetchList() throws Exception {
        // checkUpdates writes the list as plugin_json_new in the plugins directory, and the helper
        // parses that file rather than the reply.
        SilentUpdateChecker.getInstance().checkUpdates();
        File list = new File(plugins, "plugin_json_new");
        Waits.until("list saved", list::exists);
        return PluginHelper.parsePlugins(new JSONObject(FileUtils.readString(list, "UTF-8")));
    }

    /**
     * Finds extId in the list, prepares and installs it, then waits until the listener reports
     * that id; an id missing from the list fails the test.
     */
    private PluginInfo install(List<PluginInfo> list, String extId) {
        for (PluginInfo info : list) {
            if (info.id.equals(extId)) {
                ExtensionController.getInstance().initPlugin(info);
                ExtensionController.getInstance().install(info, 0);
                Waits.until("installed " + extId, () -> changed.contains(extId));
                return info;
            }
        }
        throw new AssertionError(extId);
    }

    private String injected(String url, String timing) {
        // The marker script makes the result read nothing when no plugin matched the url and
        // timing; otherwise the plugin script evaluated last is returned.
        page.evaluateJavascript("nothing", null);
        PluginManager.getInstance().injectByTiming(page, url, timing);
        Waits.until("idle", () -> true);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void installDownloadsChecksUnzipsAndMarksInstalled() throws Exception {
        List<PluginInfo> list = fetchList();
        // the list names what is installed and its md5: it comes over TLS
        assertEquals("https", server.find("/ext_center/extList").get(0).uri.getScheme());
        assertEquals(2, list.size());
        assertEquals("vc-blockHelper", list.get(1).extKey);
        // ext104 is the block helper; its files are expected in vc-blockHelper2.
        install(list, "ext104");

        assertEquals(1, server.find("/ext_center/ext/vc-blockHelper.zip").size());
        File dir = new File(plugins, "vc-blockHelper2");
        assertTrue(new File(dir, "block.js").isFile());
        assertTrue(new File(dir, "vc-injectList.json").isFile());
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(plugins, "zip/vc-blockHelper.zip").exists());
        assertTrue(ConfigManager.getInstance().isPluginInstalled("ext104"));
        assertTrue(ExtensionController.getInstance().hasPlugin("ext104"));
        // A fresh install leaves no pending update for the same id.
        assertFalse(ExtensionController.getInstance().hasUpdate("ext104"));
    }

    @Test
    public void aZipWithAnotherMd5IsNotInstalled() throws Exception {
        fetchList();
        // The md5 given is that of an empty byte array, so it does not match the downloaded zip
        // and the install is refused with a toast.
        JSONObject request = new JSONObject().put("url", "http://api.example/activity/api/ext_center/ext/vc-nightMode.zip")
                .put("extId", "ext105").put("md5", PluginEndpoint.md5(new byte[0])).put("callback", "installResult");
        PluginManager.getInstance().installPlugin(request.toString());
        Waits.until("md5 refused", () -> ShadowToast.getLatestToast() != null);
        assertEquals("插件校验失败，未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(ConfigManager.getInstance().isPluginInstalled("ext105"));
        assertFalse(ExtensionController.getInstance().hasPlugin("ext105"));
    }

    @Test
    public void enabledPluginsAreInjectedIntoTheCurrentTabOnTheirHostsAndTimings() throws Exception {
        install(fetchList(), "ext104");
        // The block helper is injected only on the news host and at onPageFinished; another host
        // or another timing leaves the marker.
        String script = injected("http://news.example/today", "onPageFinished");
        assertTrue(script, script.contains("querySelectorAll('.ad"));
        assertEquals("nothing", injected("http://other.example/", "onPageFinished"));
        assertEquals("nothing", injected("http://news.example/today", "onPageCommitted"));

        // Disabling by key stops injection; enabling again brings it back, here checked at
        // onPageStarted.
        ExtensionController.getInstance().setPluginEnabled("vc-blockHelper", false);
        assertEquals("nothing", injected("http://news.example/today", "onPageFinished"));
        ExtensionController.getInstance().setPluginEnabled("vc-blockHelper", true);
        assertNotEquals("nothing", injected("http://news.example/today", "onPageStarted"));

        // Uninstall takes both key and id, then clears the installed setting and the unpacked
        // directory.
        ExtensionController.getInstance().uninstall("vc-blockHelper", "ext104");
        assertEquals("nothing", injected("http://news.example/today", "onPageFinished"));
        assertFalse(ConfigManager.getInstance().isPluginInstalled("ext104"));
        assertFalse(new File(plugins, "vc-blockHelper2").exists());
    }

    @Test
    public void silentUpdateReinstallsOnlyInstalledPluginsFlaggedForIt() throws Exception {
        // Writes an older install of each plugin, a directory with suffix 1 holding only its
        // inject list, and marks both ids installed.
        for (String[] old : new String[][]{{"vc-blockHelper", "ext104"}, {"vc-readerMode", "ext103"}}) {
            File dir = new File(plugins, old[0] + "1");
            FileUtils.writeString(new File(dir, "vc-injectList.json"), "{\"vc-injectList\":{\"extId\":\"" + old[1]
                    + "\",\"extName\":\"" + old[0] + "\",\"hook\":\"old.js\",\"host\":[],\"injectTiming\":\"\"}}", "UTF-8");
            ConfigManager.getInstance().setBooleanSetting(old[1], true);
        }
        // Fetching the list starts the silent update: only the block helper is downloaded again,
        // while reader mode stays old and keeps its update flag.
        fetchList();
        Waits.until("updated", () -> changed.contains("ext104"));
        assertTrue(new File(plugins, "vc-blockHelper2/block.js").isFile());
        assertEquals(1, server.find("/ext_center/ext/vc-blockHelper.zip").size());
        assertTrue(server.find("/ext_center/ext/vc-readerMode.zip").isEmpty());
        assertFalse(ExtensionController.getInstance().hasUpdate("ext104"));
        assertTrue(ExtensionController.getInstance().hasUpdate("ext103"));
    }

    @Test
    public void theDetailPageInstallsThroughItsBridgeAndHearsTheResult() throws Exception {
        PluginInfo info = fetchList().get(0);
        // Reads the detail page straight from the server; with installed=0 it carries an install
        // call for ext103 only.
        try (InputStream in = new URL(info.detailUrl + "&installed=0").openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("id=\"ext103\"") && page.contains("installPlugin") && !page.contains("ext104"));
        }
        // openDetailPage starts PluginsMarketActivity, which is built from the intent taken off
        // the application's shadow.
        ExtensionController.getInstance().openDetailPage(info.detailUrl);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PluginsMarketActivity market = Robolectric.buildActivity(PluginsMarketActivity.class, intent).setup().get();
        WebView web = (WebView) market.findViewById(R.id.wv_plugins_market);
        assertEquals(info.detailUrl, shadowOf(web).getLastLoadedUrl());

        // The bridge object the page sees, looked up on the web view shadow by its JavaScript
        // name.
        VCExtensionCommunicateController bridge = (VCExtensionCommunicateController)
                shadowOf(web).getJavascriptInterface("vcExtensionCommunicateController");
        // Uses the list's own url, id and md5, so the check passes.
        bridge.installPlugin(new JSONObject().put("url", info.url).put("extId", info.id).put("md5", info.md5)
                .put("callback", "installResult").toString());
        Waits.until("market told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("installResult("));
        // Strips the callback name and parentheses to parse the JSON argument; opcode 0 comes with
        // a completed install.
        JSONObject result = new JSONObject(shadowOf(web).getLastEvaluatedJavascript().replaceAll("^installResult\\((.*)\\)$", "$1"));
        assertEquals("0", result.getString("opcode"));
        assertEquals("ext103", result.getString("extId"));
        assertTrue(ConfigManager.getInstance().isPluginInstalled("ext103"));
    }

    @Test
    public void theMarketKeepsItsBridgeForItsOwnPagesAndOpensWithoutAnAddress() throws Exception {
        PluginInfo info = fetchList().get(0);
        ExtensionController.getInstance().openDetailPage(info.detailUrl);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        PluginsMarketActivity market = Robolectric.buildActivity(PluginsMarketActivity.class, app.getNextStartedActivity()).setup().get();
        WebView web = (WebView) market.findViewById(R.id.wv_plugins_market);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A foreign address is not loaded in the market view; it is handed to another activity
        // with that address as its data.
        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals(info.detailUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/page", app.getNextStartedActivity().getDataString());
        // The plugin centre address itself loads inside the market.
        client.shouldOverrideUrlLoading(web, AppConfig.pluginCenterUrl);
        assertEquals(AppConfig.pluginCenterUrl, shadowOf(web).getLastLoadedUrl());

        // Building the market from an intent with no address must not throw.
        Robolectric.buildActivity(PluginsMarketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PluginsMarketActivity.class)).setup();
    }

    @Test
    public void settingsMorePluginsOpensTheCentreWhosePageInstallsThroughTheBridge() throws Exception {
        fetchList();
        // Opens the menu and then settings as a user would; each activity is built from the intent
        // the previous one started.
        BrowsingTest.tapBottom(activity, R.id.rl_menu);
        activity.findViewById(R.id.menu_settings).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settings.findViewById(R.id.tv_go_plugins_market).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PluginsMarketActivity market = Robolectric.buildActivity(PluginsMarketActivity.class, next).setup().get();
        WebView web = (WebView) market.findViewById(R.id.wv_plugins_market);
        String centre = shadowOf(web).getLastLoadedUrl();

        // the page, as the web view gets it from the server: one install button per plugin
        String html;
        try (InputStream in = new URL(centre).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("id=\"ext103\"") && html.contains("id=\"ext104\""));
        // Pulls the data-install value of the ext104 button, the JSON the page would pass to the
        // bridge.
        java.util.regex.Matcher button = java.util.regex.Pattern
                .compile("id=\"ext104\"[^>]*data-install='([^']*)'").matcher(html);
        assertTrue(html, button.find());
        VCExtensionCommunicateController bridge = (VCExtensionCommunicateController)
                shadowOf(web).getJavascriptInterface("vcExtensionCommunicateController");
        // The attribute escapes single quotes as &#39;, so they are restored before the call.
        bridge.installPlugin(button.group(1).replace("&#39;", "'"));
        Waits.until("centre told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("installResult("));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"ext104\""));
        assertTrue(ConfigManager.getInstance().isPluginInstalled("ext104"));
    }

    @Test
    public void theBridgeAnswersAndSwitchesEachPluginsOwnState() throws Exception {
        install(fetchList(), "ext104");
        VCExtensionCommunicateController bridge = (VCExtensionCommunicateController)
                shadowOf(page).getJavascriptInterface("vcExtensionCommunicateController");
        String blockHelper = new JSONObject().put("extId", "ext104").toString();
        // The bridge reads and sets enabled state by extId, and disabling through it also stops
        // injection.
        assertTrue(bridge.isPluginEnabled(blockHelper));

        bridge.setPluginEnabled(new JSONObject().put("extId", "ext104").put("enable", false).toString());
        assertFalse(bridge.isPluginEnabled(blockHelper));
        assertEquals("nothing", injected("http://news.example/today", "onPageFinished"));
        bridge.setPluginEnabled(new JSONObject().put("extId", "ext104").put("enable", true).toString());
        assertTrue(bridge.isPluginEnabled(blockHelper));
        assertNotEquals("nothing", injected("http://news.example/today", "onPageFinished"));
        // Switching a plugin leaves the full-screen setting off.
        assertFalse(ConfigManager.getInstance().isFullScreen());
    }

    @Test
    public void theBridgesFileAndDownloadCallsActOnlyForThePluginsCode() throws Exception {
        install(fetchList(), "ext104");
        VCExtensionCommunicateController bridge = (VCExtensionCommunicateController)
                shadowOf(page).getJavascriptInterface("vcExtensionCommunicateController");
        // A file under vc-blockHelper for the bridge to delete.
        File notes = new File(plugins, "vc-blockHelper/notes.txt");
        FileUtils.writeString(notes, "kept", "UTF-8");
        JSONObject delete = new JSONObject().put("extId", "ext104").put("sourcepath", "").put("filename", "notes.txt")
                .put("callback", "deleted");
        // A wrong supercode leaves the file in place; only PluginManager.superCode lets the delete
        // through.
        bridge.deleteFile(delete.put("supercode", "x").toString());
        assertTrue(notes.exists());
        bridge.deleteFile(delete.put("supercode", PluginManager.superCode).toString());
        assertFalse(notes.exists());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the activities already started, so the next checks see only what the download
        // calls start.
        while (app.getNextStartedActivity() != null) {
        }
        JSONObject download = new JSONObject().put("extId", "ext104").put("url", "http://api.example/files/10.bin")
                .put("referer", "http://news.example/today").put("cookie", "").put("userAgent", "")
                .put("contentDisposition", "").put("mimetype", "application/octet-stream");
        // With a wrong supercode no activity starts; with the right one DownloadDialog opens.
        bridge.startDownload(download.put("supercode", "x").toString());
        assertNull(app.getNextStartedActivity());
        bridge.startDownload(download.put("supercode", PluginManager.superCode).toString());
        assertEquals(DownloadDialog.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSettingsRowInstallsThenOffersItsMenu() throws Exception {
        // Entry 1 of the list is the block helper, as in
        // installDownloadsChecksUnzipsAndMarksInstalled.
        PluginInfo info = fetchList().get(1);
        ExtensionController.getInstance().initPlugin(info);
        PluginItem row = new PluginItem(RuntimeEnvironment.getApplication());
        row.bindPlugin(info, 1);
        // The row listens to PluginManager, so once its id is reported it can swap the install
        // button for its menu.
        PluginManager.getInstance().addListener(row);
        Waits.until("row listening", () -> true);
        TextView install = (TextView) row.findViewById(R.id.item_plugin_install);
        assertEquals("广告拦截助手", ((TextView) row.findViewById(R.id.item_plugin_name)).getText().toString());
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        // The label changes at once on click, before the download ends.
        assertEquals("安装中…", install.getText().toString());
        Waits.until("row installed", () -> row.findViewById(R.id.item_plugin_more).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, install.getVisibility());
    }

    @Test
    public void readerModeRunsItsScriptAndBridgeAnswersReachThePage() throws Exception {
        install(fetchList(), "ext103");
        // Turning reader mode on evaluates the plugin's script with the supercode placeholder
        // filled in and shows a toast.
        PluginManager.getInstance().toggleReaderMode(true);
        Waits.until("idle", () -> true);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window.vcReaderMode"));
        assertFalse(script.contains("#supercode#"));
        assertEquals("阅读模式已开启", ShadowToast.getTextOfLatestToast());

        // Two availability messages: one for vcReaderMode with the right supercode, one with a
        // wrong code and another callback.
        PluginManager.getInstance().handleAvailability("{\"available\":\"1\",\"callback\":\"vcReaderMode\",\"supercode\":\""
                + PluginManager.superCode + "\"}");
        PluginManager.getInstance().handleAvailability("{\"available\":\"1\",\"callback\":\"other\",\"supercode\":\"x\"}");
        Waits.until("idle", () -> true);
        PluginManager.getInstance().toggleReaderMode(false);
        Waits.until("idle", () -> true);
        // Turning reader mode off calls the page's vcReaderMode callback with 0.
        assertEquals("vcReaderMode(0);", shadowOf(page).getLastEvaluatedJavascript());

        // An unavailable answer for vcReaderMode turns read mode off in the settings.
        PluginManager.getInstance().handleAvailability("{\"available\":\"0\",\"callback\":\"vcReaderMode\",\"supercode\":\"x\"}");
        Waits.until("read mode off", () -> !ConfigManager.getInstance().isReadModeEnabled());

        // The page is answered through the saved callback with opcode 0, and notes.txt appears
        // under vc-readerMode.
        PluginManager.getInstance().createFile("/vc-readerMode", "notes.txt", "saved");
        Waits.until("answered", () -> "saved({\"opcode\":\"0\"})".equals(shadowOf(page).getLastEvaluatedJavascript()));
        assertTrue(new File(plugins, "vc-readerMode/notes.txt").isFile());
    }
}
