package com.telretix.browser.view.switchbutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.telretix.browser.R;

/**
 * An on/off switch drawn at the right of its text. Every change of state, animated or not, reaches
 * the OnCheckedChangeListener at once; the animated forms only slide the knob. Unless the layout
 * makes it clickable, taps go to its row, which flips it.
 */
public class SwitchButton extends CompoundButton {

    private static final long ANIMATION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private int switchWidth;
    private int switchHeight;
    /** Knob place: 0 off, 1 on. */
    private float knobPosition;
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        switchWidth = (int) (50 * density);
        switchHeight = (int) (30 * density);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinHeight(switchHeight);
        knobPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // also called from the super constructor, before this class's fields are set
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        knobPosition = checked ? 1f : 0f;
        invalidate();
    }

    /** Changes the state as setChecked does, sliding the knob when the switch is on screen. */
    public void setCheckedWithAnimation(boolean checked) {
        float from = knobPosition;
        setChecked(checked);
        float to = knobPosition;
        if (from == to || !isShown()) {
            return;
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Same as {@link #setCheckedWithAnimation}. */
    public void changeChecked(boolean checked) {
        setCheckedWithAnimation(checked);
    }

    @Override
    public int getCompoundPaddingRight() {
        return super.getCompoundPaddingRight() + switchWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() - getPaddingRight();
        float top = (getHeight() - switchHeight) / 2f;
        track.set(right - switchWidth, top, right, top + switchHeight);
        float radius = switchHeight / 2f;
        paint.setColor((Integer) colorEvaluator.evaluate(knobPosition,
                getResources().getColor(R.color.common_switch_off),
                getResources().getColor(R.color.common_switch_on)));
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = switchHeight / 10f;
        float cx = track.left + radius + knobPosition * (switchWidth - switchHeight);
        paint.setColor(getResources().getColor(R.color.common_switch_thumb));
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }
}
