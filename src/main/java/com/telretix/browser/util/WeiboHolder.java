package com.telretix.browser.util;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/** The Weibo share API of a share in progress; null while none is. */
public class WeiboHolder {

    public static IWeiboShareAPI shareApi;
}
