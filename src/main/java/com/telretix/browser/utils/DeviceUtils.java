/*
 * Gathers facts about the device and the app: version and channel, hardware and memory, storage,
 * screen size, the apps that handle web pages, the bookmark count, brightness values and window
 * flags. Most methods are independent reads from Build, Settings, PackageManager, ActivityManager
 * or framework resources; a few read app state through ConfigManager and BookmarkManager. The
 * browser count, the default browser and isDefaultBrowser all ask about the same VIEW intent for
 * an http URL, so they agree on what counts as a browser.
 */
package com.telretix.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telretix.browser.JuziApp;
import com.telretix.browser.bookmark.BookmarkInfo;
import com.telretix.browser.bookmark.BookmarkManager;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;

import java.io.File;

/**
 * Facts about this device and this build of the app.
 */
public class DeviceUtils {

    public static String getVersionName() {
        Context context = JuziApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string instead of null when the package cannot be found.
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The stored channel, else the one the app was built for. */
    public static String getChannelId() {
        // A negative stored value means no channel was saved, so the channel the build was made
        // with is used instead.
        int channelId = ConfigManager.getInstance().getChannelId();
        return String.valueOf(channelId >= 0 ? channelId : AppConfig.originChannelId);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it becomes an empty string so callers never get null.
        return id == null ? "" : id;
    }

    public static int getCpuInfo() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Total memory in MB. */
    public static String getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Shifting right by 20 divides by 1,048,576; for example, 3,221,225,472 bytes gives 3072.
        return String.valueOf(info.totalMem >> 20);
    }

    /** Size of the external storage in MB, 0 without one. */
    public static String getSdCardInfo() {
        if (!FileUtils.hasExternalStorage()) {
            // Storage mounted read-only counts as present here, because hasExternalStorage accepts
            // both mounted states.
            return "0";
        }
        File dir = Environment.getExternalStorageDirectory();
        return String.valueOf(new StatFs(dir.getPath()).getTotalBytes() >> 20);
    }

    public static String getScreenResolution() {
        DisplayMetrics metrics = JuziApp.getAppContext().getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** How many installed apps open web pages. */
    public static int getBrowserInfo(Context context) {
        // Counts every matching activity, so an app with two activities that view web pages counts
        // twice.
        return context.getPackageManager().queryIntentActivities(webIntent(), 0).size();
    }

    /** How many bookmarks are stored (folders not counted). */
    public static int getBookmarkInfo(Context context) {
        int count = 0;
        for (BookmarkInfo info : BookmarkManager.getInstance().queryBookmarkInfo()) {
            // Only entries whose type is url are counted; folders and entries of any other type
            // are skipped.
            if ("url".equals(info.type)) {
                count++;
            }
        }
        return count;
    }

    /** 1 when the device gives apps root access. */
    public static int getSafeInfo(Context context) {
        // Only checks whether an su binary exists in either of two system folders; it never tries
        // to run it.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0;
    }

    /** The package that opens web pages by default, empty when the user has not chosen one. */
    public static String getDbrInfo(Context context) {
        // Returns empty only when nothing resolves or the match carries no activity info.
        ResolveInfo info = context.getPackageManager().resolveActivity(webIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
    }

    /** Whether this app is the default browser. */
    public static boolean isDefaultBrowser(Context context) {
        // Compares this app's package name with the default handler's package; an empty default
        // never matches.
        return context.getPackageName().equals(getDbrInfo(context));
    }

    public static String getMachineId(Context context) {
        return getDeviceId(context);
    }

    public static String getOsType() {
        return "android";
    }

    public static boolean isLowEndDevice(Context context) {
        // Relies only on the system's low-RAM flag; processor count and memory size play no part.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the framework's own flag by name; a missing resource has id 0, which gives false.
        return id > 0 && res.getBoolean(id);
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the framework has no status_bar_height dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Window brightness 0..1 for night mode; -1 follows the system. */
    public static float getNightModeBrightness(Context context) {
        int brightness = ConfigManager.getInstance().getNightModeBrightness();
        // Maps the stored 0..255 setting to a window brightness fraction; for example, 128 gives
        // about 0.502. A negative setting gives -1, so the window follows the system.
        return brightness < 0 ? -1f : brightness / 255f;
    }

    public static float getNightBrightness(Context context) {
        return getNightModeBrightness(context);
    }

    public static float getSystemBrightness(Context context) {
        // Returns the night-mode setting as well, as getNightBrightness does; the system's own
        // value comes from getScreenBrightness.
        return getNightModeBrightness(context);
    }

    /** The lowest brightness the device allows, 0..255. */
    public static int getMinBrightness(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        // Falls back to 10 when the framework resource is absent.
        return id > 0 ? res.getInteger(id) : 10;
    }

    /** The system's screen brightness, 0..255. */
    public static int getScreenBrightness(Context context) {
        // 128 is returned when the setting cannot be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static void exitApp() {
        // Kills this process at once, without finishing activities or running their lifecycle
        // callbacks.
        Process.killProcess(Process.myPid());
    }

    private static Intent webIntent() {
        // An http URL with no host is enough to match the activities that view web pages.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
    }
}
