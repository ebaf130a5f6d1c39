/*
 * Drives EditLogoView, inflated from the overlay layout into a FrameLayout next to a bare
 * ScrollView passed as the home view. Most tests open the editor by calling onScrollChanged
 * directly: a final argument of false opens the tile grid, and true goes straight to the add
 * screen. The add screen's tab pager attaches its pages only on a layout pass, so layout runs
 * after opening it. Recommended sites and categories come from the shared test server and are
 * polled for. The last test instead starts the full BrowserActivity and points activity at it, so
 * view searches the main screen.
 */
package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.homepage.customlogo.EditLogoView;
import com.telretix.browser.homepage.customlogo.LogoItem2;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.stub.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The logo editor over the home page: remove and save, add a recommended site, type a site, the back key. */
@RunWith(RobolectricTestRunner.class)
public class LogoEditorTest {

    private Activity activity;
    private EditLogoView editor;
    /**
     * Passed to the editor as the home view; tests check that it is visible again after the editor
     * closes.
     */
    private ScrollView home;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
        BrowsingTest.startServer();
    }

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        home = new ScrollView(activity);
        root.addView(home);
        // The overlay is inflated into root itself, so the editor can be found by id from the
        // activity.
        activity.getLayoutInflater().inflate(R.layout.view_edit_logo_overlay, root);
        editor = (EditLogoView) activity.findViewById(R.id.view_edit_logo);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** A layout pass: the add screen's tab pager attaches its pages then. */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Exact 1080×1920 specs give every view a real size before layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theEditorDismissedBeforeItWasEverShownStaysClosed() {
        // Dismissing an editor that was never opened must still leave it GONE.
        editor.onDestroy();
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void aRemovedTileIsGoneOnceTheEditIsDone() {
        editor.onScrollChanged(300, 0, home, false, false);
        GridView grid = (GridView) view(R.id.grid_edit_logo);
        // Eight entries: the seven default tiles plus one more cell.
        assertEquals(8, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_edit_logo_remove).performClick();
        view(R.id.tv_edit_logo_complete).performClick();

        assertEquals(View.GONE, editor.getVisibility());
        Waits.until("saved", () -> LogoManager.getInstance().getLogoMode() == 6);
        // Removing entry 0 (id 11009) and completing saves the other six in order, and the logo
        // mode then reads 6.
        assertEquals(Arrays.asList(1016L, 11010L, 1018L, 1001L, 21L, 21007L), LogoManager.getInstance().getLogoIds());
    }

    @Test
    public void aRecommendedSiteIsAddedAndClosingTheAddScreenLeavesTheEditor() {
        // A true final argument opens the add screen (view_custom_navi) without the tile grid.
        editor.onScrollChanged(300, 0, home, false, true);
        layout();
        assertEquals(View.VISIBLE, view(R.id.view_custom_navi).getVisibility());
        ListView list = (ListView) view(R.id.recommend_list);
        Waits.until("recommended sites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
        Waits.until("added", () -> LogoManager.getInstance().isUserAddedLogo(2001));
        // The added site follows the seven default tiles, so it sits at index 7.
        LogoItem2 added = LogoManager.getInstance().getLogos().get(7);
        assertEquals(2001, added.id);
        assertEquals("http://xw.qq.com/", added.url);

        // The editor was opened straight to the add screen, so back closes both and shows home
        // again.
        view(R.id.view_custom_navi).findViewById(R.id.common_img_back).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    @Test
    public void aTypedSiteIsCheckedThenAddedAndTheAddScreenCloses() {
        editor.onScrollChanged(300, 0, home, false, true);
        layout();
        view(R.id.line_custom_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("★");
        ((EditText) dialog.findViewById(R.id.et_url)).setText("mine.example");
        // The URL field uses the plain text input class.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) dialog.findViewById(R.id.et_url)).getInputType() & InputType.TYPE_MASK_CLASS);
        dialog.findViewById(R.id.tv_add).performClick();
        assertEquals(View.VISIBLE, view(R.id.view_custom_navi).getVisibility());

        view(R.id.line_custom_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("我的站");
        ((EditText) dialog.findViewById(R.id.et_url)).setText("mine.example");
        dialog.findViewById(R.id.tv_add).performClick();

        Waits.until("added", () -> LogoManager.getInstance().getLogoMode() == 8);
        assertEquals("我的站", LogoManager.getInstance().getLogos().get(7).title);
        assertEquals("http://mine.example", LogoManager.getInstance().getLogos().get(7).url);
        assertEquals(View.GONE, view(R.id.view_custom_navi).getVisibility());
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void aCategorysLateListLeavesTheHistoryOpenedMeanwhile() throws Exception {
        StandInServer server = StandInServer.shared();
        editor.onScrollChanged(300, 0, home, false, true);
        layout();
        GridView categories = (GridView) view(R.id.classify_list);
        Waits.until("categories", () -> categories.getAdapter().getCount() > 0);
        server.clear();
        // The category tap requests that category's list; the test backs out and opens the history
        // list before the reply arrives.
        categories.getAdapter().getView(0, null, categories).performClick();
        view(R.id.view_navigate_list).findViewById(R.id.common_img_back).performClick();
        view(R.id.line_custom_from_history).performClick();
        ListView list = (ListView) view(R.id.view_navigate_list).findViewById(R.id.classify_recommend_list);
        // Rows the history list shows before the category's reply comes in.
        int history = list.getAdapter().getCount();

        Waits.until("the category asked for", () -> !server.find("func.php", "type", "data").isEmpty());
        // Waits for the server to go quiet, so the late reply has been handled before the count is
        // compared.
        Waits.settle(server);
        assertEquals(history, list.getAdapter().getCount());
    }

    @Test
    public void backStepsOutOfThePreviewTheListTheAddScreenAndTheEditorThenTheMainScreen() {
        BrowserActivity main = BrowsingTest.start();
        // From here on, view looks up ids in the main screen.
        activity = main; // view() looks in the main screen
        ViewGroup tiles = main.findViewById(R.id.view_homepage_logo);
        ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performLongClick();
        tiles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        GridView grid = (GridView) view(R.id.grid_edit_logo);
        // The last cell of the edit grid opens the add screen.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        layout();
        GridView categories = (GridView) view(R.id.classify_list);
        Waits.until("categories", () -> categories.getAdapter().getCount() > 0);
        categories.getAdapter().getView(0, null, categories).performClick();
        ListView sites = (ListView) view(R.id.view_navigate_list).findViewById(R.id.classify_recommend_list);
        Waits.until("a category's sites", () -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
        sites.getAdapter().getView(0, null, sites).performClick();
        assertTrue(view(R.id.preview_view).isShown());

        // a key press, not a second tap at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Each back press closes one layer in order: preview, category list, add screen, tile
        // grid, editor. Only with all of them closed does back finish the main screen.
        main.onBackPressed();
        assertFalse(view(R.id.preview_view).isShown());
        assertTrue(view(R.id.view_navigate_list).isShown());
        main.onBackPressed();
        assertFalse(view(R.id.view_navigate_list).isShown());
        assertTrue(view(R.id.view_custom_navi).isShown());
        main.onBackPressed();
        assertFalse(view(R.id.view_custom_navi).isShown());
        assertTrue(grid.isShown());
        main.onBackPressed();
        assertFalse(view(R.id.view_edit_logo).isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
