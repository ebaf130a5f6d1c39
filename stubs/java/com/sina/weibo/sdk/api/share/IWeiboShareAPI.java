package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and share service, which cannot be had): reads the
 * Weibo client's return intent and hands its result to the handler.
 */
public interface IWeiboShareAPI {

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
