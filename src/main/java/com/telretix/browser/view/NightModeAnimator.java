/*
 * Plays the transition shown when night mode is switched on or off: an overlay holding a day icon
 * and a night icon, one animating in while the other animates out. bindViews must run before
 * either switch method, since it looks up the overlay and both icons. Each switch starts both
 * animations at once. When the in animation ends, it hides the overlay, calls onSwitchEnded, then
 * posts onSwitchFinished to run afterwards on the UI thread. By the end of either switch the
 * overlay and both icons are GONE.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telretix.browser.R;
import com.telretix.browser.manager.ThreadManager;

public class NightModeAnimator {

    private Activity activity;
    private View layout;
    private ImageView dayIcon;
    private ImageView nightIcon;

    public NightModeAnimator(Activity activity, View layout) {
        this.activity = activity;
    }

    public void bindViews() {
        this.layout = activity.findViewById(R.id.night_mode_layout);
        this.dayIcon = (ImageView)activity.findViewById(R.id.iv_day_mode);
        this.nightIcon = (ImageView)activity.findViewById(R.id.iv_night_mode);

    }

    /**
     * The day icon plays night_mode_out while the night icon plays night_mode_in. nightOut's end
     * hides the day icon, and nightIn's end hides the night icon and the overlay.
     */
    public void switchToNight(final NightModeListener listener) {

        Animation nightIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_in);
        Animation nightOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_out);

        layout.setVisibility(View.VISIBLE);
        dayIcon.setVisibility(View.VISIBLE);
        nightIcon.setVisibility(View.VISIBLE);

        // Stops any animation left from an earlier switch before the new ones start.
        dayIcon.clearAnimation();
        nightIcon.clearAnimation();

        dayIcon.startAnimation(nightOut);
        nightIcon.startAnimation(nightIn);

        // Attached right after startAnimation; a view animation only begins on the next draw, so
        // its end callback is still received.
        nightIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nightIcon.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                listener.onSwitchEnded();
                // Zero delay still defers onSwitchFinished until after this callback and
                // onSwitchEnded have returned.
                ThreadManager.postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSwitchFinished();
                    }
                },0);

            }
        });

        nightOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same steps as switchToNight with the roles swapped: the day icon plays night_mode_in and the
     * night icon plays night_mode_out, so dayIn's end hides the overlay.
     */
    public void switchToDay(final NightModeListener listener) {

        Animation dayIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_in);
        Animation dayOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.night_mode_out);

        layout.setVisibility(View.VISIBLE);
        dayIcon.setVisibility(View.VISIBLE);
        nightIcon.setVisibility(View.VISIBLE);

        dayIcon.clearAnimation();
        nightIcon.clearAnimation();

        dayIcon.startAnimation(dayIn);
        nightIcon.startAnimation(dayOut);

        dayIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayIcon.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                listener.onSwitchEnded();
                ThreadManager.postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSwitchFinished();
                    }
                },0);

            }
        });

        dayOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nightIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * onSwitchEnded runs inside the animation-end callback; onSwitchFinished runs from a later UI
     * post.
     */
    public interface NightModeListener {
        void onSwitchFinished();
        void onSwitchEnded();

    }
}
