package com.telretix.browser.common.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog in one of the app's dialog themes (style/common_dialog,
 * style/transparent_dialog).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
