package com.telretix.browser.interfaces;

/**
 * The share sheet's targets, one call each, made once the sheet has closed.
 */
public interface ShareListener {
    /** Item 1: WeChat. */
    void onShareToWeixin();

    /** Item 2: QQ. */
    void onShareToQQ();

    /** Item 3: Sina Weibo. */
    void onShareToWeibo();

    /** Item 4: a text message. */
    void onShareBySms();

    /** Item 5: an email. */
    void onShareByEmail();

    /** Item 6: the link copied. */
    void onCopyLink();

    /** Item 7: any app that takes text. */
    void onShareToMore();

    /** Item 8: a picture of the screen, edited first. */
    void onShareScreenshot();
}
