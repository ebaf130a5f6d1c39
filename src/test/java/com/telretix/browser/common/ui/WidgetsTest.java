package com.telretix.browser.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.telretix.browser.R;
import com.telretix.browser.view.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void switchButtonAnimatedFormsChangeStateAndFireListener() {
        SwitchButton button = new SwitchButton(activity, null);
        final List<Boolean> heard = new ArrayList<Boolean>();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                heard.add(isChecked);
            }
        });
        button.changeChecked(true);
        assertTrue(button.isChecked());
        button.setCheckedWithAnimation(false);
        assertFalse(button.isChecked());
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void confirmDialogPartsAreThereBeforeShow() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setBottomLayout(R.layout.common_bottom_bar4);
        assertNotNull(dialog.findViewById(R.id.btn_delete));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogDismissesAndReportsTheTappedItem() {
        ListDialog dialog = new ListDialog(activity);
        dialog.setItems(new String[]{"a", "b", "c"}, 0);
        final int[] tapped = {-1};
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tapped[0] = position;
            }
        });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.common_list_dialog_list);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tapped[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkBoxNotifiesOnlyWhenTheStateChanges() {
        CommonCheckBox1 box = new CommonCheckBox1(activity, null);
        final List<Boolean> heard = new ArrayList<Boolean>();
        box.setOnCheckedChangedListener(new CheckableWidget.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                heard.add(isChecked);
            }
        });
        box.setChecked(true);
        box.setChecked(true);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void titleBarBackFinishesTheActivityUnlessListened() {
        CommonTitleBar bar = new CommonTitleBar(activity, null);
        final View[] heard = {null};
        bar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard[0] = v;
            }
        });
        bar.findViewById(R.id.common_img_back).performClick();
        assertEquals(R.id.common_img_back, heard[0].getId());
        assertFalse(activity.isFinishing());

        new CommonTitleBar(activity, null).findViewById(R.id.common_img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
