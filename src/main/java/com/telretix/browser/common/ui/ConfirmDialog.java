package com.telretix.browser.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretix.browser.R;

/**
 * Dialog with a title, a message and two buttons. Each of the three parts can be replaced by a
 * caller's layout; the layout is inflated at once, so findViewById works before show(). A button
 * without a listener just closes the dialog; a caller's listener closes it itself.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup titlePart;
    private ViewGroup centerPart;
    private ViewGroup bottomPart;
    private TextView warnText;
    private TextView tipText;
    private TextView negativeButton;
    private TextView positiveButton;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_confirm_dialog);
        titlePart = (ViewGroup) findViewById(R.id.common_dialog_title_part);
        centerPart = (ViewGroup) findViewById(R.id.common_dialog_center_part);
        bottomPart = (ViewGroup) findViewById(R.id.common_dialog_bottom_part);
        warnText = (TextView) findViewById(R.id.common_dialog_warn);
        tipText = (TextView) findViewById(R.id.common_dialog_tip);
        negativeButton = (TextView) findViewById(R.id.common_dialog_negative);
        positiveButton = (TextView) findViewById(R.id.common_dialog_positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public ConfirmDialog(Context context, int titleRes, int msgRes) {
        this(context, context.getString(titleRes), context.getString(msgRes));
    }

    public ConfirmDialog(Context context, String title, String msg) {
        this(context);
        ((TextView) findViewById(R.id.common_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.common_dialog_message)).setText(msg);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveListener = listener;
    }

    /** Same as {@link #setNegativeButton}. */
    public void setCancelButton(String text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    /** Same as {@link #setPositiveButton}. */
    public void setOkButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setTitleLayout(int layoutRes) {
        replacePart(titlePart, layoutRes);
    }

    public void setCenterLayout(int layoutRes) {
        replacePart(centerPart, layoutRes);
    }

    /** Same as {@link #setCenterLayout}. */
    public void setContentLayout(int layoutRes) {
        setCenterLayout(layoutRes);
    }

    public void setBottomLayout(int layoutRes) {
        replacePart(bottomPart, layoutRes);
    }

    /** A warning line under the message. */
    public void setWarnText(String text) {
        warnText.setText(text);
        warnText.setVisibility(View.VISIBLE);
    }

    public void setWarnTextColor(int color) {
        warnText.setTextColor(color);
    }

    /** Same as {@link #setWarnText}. */
    public void setWarningText(String text) {
        setWarnText(text);
    }

    /** Same as {@link #setWarnTextColor}. */
    public void setWarningTextColor(int color) {
        setWarnTextColor(color);
    }

    /** A small hint under the warning. */
    public void setTipText(String text) {
        tipText.setText(text);
        tipText.setVisibility(View.VISIBLE);
    }

    private void replacePart(ViewGroup part, int layoutRes) {
        part.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, part, true);
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener = v == negativeButton ? negativeListener : positiveListener;
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }
}
