/*
 * Collects feedback text and an optional contact, and sends them through FeedbackSender on a
 * ThreadManager worker. While a send is in flight, the send button stays disabled. The sender's
 * answer comes back through onResult, which moves to the UI thread before touching views. A
 * failure re-enables the button so the user can try again. A success shows a toast and closes the
 * screen.
 */
package com.telretix.browser.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.ToastUtil;

/** Feedback: the text and an optional contact, sent with FeedbackSender. */
public class FeedBackActivity extends LemonBaseActivity implements View.OnClickListener, FeedbackCallback {

    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * The button is held so a send can disable it, and a failed result can enable it again.
     */
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        sendButton = findViewById(R.id.btn_feedback_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are trimmed, so input of only spaces becomes "" and counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().show(R.string.feedback_empty);
            return;
        }
        // The button is disabled before the work starts, so a second tap cannot queue a duplicate
        // send. Only a failed result re-enables it.
        sendButton.setEnabled(false);
        // The contact is trimmed but may be empty, since only the feedback text is required.
        ThreadManager.execute(new FeedbackSender(content, contactEdit.getText().toString().trim(), this));
    }

    /** On the sender's thread. */
    @Override
    public void onResult(final String result) {
        // Views may be touched only on the UI thread, so the result handling is posted there.
        ThreadManager.postToUiThread(new Runnable() {
            @Override
            public void run() {
                // Both an empty result and the literal "error" count as failure. Any other text,
                // for example "ok", counts as sent.
                if (TextUtils.isEmpty(result) || "error".equals(result)) {
                    sendButton.setEnabled(true);
                    ToastUtil.getInstance().show(R.string.feedback_failed);
                } else {
                    ToastUtil.getInstance().show(R.string.feedback_sent);
                    finish();
                }
            }
        });
    }
}
