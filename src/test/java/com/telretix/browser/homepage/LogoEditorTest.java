package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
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

import java.util.Arrays;

/** The logo editor over the home page: remove and save, add a recommended site, type a site. */
@RunWith(RobolectricTestRunner.class)
public class LogoEditorTest {

    private Activity activity;
    private EditLogoView editor;
    private ScrollView home;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        home = new ScrollView(activity);
        root.addView(home);
        activity.getLayoutInflater().inflate(R.layout.view_edit_logo_overlay, root);
        editor = (EditLogoView) activity.findViewById(R.id.view_edit_logo);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** A layout pass: the add screen's tab pager attaches its pages then. */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aRemovedTileIsGoneOnceTheEditIsDone() {
        editor.onScrollChanged(300, 0, home, false, false);
        GridView grid = (GridView) view(R.id.grid_edit_logo);
        assertEquals(8, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_edit_logo_remove).performClick();
        view(R.id.tv_edit_logo_complete).performClick();

        assertEquals(View.GONE, editor.getVisibility());
        Waits.until("saved", () -> LogoManager.getInstance().getLogoMode() == 6);
        assertEquals(Arrays.asList(1016L, 11010L, 1018L, 1001L, 21L, 21007L), LogoManager.getInstance().getLogoIds());
    }

    @Test
    public void aRecommendedSiteIsAddedAndClosingTheAddScreenLeavesTheEditor() {
        editor.onScrollChanged(300, 0, home, false, true);
        layout();
        assertEquals(View.VISIBLE, view(R.id.view_custom_navi).getVisibility());
        ListView list = (ListView) view(R.id.recommend_list);
        Waits.until("recommended sites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
        Waits.until("added", () -> LogoManager.getInstance().isUserAddedLogo(2001));
        LogoItem2 added = LogoManager.getInstance().getLogos().get(7);
        assertEquals(2001, added.id);
        assertEquals("http://xw.qq.com/", added.url);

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
}
