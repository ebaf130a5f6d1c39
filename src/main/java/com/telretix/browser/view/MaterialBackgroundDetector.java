/*
 * The host view forwards its size, touches, drawing and performClick/performLongClick calls to
 * this detector. A press sets a new centre and animates the radius, and each step invalidates the
 * view so that draw paints the circle. Clicks that arrive while an animation runs are flagged and
 * replayed through ClickCallback when it ends. When no animation is running, they go to the
 * callback at once.
 */
package com.telretix.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ripple for a view: a circle grows from where the finger went down until it covers the view.
 * A click or long click that comes while the ripple grows is held back until it has covered it.
 */
public class MaterialBackgroundDetector {

    /**
     * Milliseconds for the radius to grow from 0 to the distance of the farthest corner.
     */
    private static final int DURATION = 300;

    private final View view;
    private final ClickCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator ripple;
    private boolean clickPending;
    private boolean longClickPending;

    public MaterialBackgroundDetector(Context context, View view, ClickCallback callback, int color) {
        this.view = view;
        this.callback = callback;
        // The colour's own alpha is replaced by 0x30 (48 of 255), so the ripple is translucent
        // whatever colour is passed.
        paint.setColor(Color.argb(0x30, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Must be forwarded before the first press. While width and height are 0, the radius reaches
     * only the press point's distance from the top left corner.
     */
    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /** A press starts the ripple; the view's own answer is kept. */
    public boolean onTouchEvent(MotionEvent event, boolean superResult) {
        // Only ACTION_DOWN starts a ripple. Moves and the release leave the running one alone.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startRipple(event.getX(), event.getY());
        }
        return superResult;
    }

    /**
     * The host calls this from its own draw. The circle is painted only while an animation is live
     * and is not clipped here.
     */
    public void draw(Canvas canvas) {
        if (ripple != null) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Returns true whether the click ran now or was only queued.
     */
    public boolean handlePerformClick() {
        if (ripple != null) {
            clickPending = true;
        } else {
            callback.performClickAfterAnimation();
        }
        return true;
    }

    /**
     * Long clicks are queued the same way but in a separate flag, so a click and a long click
     * during one ripple can both run.
     */
    public boolean handlePerformLongClick() {
        if (ripple != null) {
            longClickPending = true;
        } else {
            callback.performLongClickAfterAnimation();
        }
        return true;
    }

    private void startRipple(float x, float y) {
        if (ripple != null) {
            ripple.cancel();
        }
        centerX = x;
        centerY = y;
        // The radius must reach the farthest corner to cover the view. In a 100 by 60 view, a
        // press at (30, 20) gives 70 and 40, so hypot gives about 80.6.
        float far = (float) Math.hypot(Math.max(x, width - x), Math.max(y, height - y));
        ripple = ValueAnimator.ofFloat(0f, far);
        ripple.setDuration(DURATION);
        ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the radius and invalidates the view, so the host's draw hands
                // the new circle to draw(Canvas).
                radius = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of any animator other than the current one is ignored.
                if (animation != ripple) {
                    return;
                }
                // Clearing ripple stops draw from painting and makes later clicks go straight to
                // the callback. The invalidate removes the last circle.
                ripple = null;
                view.invalidate();
                // Queued actions replay click first, then long click, each at most once however
                // many times it arrived.
                if (clickPending) {
                    clickPending = false;
                    callback.performClickAfterAnimation();
                }
                if (longClickPending) {
                    longClickPending = false;
                    callback.performLongClickAfterAnimation();
                }
            }
        });
        ripple.start();
    }

    /**
     * Implemented by the host to run its real click and long-click actions. The detector calls
     * them once the ripple has finished, or at once when none is running.
     */
    public interface ClickCallback {
        void performClickAfterAnimation();

        void performLongClickAfterAnimation();
    }
}
