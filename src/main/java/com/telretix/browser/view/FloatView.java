package com.telretix.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The floating promo icon over the main screen: a picture that opens its link when tapped. Its
 * FloatViewController decides when it shows and where.
 */
public class FloatView extends FrameLayout {

    private final ImageView picture;
    private FloatViewController logic;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = new ImageView(context);
        addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logic != null) {
                    logic.onFloatClicked();
                }
            }
        });
    }

    public void setLogic(FloatViewController logic) {
        this.logic = logic;
    }

    /** The picture. */
    public ImageView getPicture() {
        return picture;
    }

    public void setLayoutWidth(int width) {
        getLayoutParams().width = width;
    }

    public void setLayoutHeight(int height) {
        getLayoutParams().height = height;
    }

    /** The icon grows from its centre. */
    public void playShowAnimation() {
        Animation grow = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(400);
        startAnimation(grow);
    }
}
