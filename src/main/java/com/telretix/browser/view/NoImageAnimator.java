/*
 * Plays the overlay transition for turning no-image mode on or off, using a colour lemon icon and
 * a grey lemon icon inside one layout. bindViews must run first to look up the layout and both
 * icons. Each method starts the layout's in animation and starts the two icon animations after 500
 * ms. When the colour icon's animation ends, one icon is left showing and the layout's out
 * animation plays after a further 300 ms; its end hides the layout and calls the listener.
 * showNoImage also reloads the current tab before notifying.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telretix.browser.R;
import com.telretix.browser.manager.TabViewManager;

public class NoImageAnimator {

    private Activity activity;
    private View layout;
    private ImageView colorLemon;
    private ImageView greyLemon;

    public NoImageAnimator(Activity activity, View layout) {
        this.activity = activity;
    }

    public void bindViews() {
        this.layout = activity.findViewById(R.id.noimg_layout);
        this.colorLemon = (ImageView)activity.findViewById(R.id.noimg_color_lemon);
        this.greyLemon = (ImageView)activity.findViewById(R.id.noimg_grey_lemon);

    }

    public void showNoImage(final NoImageListener listener) {

        final Animation layoutAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_in);
        layout.startAnimation(layoutAnim);
        layout.setVisibility(View.VISIBLE);

        final Animation colorAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_color);
        // Both icon animations start 500 ms after they are set on the views, so they follow the
        // layout's appearance.
        colorAnim.setStartOffset(500L);
        colorLemon.startAnimation(colorAnim);

        final Animation greyAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_grey);
        greyAnim.setStartOffset(500L);
        greyLemon.startAnimation(greyAnim);



        // Only the colour animation has a listener, so its end alone drives the rest of the
        // sequence, and the grey animation's length does not affect the timing.
        colorAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                colorLemon.setVisibility(View.GONE);
                // Leaves only the grey lemon showing.
                greyLemon.setVisibility(View.VISIBLE);

                final Animation layoutOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_out);
                // Example: if the colour animation ends at time T, the layout's out animation
                // begins at T plus 300 ms.
                layoutOut.setStartOffset(300L);
                layout.startAnimation(layoutOut);

                layoutOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout.setVisibility(View.GONE);
                        // The current tab is reloaded only after the overlay is hidden, and then
                        // the listener is told.
                        TabViewManager.getInstance().getCurrentTab().reload();
                        listener.onAnimationFinished();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });



            }
        });


    }

    /**
     * Mirrors showNoImage, except that the colour icon uses noimg_off_color, the end leaves only
     * the colour lemon showing, and no tab is reloaded.
     */
    public void hideNoImage(final NoImageListener listener) {

        Animation layoutAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_in);
        layout.startAnimation(layoutAnim);
        layout.setVisibility(View.VISIBLE);

        Animation colorAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_off_color);
        colorAnim.setStartOffset(500L);
        colorLemon.startAnimation(colorAnim);

        Animation greyAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_grey);
        greyAnim.setStartOffset(500L);
        greyLemon.startAnimation(greyAnim);



        colorAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                greyLemon.setVisibility(View.GONE);
                colorLemon.setVisibility(View.VISIBLE);

                final Animation layoutOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.noimg_on_out);
                layoutOut.setStartOffset(300L);
                layout.startAnimation(layoutOut);

                layoutOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout.setVisibility(View.GONE);
                        listener.onAnimationFinished();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });



            }
        });
    }

    /**
     * Called once the layout's out animation ends and the layout is GONE.
     */
    public interface NoImageListener {
        void onAnimationFinished();

    }
}
