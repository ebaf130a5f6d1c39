package com.telretix.browser.listener;

/**
 * 缩放控制接口
 */
public interface ZoomController {
    /* 重置状态 */
    void reset();
    // 放大到指定比例
    void zoomTo(float scale);
    /**
     * Takes only a point, so the scale applied there is up to the implementer.
     */
    void zoomAt(float x, float y);

    /* 相对缩放 */
    void scaleBy(float scale);
    /**
     * Takes only a point, unlike scaleBy, which takes the factor.
     */
    void scaleAt(float x, float y);
}
