package com.telretix.browser.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telretix.browser.R;

/**
 * A dialog-styled screen that shows the "message" extra (e.g. not enough storage to resume a
 * download) until the user closes it.
 */
public class DownloadAlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_alert_dialog);
        ((TextView) findViewById(R.id.download_alert_message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.download_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
