package com.sina.weibo.sdk.constant;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and share service, which cannot be had): the result
 * codes of a share.
 */
public class WBConstants {

    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
