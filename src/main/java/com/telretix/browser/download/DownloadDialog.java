/*
 * Dialog-style activity that lets the user confirm or rename a pending download before it starts.
 * onCreate sets the layout, binds the views, fills them from the DownloadInfo extra and then hooks
 * up the buttons; readIntentData needs the views bound first. Confirm checks the typed name,
 * records analytics events, writes fileName and destination back into the info and hands it to
 * DownloadManager. Cancel only records an event and closes.
 */
package com.telretix.browser.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.util.FileSizeUtil;
import com.telretix.browser.util.ResultToaster;
import com.umeng.analytics.MobclickAgent;

public class DownloadDialog extends Activity implements View.OnClickListener {
    EditText inputEdit;
    private TextView sizeText;
    /**
     * Stays null when the Intent lacks the DownloadInfo extra; the views then keep their layout
     * defaults and confirm just closes the dialog.
     */
    DownloadInfo info;
    String suffix;

    private void bindViews() {
        inputEdit = (EditText) findViewById(R.id.download_filename_edittext);
        sizeText = (TextView) findViewById(R.id.size_text);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getSerializableExtra("DownloadInfo") != null) {
                info = (DownloadInfo) intent.getSerializableExtra("DownloadInfo");
            }
            if (info != null) {
                // The runnable is posted so it runs on the UI thread after the text has been set.
                if (!TextUtils.isEmpty(info.fileName)) {
                    inputEdit.setText(info.fileName);
                    inputEdit.post(new FileNameSelectRunnable(this));
                }
                if (info.contentLength > 0) {
                    sizeText.setText(FileSizeUtil.formatSize(info.contentLength));
                } else {
                    sizeText.setText(R.string.download_file_size_unknow);
                }
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.download_confirm_btn).setOnClickListener(this);
        findViewById(R.id.download_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_confirm_btn:
                String editValue = inputEdit.getText().toString();
                // The second test rejects names made only of spaces: "   " becomes "" after
                // replace. Tabs and other whitespace are not stripped.
                if (TextUtils.isEmpty(editValue) || TextUtils.isEmpty(editValue.replace(" ", ""))) {
                    ResultToaster.getInstance().show(R.string.download_dialog_inputed_empty, 3000);
                } else if (DownloadManager.getInstance().isInvalidFileName(editValue)) {
                    ResultToaster.getInstance().show(R.string.download_dialog_inputed_illegal, 3000);
                } else if (info == null) { // without the DownloadInfo extra there is nothing to start
                    finish();
                } else {
                    // a34 is recorded only when the user changed the suggested name, while a35 is
                    // recorded on every confirmed start.
                    if (!TextUtils.equals(editValue, info.fileName)) {
                        MobclickAgent.onEvent(DownloadDialog.this, "a34");
                    }
                    MobclickAgent.onEvent(DownloadDialog.this, "a35");
                    // The suffix is added only when it is non-empty and the typed name lacks it,
                    // so a name that already ends with it is left as is.
                    if (!TextUtils.isEmpty(suffix) && !editValue.endsWith(suffix)) {
                        editValue += suffix;
                    }
                    info.fileName = editValue;
                    // fileName must be final before this line because the destination is built
                    // from it.
                    info.destination = DownloadManager.getInstance().getDownloadDir() + info.fileName;
                    if (info != null) {
                        DownloadManager.getInstance().startDownload(info);
                    }
                    finish();
                    overridePendingTransition(0, android.R.anim.fade_out);
                }
                break;
            case R.id.download_cancel_btn:
                MobclickAgent.onEvent(DownloadDialog.this, "a36");
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_dialog);
        // bindViews must run before readIntentData, which writes into inputEdit and sizeText.
        bindViews();
        readIntentData();
        bindClickListeners();
    }
}
