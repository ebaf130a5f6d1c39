package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and share service, which cannot be had): the result
 * of a share, as the Weibo client reports it.
 */
public class BaseResponse {

    public int errCode;
}
