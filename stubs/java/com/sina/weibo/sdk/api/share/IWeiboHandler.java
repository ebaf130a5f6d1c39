package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and share service, which cannot be had): who is told
 * the result of a share.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
