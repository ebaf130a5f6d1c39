package com.telretix.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;

/**
 * Edit bar of a list: select all (id tv_check_all), move (id btn_move) and delete (id btn_delete).
 * The host sets the click listeners on the buttons.
 */
public class CommonBottomBar4 extends LinearLayout {

    private TextView checkAllButton;
    private View moveButton;
    private View deleteButton;

    public CommonBottomBar4(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.common_bottom_bar_bg);
        inflate(context, R.layout.common_bottom_bar4, this);
        checkAllButton = (TextView) findViewById(R.id.tv_check_all);
        moveButton = findViewById(R.id.btn_move);
        deleteButton = findViewById(R.id.btn_delete);
    }

    public View getDeleteBtn() {
        return deleteButton;
    }

    public View getMoveBtn() {
        return moveButton;
    }

    public View getCheckAllBtn() {
        return checkAllButton;
    }

    public void setDeleteBtnEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    public void setMoveBtnEnabled(boolean enabled) {
        moveButton.setEnabled(enabled);
    }

    /** With everything checked the button offers to clear the selection, otherwise to select all. */
    public void setCheckAll(boolean allChecked) {
        checkAllButton.setText(allChecked ? R.string.common_uncheck_all : R.string.common_check_all);
    }
}
