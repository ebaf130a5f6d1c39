package com.telretix.browser.listener;

/**
 * 左右滑动前进后退
 */
public interface ZoomController {
    /* 重置状态 */
    void reset();
    // 向右滑动的距离：后退
    void onSwipeBack(float distance);
    /**
     * The finger touches down at this point, which starts a swipe.
     */
    void onSwipeStart(float x, float y);

    /* 向左滑动的距离：前进 */
    void onSwipeForward(float distance);
    /**
     * The finger lifts at this point, which ends the swipe.
     */
    void onSwipeEnd(float x, float y);
}
