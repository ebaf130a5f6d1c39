/*
 * Receives the Weibo SDK's share result from the launching Intent and turns its error code into a
 * success, cancel or fail task posted on the UI thread. It then closes itself with a slide-out
 * animation.
 */
package com.telretix.browser.cropedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telretix.browser.R;
import com.telretix.browser.manager.ThreadUtil;
import com.telretix.browser.util.Logger;
import com.telretix.browser.util.WeiboHolder;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class ShareWeiboResultActivity extends Activity implements
        IWeiboHandler.Response {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // onResponse, and with it finish, is reached only through this call, so it needs a stored
        // share API and a non-null Intent.
        if (WeiboHolder.shareApi != null && intent != null) {
            WeiboHolder.shareApi.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Each case logs the constant it matched and posts its task. These run after the current
        // message, so they may run after finish has been requested below.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Logger.debug("", "ERR_OK -- " + WBConstants.ErrorCode.ERR_OK);
                ThreadUtil.postOnUiThread(new WeiboShareSuccessTask(this));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Logger.debug("", "ERR_CANCEL -- " + WBConstants.ErrorCode.ERR_CANCEL);
                ThreadUtil.postOnUiThread(new WeiboShareCancelTask(this));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:

                Logger.debug("", "ERR_FAIL -- " + WBConstants.ErrorCode.ERR_FAIL);
                ThreadUtil.postOnUiThread(new WeiboShareFailTask(this));
                break;
        }
        // This runs for every error code, including one that matches none of the three cases and
        // so posts no task.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
