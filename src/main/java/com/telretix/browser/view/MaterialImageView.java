/*
 * An ImageView whose size changes, touches, drawing and clicks are routed through a
 * MaterialBackgroundDetector created with Color.BLACK. The detector draws over the image in
 * onDraw. performClick and performLongClick hand control to the detector, which has this view as
 * its ClickCallback. The two AfterAnimation callbacks then run the normal ImageView click
 * handling.
 */
package com.telretix.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MaterialImageView extends ImageView implements MaterialBackgroundDetector.ClickCallback {

    private MaterialBackgroundDetector backgroundDetector;

    public MaterialImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDetector(attrs,defStyle);
    }

    public MaterialImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initDetector(attrs,0);
    }

    public MaterialImageView(Context context){
        super(context);
        initDetector(null,0);
    }

    /**
     * The detector gets this view twice: once as the view it works on and once as its
     * ClickCallback.
     */
    private void initDetector(AttributeSet attrs, int defStyle){
        // Initialize variables
        backgroundDetector = new MaterialBackgroundDetector(getContext(), this, this, Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The detector is told the new size after the superclass has updated it, so its drawing
        // uses the current bounds.
        backgroundDetector.onSizeChanged(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ImageView handles the event first, and the detector decides the final return value
        // from superResult.
        boolean superResult = super.onTouchEvent(event);
        return backgroundDetector.onTouchEvent(event, superResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor preview, the detector's drawing is skipped and only the plain image
        // is shown.
        if (this.isInEditMode()) {
        } else {
            // Draw the material effect on top of the image
            backgroundDetector.draw(canvas);
        }
    }

    /**
     * The result is whatever the detector reports. The click listener is reached only through
     * performClickAfterAnimation.
     */
    @Override
    public boolean performClick() {
        // This is called when a regular "Click" is performed.
        return backgroundDetector.handlePerformClick();
    }

    @Override
    public boolean performLongClick() {
        return backgroundDetector.handlePerformLongClick();
    }

    @Override
    public void performClickAfterAnimation() {
        // This calls super rather than this.performClick, which would hand the click back to the
        // detector again.
        super.performClick();
    }

    @Override
    public void performLongClickAfterAnimation() {
        super.performLongClick();
    }
}
