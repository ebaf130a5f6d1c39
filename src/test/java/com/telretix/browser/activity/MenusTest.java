/*
 * Checks the function menu's modes, the bottom menu panel, sharing, QR codes, the first-run guide,
 * the float view and downloads, each from a fresh start through BrowsingTest.start. menu opens the
 * function menu from the address bar's more button and presses one of its buttons. nextStarted
 * takes the next start request from the application's shadow, and the screen it names is then
 * built with Robolectric from that intent. Some tests mark the guide finished before starting, so
 * that the first-run guide, which a fresh start otherwise shows, is not added over the screen.
 */
package com.telretix.browser.activity;

import com.telretix.browser.bookmark.BookmarkActivity;
import com.telretix.browser.download.DownloadActivity;
import com.telretix.browser.download.DownloadDialog;
import com.telretix.browser.download.DownloadInfo;

import static com.telretix.browser.activity.BrowsingTest.loaded;
import static com.telretix.browser.activity.BrowsingTest.page;
import static com.telretix.browser.activity.BrowsingTest.start;
import static com.telretix.browser.activity.BrowsingTest.tapBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.cropedit.CropEditActivity;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.SettingsManager;
import com.telretix.browser.setting.NightModeActivity;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.view.GuideView;
import com.telretix.business.qrcode.zxing.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/** The function menu and its modes, the share sheet, the first-run guide and the float view, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BrowsingTest.startServer();
    }

    /**
     * Starting on a page gives the menu a loaded page to act on, rather than the home page.
     */
    static BrowserActivity startOnPage() {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
    }

    /** The address bar's more button opens the function menu; a tap on one of its buttons. */
    static void menu(Activity activity, int button) {
        activity.findViewById(R.id.tool_bar_more).performClick();
        // Checked before the click, so a failure points at opening the menu and not at the button.
        assertTrue(activity.findViewById(R.id.root_function_view).isShown());
        activity.findViewById(button).performClick();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noImageModeBlocksPicturesAndReloadsThePage() {
        ConfigManager.getInstance().setGuideViewFinished(true);
        BrowserActivity activity = startOnPage();
        menu(activity, R.id.btn_no_img_mode);
        assertTrue(activity.findViewById(R.id.root_no_img_type_view).isShown());
        // The always item must store image mode 1 and block network images on the current page.
        activity.findViewById(R.id.item_on_img_always).performClick();
        assertEquals(1, ConfigManager.getInstance().getImageMode());
        assertTrue(page().getSettings().getBlockNetworkImage());
        // The no-image overlay shows, goes away by itself, and the page has been reloaded by the
        // time it is gone.
        assertTrue(activity.findViewById(R.id.noimg_layout).isShown());
        Waits.until("the overlay's end", () -> !activity.findViewById(R.id.noimg_layout).isShown());
        assertTrue(shadowOf(page()).getReloadInvocations() > 0);

        // Pressing the button again while a mode is on switches it off straight away, back to mode
        // 0, with no panel to choose from.
        menu(activity, R.id.btn_no_img_mode);
        assertEquals(0, ConfigManager.getInstance().getImageMode());
        assertFalse(page().getSettings().getBlockNetworkImage());
        Waits.until("the overlay's end", () -> !activity.findViewById(R.id.noimg_layout).isShown());

        // a real tap on more, through the window, reaches the button again
        View more = activity.findViewById(R.id.tool_bar_more);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        float x = at[0] + more.getWidth() / 2f;
        // Centre of the more button in window coordinates; the decor view covers the whole window,
        // so the same numbers serve as its touch coordinates.
        float y = at[1] + more.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Waits.until("the menu", () -> activity.findViewById(R.id.root_function_view).isShown());
    }

    @Test
    public void privacyModeShowsItsMarkOnTheBottomBar() {
        BrowserActivity activity = startOnPage();
        assertFalse(activity.findViewById(R.id.iv_privacy_logo).isShown());
        menu(activity, R.id.btn_privacy_mode);
        assertTrue(ConfigManager.getInstance().isPrivacyMode());
        assertTrue(activity.findViewById(R.id.iv_privacy_logo).isShown());
    }

    @Test
    public void fullScreenHidesTheStatusBarThenTheButtonHidesTheBars() {
        BrowserActivity activity = startOnPage();
        menu(activity, R.id.btn_fullscreen);
        // Both the app-wide flag and the window's FLAG_FULLSCREEN must be set, and the floating
        // full-screen button must appear.
        assertTrue(AppConfig.fullScreen);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.findViewById(R.id.full_screen_btn).isShown());

        // The menu must be closed first, or it would still cover the screen when the full-screen
        // button is clicked.
        Waits.until("the menu closed", () -> !activity.findViewById(R.id.root_function_view).isShown());
        activity.findViewById(R.id.full_screen_btn).performClick();
        Waits.until("bars hidden", () -> !activity.findViewById(R.id.toolbar_top).isShown()
                && !activity.findViewById(R.id.toolbar_bottom).isShown());

        // switched off meanwhile (as the plugins' bridge may): the bars come back
        ConfigManager.getInstance().applyFullScreen(false);
        Waits.until("bars back", () -> activity.findViewById(R.id.toolbar_top).isShown()
                && activity.findViewById(R.id.toolbar_bottom).isShown());
        assertFalse(activity.findViewById(R.id.full_screen_btn).isShown());
    }

    @Test
    public void nightModeDarkensThePagesAndTheWindow() {
        BrowserActivity activity = startOnPage();
        // A brightness of 51 on a 0 to 255 scale is expected back as the window's 0.2 (51 / 255).
        ConfigManager.getInstance().setNightModeBrightness(51);
        // as the settings' switch does
        ConfigManager.getInstance().setNightModeOn(true);
        // A hardware layer on the page is taken as the sign that night mode reached it.
        Waits.until("the switch", () -> page().getLayerType() == View.LAYER_TYPE_HARDWARE);
        assertFalse(activity.findViewById(R.id.night_mode_layout).isShown());
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aScheduleSetFromThePanelTurnsNightModeOnAndOff() {
        BrowserActivity activity = startOnPage();
        // The night-mode item in the bottom menu panel starts the schedule screen, which is built
        // from that intent.
        tapBottom(activity, R.id.rl_menu);
        activity.findViewById(R.id.menu_night_mode).performClick();
        Intent screen = nextStarted();
        assertEquals(NightModeActivity.class.getName(), screen.getComponent().getClassName());
        NightModeActivity schedule = Robolectric.buildActivity(NightModeActivity.class, screen).setup().get();

        // from this hour to the next, then the schedule on: now is inside it
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        pickTime(schedule, R.id.time_start, hour);
        pickTime(schedule, R.id.time_end, (hour + 1) % 24);
        // The set-time row turns the schedule on, which must turn night mode on for the open page.
        schedule.findViewById(R.id.line_set_time).performClick();
        Waits.until("night", () -> ConfigManager.getInstance().isNightMode()
                && page().getLayerType() == View.LAYER_TYPE_HARDWARE);

        // ending at this hour's start leaves now outside: the pages come back
        pickTime(schedule, R.id.time_end, hour);
        // Start and end at the same hour's start leave the current time outside the window, so
        // night mode and the hardware layer must both go away.
        Waits.until("day", () -> !ConfigManager.getInstance().isNightMode()
                && page().getLayerType() != View.LAYER_TYPE_HARDWARE);
    }

    /** Opens the time dialog of the label, moves the picker to the hour's start and confirms. */
    private static void pickTime(Activity screen, int label, int hour) {
        screen.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePic);
        // Only the hour changes; the minute is set to 0 so the time is the start of that hour.
        picker.setHour(hour);
        picker.setMinute(0);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void thePagesQrCodeReadsBackThroughTheScanner() throws Exception {
        BrowserActivity activity = startOnPage();
        menu(activity, R.id.btn_create_qrcode);
        // The QR screen is built from the intent the menu button started.
        WebSiteQrcodeActivity page = Robolectric.buildActivity(WebSiteQrcodeActivity.class, nextStarted()).setup().get();
        ImageView image = (ImageView) page.findViewById(R.id.webSite_qrcode_iv);
        // The code image may be set after setup, so the test waits until the view has a drawable.
        Waits.until("the code", () -> image.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // a media store that takes no picture (as without the storage permission): share says it failed
        Robolectric.setupContentProvider(NoPictureMediaStore.class, MediaStore.AUTHORITY);
        page.findViewById(R.id.qrcode_share_layout).performClick();
        // Sharing must fail with the share-failure string as its toast and start no sharing
        // screen.
        Waits.until("the toast", () -> page.getString(R.string.weibo_share_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        activity.findViewById(R.id.btn_qrcode).performClick();
        // Camera permission is granted before the scanner is built from the intent the main
        // screen's QR button started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, nextStarted()).setup().get();
        // the host's part: the preview surface appears, then the camera delivers frames
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Loops over a copy because callbacks may add or remove holders while surfaceCreated runs,
        // and changing the live list during the loop would throw ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The scanner's private camera is read by reflection after the surface exists, so that its
        // preview size can be set and frames fed into it.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // Setting the preview size to the bitmap's size makes each frame() buffer match what the
        // scanner expects for a frame.
        parameters.setPreviewSize(code.getWidth(), code.getHeight());
        camera.setParameters(parameters);

        Bitmap blank = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white frame holds no code, so the scanner must stay open.
        shadowOf(camera).invokePreviewCallback(frame(blank));
        assertFalse(scanner.isFinishing());
        // The frame showing the page's own code must close the scanner and load the decoded
        // address in the main screen.
        shadowOf(camera).invokePreviewCallback(frame(code));
        assertTrue(scanner.isFinishing());
        assertEquals("http://example.com/", loaded());
    }

    /** The device's media store when it can write no picture: the row is made, its file cannot be opened. */
    public static class NoPictureMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * insert returns the request's own URI, so the caller gets a row. openFile is not
         * overridden, so ContentProvider's default throws FileNotFoundException when that row's
         * file is opened.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The luminance plane of a camera frame (NV21) showing the bitmap. */
    private static byte[] frame(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // NV21 takes one byte per pixel for luminance plus half as much again for the shared
        // colour plane: 100 by 100 gives 15000 bytes, the first 10000 for luminance. The colour
        // bytes stay at zero.
        byte[] y = new byte[w * h * 3 / 2];
        // Walks the pixels row by row: index i is column i % w and row i / w.
        for (int i = 0; i < w * h; i++) {
            int c = bitmap.getPixel(i % w, i / w);
            // Uses the 299, 587 and 114 per-thousand luma weights. A white pixel gives 255 * 1000
            // / 1000 = 255, stored as byte -1, and black gives 0.
            y[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return y;
    }

    @Test
    public void withThePanelOpenTheBarShowsSkinDoneAndShare() {
        BrowserActivity activity = startOnPage();
        tapBottom(activity, R.id.rl_menu);
        // The open panel swaps the bottom bar's navigation buttons for skin, done and share.
        assertTrue(activity.findViewById(R.id.toolbar_menu).isShown());
        assertTrue(activity.findViewById(R.id.rl_skin).isShown());
        assertFalse(activity.findViewById(R.id.rl_backward).isShown());
        tapBottom(activity, R.id.rl_menu_done);
        assertFalse(activity.findViewById(R.id.toolbar_menu).isShown());
        assertTrue(activity.findViewById(R.id.rl_backward).isShown());
        assertFalse(activity.findViewById(R.id.rl_skin).isShown());

        tapBottom(activity, R.id.rl_menu);
        // The skin button also closes the panel.
        tapBottom(activity, R.id.rl_skin);
        assertFalse(activity.findViewById(R.id.toolbar_menu).isShown());
    }

    @Test
    public void doodleEditsAPictureOfTheScreenAndSharesIt() {
        BrowserActivity activity = startOnPage();
        menu(activity, R.id.btn_paint);
        Intent editor = nextStarted();
        assertEquals(CropEditActivity.class.getName(), editor.getComponent().getClassName());
        CropEditActivity edit = Robolectric.buildActivity(CropEditActivity.class, editor).setup().get();
        View picture = ((ViewGroup) edit.findViewById(R.id.crop_edit_frame)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One stroke from (10, 10) to (60, 60), with no move events in between, is enough of an
        // edit to share.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 60, 0));
        edit.findViewById(R.id.crop_edit_share).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and that intent must attach the
        // edited picture as a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void shareSheetOpensFromTheBottomBarMovesTheBarAndATargetSends() {
        BrowserActivity activity = startOnPage();
        tapBottom(activity, R.id.rl_menu);
        // Share on the open panel shows the share sheet above a blank touch layer.
        tapBottom(activity, R.id.rl_share);
        View sheet = activity.findViewById(R.id.share_view);
        assertTrue(sheet.isShown());
        View layer = activity.findViewById(R.id.shared_blank_layout);

        // a swipe to the left over the sheet gathers the bottom bar's buttons to the left
        long now = SystemClock.uptimeMillis();
        // A swipe 150 px to the left, from 250 to 100, must store toolbar position 1 and show the
        // right-hand blank area while the sheet stays open.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 20, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 20, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 20, 0));
        assertEquals(1, SettingsManager.getInstance().getToolbarPos());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_area_right).getVisibility());
        assertTrue(sheet.isShown());

        // a tap over "email", the last cell of the first row, as the sheet's touch layer gets it
        View email = activity.findViewById(R.id.share_view_share_to_item5);
        int[] at = new int[2];
        int[] layerAt = new int[2];
        email.getLocationInWindow(at);
        layer.getLocationInWindow(layerAt);
        float x = at[0] + email.getWidth() / 2f;
        // y is converted into the layer's coordinates by taking away the layer's top: an email
        // cell at 900 in the window with the layer at 600 and a height of 80 gives 340. x stays in
        // window coordinates, so the layer is taken to start at the window's left edge.
        float y = at[1] - layerAt[1] + email.getHeight() / 2f;
        now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Sending to a target closes the sheet before the mail intent is checked.
        Waits.until("the sheet closed", () -> !sheet.isShown());

        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());
        // The mail intent must use the mailto scheme and carry the current page's URL in its text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/"));
    }

    @Test
    public void guideShowsOnTheFirstStartOnly() {
        // No guide flag is set in this test, so this first start must add the guide.
        BrowserActivity first = start();
        GuideView guide = guide(first);
        assertNotNull(guide);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to page 3 with no animation; the test treats this as the last page.
        pages.setCurrentItem(3, false);
        Waits.until("last page", () -> true);
        // only the last page has the button
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.guide_page_button);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        // Finishing removes the guide from the screen and stores the flag, so a new start adds no
        // guide.
        assertNull(guide(first));
        assertTrue(ConfigManager.getInstance().isGuideViewFinished());

        assertNull(guide(start()));
    }

    private static GuideView guide(Activity activity) {
        // Searches only the direct children of main_root and returns null when none of them is a
        // GuideView.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.main_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof GuideView) {
                return (GuideView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void floatViewOpensItsLink() throws Exception {
        // its picture and link come from the stand-in's switch
        ConfigManager.getInstance().setGuideViewFinished(true);

        BrowserActivity activity = start();
        View floatView = activity.findViewById(R.id.float_view);
        // The float view stays hidden until its picture arrives, so the test waits for it to show.
        Waits.until("the float view's picture", floatView::isShown);
        floatView.performClick();
        // The click must load exactly the link that came with the picture.
        assertEquals("http://promo.example/page?token=", loaded());

        // the switch answered again on the day's first show: the point is reported with the token, over https
        ConfigManager.getInstance().setFloatEnableServer(true);
        StandInServer server = StandInServer.shared();
        // The point report must reach /api/addPoint.do, and the first matching request must have
        // been sent over https.
        Waits.until("the point report", () -> !server.find("/api/addPoint.do").isEmpty());
        assertEquals("https", server.find("/api/addPoint.do").get(0).uri.getScheme());
    }

    @Test
    public void theMenuPanelOpensBookmarksAndDownloads() {
        BrowserActivity activity = startOnPage();
        tapBottom(activity, R.id.rl_menu);
        // Each panel item starts its own screen. The panel is opened again before the second item,
        // so the test does not depend on it staying open after the first.
        activity.findViewById(R.id.menu_bookmarks).performClick();
        assertEquals(BookmarkActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapBottom(activity, R.id.rl_menu);
        activity.findViewById(R.id.menu_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPageDownloadOpensTheDownloadDialog() {
        startOnPage();
        // The arguments are the URL, user agent, content disposition, MIME type and a length of
        // 1234 bytes.
        shadowOf(page()).getDownloadListener().onDownloadStart("http://files.example/report.pdf", "agent",
                "attachment; filename=report.pdf", "application/pdf", 1234);
        Intent dialog = nextStarted();
        assertEquals(DownloadDialog.class.getName(), dialog.getComponent().getClassName());
        // The dialog gets the download as a Serializable extra: the file name comes from the
        // content disposition, and pageUrl is the page that started the download.
        DownloadInfo info = (DownloadInfo) dialog.getSerializableExtra("DownloadInfo");
        assertEquals("report.pdf", info.fileName);
        assertEquals("http://example.com/", info.pageUrl);
    }
}
