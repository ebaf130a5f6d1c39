/*
 * Slide-up sheet, inflated from a ViewStub, for choosing between two no-image options.
 * inflateLayout must run first; until then show and hide do nothing. Choosing an item slides the
 * sheet out, passes a mode value to the ImageModeCallback and shows the same toast for either
 * choice. A tap on the background only slides the sheet out.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telretix.browser.R;
import com.telretix.browser.listener.ImageModeCallback;
import com.telretix.browser.utils.ToastUtil;

public class NoImageTypeSelector implements View.OnClickListener {

    private Activity activity;
    private View typeSelectLayout;
    private View itemsContainer;// items container (linear layout)
    private ImageModeCallback imageModeCallback;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    public NoImageTypeSelector(Activity activity, ImageModeCallback imageModeCallback) {
        this.activity = activity;
        this.imageModeCallback = imageModeCallback;
    }

    public void inflateLayout() {
        // A ViewStub can be inflated only once, so this must be called a single time; the sheet
        // starts GONE.
        typeSelectLayout = ((ViewStub)activity.findViewById(R.id.noimg_type_select_layout)).inflate();
        typeSelectLayout.setVisibility(View.GONE);
        typeSelectLayout.findViewById(R.id.item_on_img_smart).setOnClickListener(this);
        typeSelectLayout.findViewById(R.id.item_on_img_always).setOnClickListener(this);
        typeSelectLayout.findViewById(R.id.root_no_img_type_view).setOnClickListener(this);

        itemsContainer = typeSelectLayout.findViewById(R.id.ll_no_img_items);
        // Giving the container a listener makes it consume taps between items, so they don't reach
        // the root, which would close the sheet.
        itemsContainer.setOnClickListener(this);
    }

    public void show() {
        if (typeSelectLayout != null) {
            typeSelectLayout.setVisibility(View.VISIBLE);
            // Animations are loaded on first use and reused by later calls.
            if (slideInAnimation == null) {
                slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            }
            itemsContainer.startAnimation(slideInAnimation);
        }
    }

    public void hide() {
        if (typeSelectLayout != null) {
            if (slideOutAnimation == null) {
                slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            }
            itemsContainer.startAnimation(slideOutAnimation);
            // Set on every hide, replacing the previous listener; when the slide ends the whole
            // sheet goes GONE.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    typeSelectLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The smart item passes 2 and the always item passes 1.
            case R.id.item_on_img_smart:
                hide();
                imageModeCallback.onModeSelected(2);
                ToastUtil.getInstance().show(R.string.no_img_mode_open);
                break;
            case R.id.item_on_img_always:
                hide();
                imageModeCallback.onModeSelected(1);
                ToastUtil.getInstance().show(R.string.no_img_mode_open);
                break;
            case R.id.root_no_img_type_view:
                hide();
                break;

            default:
                break;
        }

    }


}
