package com.telretix.browser.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;

/**
 * Title bar of the secondary screens: back (id common_img_back), a title (android:text in the
 * layout, or setTitle) and a setting button, hidden unless asked for. Back finishes the host
 * Activity unless a listener is set. Over a window with a translucent status bar, a spacer of the
 * status bar's height sits above the bar, except in full screen.
 */
public class CommonTitleBar extends LinearLayout implements View.OnClickListener {

    private View statusSpace;
    private View backView;
    private TextView titleText;
    private View settingButton;
    private View.OnClickListener backListener;
    private View.OnClickListener buttonListener;
    private boolean fullScreen;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.common_title_bar_bg);
        inflate(context, R.layout.common_title_bar, this);
        statusSpace = findViewById(R.id.common_title_status_space);
        backView = findViewById(R.id.common_img_back);
        titleText = (TextView) findViewById(R.id.common_title_text);
        settingButton = findViewById(R.id.common_btn_setting);
        backView.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        titleText.setText(a.getText(R.styleable.CommonTitleBar_android_text));
        a.recycle();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int titleRes) {
        titleText.setText(titleRes);
    }

    /** Receives the back clicks. */
    public void setOnBackListener(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Receives the clicks of the bar's buttons (back, unless a back listener is set, and setting). */
    public void setOnButtonListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setSettingVisible(boolean visible) {
        settingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** In full screen the status bar is hidden, so the bar drops its status-bar spacer. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateStatusSpace();
    }

    /** Same as {@link #setFullScreen}: its callers pass the full-screen setting. */
    public void setVisible(boolean fullScreen) {
        setFullScreen(fullScreen);
    }

    /** Same as {@link #setFullScreen}: its caller passes the full-screen setting. */
    public void setLoading(boolean fullScreen) {
        setFullScreen(fullScreen);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateStatusSpace();
    }

    private void updateStatusSpace() {
        int height = 0;
        if (!fullScreen && getContext() instanceof Activity) {
            int flags = ((Activity) getContext()).getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
                height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            }
        }
        ViewGroup.LayoutParams lp = statusSpace.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            statusSpace.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            if (backListener != null) {
                backListener.onClick(v);
            } else if (buttonListener != null) {
                buttonListener.onClick(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (buttonListener != null) {
            buttonListener.onClick(v);
        }
    }
}
