/*
 * Full-screen overlay that shows an eight-item share menu and turns raw touches on its blank area
 * into item taps, a dismissal, or a horizontal swipe that changes the toolbar position. Touches on
 * shared_blank_layout reach onTouch: down records the start point and presses the item under it,
 * move either keeps the tap pending or checks for a swipe, and up clicks the item or hides the
 * menu. Item clicks record statistics and play the hide animation with an item-specific listener.
 * The view registers with SettingsManager so toolbar position changes reach its ToolbarController,
 * and the owner undoes this with unregisterListener and release.
 */
package com.telretix.browser.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.impl.ToolbarControllerImpl;
import com.telretix.browser.interfaces.SettingsChangeListener;
import com.telretix.browser.interfaces.ShareListener;
import com.telretix.browser.interfaces.ToolbarController;
import com.telretix.browser.manager.SettingsManager;
import com.telretix.browser.statistics.StatsHelper;
import com.telretix.browser.util.DisplayUtil;
import com.telretix.browser.util.ResultToaster;

public class ShareView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        SettingsChangeListener {
    /**
     * While true, a click on the menu container does not hide the menu.
     */
    boolean busy = false;
    ShareListener shareListener;
    private Activity activity;
    private View mainView;
    private View shareMenu;
    private TextView shareItem1;
    private TextView shareItem2;
    private TextView shareItem3;
    private TextView shareItem4;
    private TextView shareItem5;
    private TextView shareItem6;
    private TextView shareItem7;
    private TextView shareItem8;

    /**
     * downX and downY hold the last reference point for tap slop. They move to the current point
     * once a move leaves the slop.
     */
    private float downX;
    private float downY;
    /**
     * Set on each down and cleared after one toolbar switch, so one gesture moves the toolbar at
     * most one step.
     */
    private boolean swiping;
    /**
     * Fixed at the down x for the whole gesture and used as the origin for swipe distance.
     */
    private float lastX;
    private View pressedView;
    /**
     * True from down until the finger leaves the tap slop or an item click fires. Only while it is
     * true does lifting the finger click or hide.
     */
    private boolean tapPending = false;
    private ToolbarController presenter = new ToolbarControllerImpl();

    private View bottomBar;
    private View bottomBarShadow;
    private View bottomBarDivider;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other context makes this cast throw.
        activity = (Activity) context;
        initViews();
    }

    // Maps a touch point to one of the share items laid out in two rows of four.
    private View findItemAt(float x, float y) {
        View itemView = null;

        int[] loc = new int[2];

        // Item2 is the top-left cell, so its window position gives the grid's left and top edges.
        shareItem2.getLocationInWindow(loc);

        float topLine = loc[1];
        float leftLine = loc[0];

        if (x < leftLine) {
            return null;
        }

        // y is moved into window coordinates by adding the share menu's window top, while x is
        // used unchanged.
        shareMenu.getLocationInWindow(loc);

        y += loc[1];
        if (y < topLine) {
            return null;
        }

        // Item5 is the last cell of the top row, so lastColumnLine is the fourth column's left edge.
        shareItem5.getLocationInWindow(loc);

        float lastColumnLine = loc[0];

        // Item4 is the first cell of the bottom row, and its top edge divides the two rows.
        shareItem4.getLocationInWindow(loc);

        float secondRowLine = loc[1];

        // Column width is the gap from the first to the fourth column over three; e.g. leftLine 0
        // and lastColumnLine 600 give sep 200, and x 450 falls in column 2.
        float sep = (lastColumnLine - leftLine) / 3F;

        // Points beyond the fourth column's right edge, lastColumnLine + sep, are outside the grid.
        if (x > lastColumnLine + sep) {
            return null;
        }

        int pos = 0;

        // Points above secondRowLine give pos 0 to 3 (top row); the rest give 4 to 7 (bottom row).
        // y is already in window coordinates.
        if (y < secondRowLine) {
            pos = (int) ((x - leftLine) / sep);

        } else {
            // With leftLine 0, lastColumnLine 600 and sep 200, a bottom-row point at x 650 gives 4
            // + 3 = 7, which maps to shareItem7.
            pos = 4 + (int) ((x - leftLine) / sep);
        }

        // Positions follow the on-screen order: the top row is items 2, 1, 3, 5 and the bottom row
        // is items 4, 8, 6, 7. Any other value returns null.
        switch (pos) {
            case 0:
                itemView = shareItem2;
                break;
            case 1:
                itemView = shareItem1;
                break;
            case 2:
                itemView = shareItem3;
                break;
            case 3:
                itemView = shareItem5;
                break;
            case 4:
                itemView = shareItem4;
                break;
            case 5:
                itemView = shareItem8;
                break;
            case 6:
                itemView = shareItem6;
                break;
            case 7:
                itemView = shareItem7;
                break;
            default:
                break;
        }
        return itemView;
    }

    /**
     * Starts a gesture: it arms both tap and swipe, fixes lastX as the swipe origin, and shows the
     * pressed state on the item under the finger if it is enabled.
     */
    private void onPressDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        swiping = true;
        lastX = downX;
        tapPending = true;
        pressedView = findItemAt(downX, downY);
        if (pressedView != null) {
            if (pressedView.isEnabled()) {
                pressedView.setPressed(true);
            }
        }
    }

    /**
     * Fades the whole view and slides the menu down over 200 ms. The listener is attached only to
     * the slide, so its callbacks follow the menu animation, not the fade. Setting it right after
     * startAnimation still works because the animation begins on the next frame.
     */
    private void animateOut(Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        mainView.startAnimation(anim);

        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.popo_view_down);
        slide.setDuration(200);
        shareMenu.startAnimation(slide);
        slide.setAnimationListener(listener);
    }

    // A horizontal swipe of more than 100px switches the toolbar position.
    private boolean onSwipeMove(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        // While a tap is pending, a move within 20dp of the reference point on both axes keeps the
        // tap alive and consumes the event.
        if (tapPending && Math.abs(downX - curX) < DisplayUtil.dip2px(getContext(), 20)
                && Math.abs(downY - curY) < DisplayUtil.dip2px(getContext(), 20)) {
            tapPending = true;
            return true;
        }
        // Past the slop the tap is dropped for the rest of the gesture and the press highlight is
        // cleared.
        tapPending = false;
        if (pressedView != null && pressedView.isEnabled()) {
            pressedView.setPressed(false);
        }
        downX = curX;
        downY = curY;
        if (!swiping) {
            return false;
        }
        // Distance is measured from the down x, not from the previous move. For example, a down at
        // 100 followed by a move to 210 counts as a right swipe. A right swipe moves position 0 to
        // 2 and 1 to 0, and a left swipe moves 0 to 1 and 2 to 0. A right swipe at 2 or a left
        // swipe at 1 changes nothing and keeps swiping armed.
        if (event.getX() > lastX + 100) {
            if (presenter.getToolbarPos() == 0) {
                // Only the setting is written here; onIntSettingChanged passes the new value to
                // the presenter when SettingsManager reports the change.
                SettingsManager.getInstance().setToolbarPos(2);
                swiping = false;
                return true;
            } else if (presenter.getToolbarPos() == 1) {
                SettingsManager.getInstance().setToolbarPos(0);
                swiping = false;
                return true;
            }
        } else if (event.getX() < lastX - 100) {
            if (presenter.getToolbarPos() == 0) {
                SettingsManager.getInstance().setToolbarPos(1);
                swiping = false;
                return true;
            } else if (presenter.getToolbarPos() == 2) {
                SettingsManager.getInstance().setToolbarPos(0);
                swiping = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on a gesture that stayed within the tap slop. The item under the lift point is
     * clicked, which may differ from the pressed one. If the point falls outside the grid or on a
     * disabled item, the menu is hidden instead. Gestures that moved return false.
     */
    private boolean onTouchUp(MotionEvent event) {
        boolean ret = false;
        if (tapPending) {
            View clicked = findItemAt(event.getX(), event.getY());
            if (clicked != null && clicked.isEnabled()) {
                clicked.performClick();
                tapPending = false;
                if (pressedView != null && pressedView.isEnabled()) {
                    pressedView.setPressed(false);
                }
            } else {
                hideMenu();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Inflates into this layout, sends every item and the menu container to onClick, sends raw
     * touches on the blank area to onTouch, then applies the saved toolbar position and starts
     * listening for setting changes.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.share_view, this);
        mainView = findViewById(R.id.share_view_main);
        shareMenu = findViewById(R.id.share_view_share_menu);
        shareMenu.setOnClickListener(this);
        shareItem1 = (TextView) findViewById(R.id.share_view_share_to_item1);
        shareItem1.setOnClickListener(this);
        shareItem2 = (TextView) findViewById(R.id.share_view_share_to_item2);
        shareItem2.setOnClickListener(this);
        shareItem3 = (TextView) findViewById(R.id.share_view_share_to_item3);
        shareItem3.setOnClickListener(this);
        shareItem4 = (TextView) findViewById(R.id.share_view_share_to_item4);
        shareItem4.setOnClickListener(this);
        shareItem5 = (TextView) findViewById(R.id.share_view_share_to_item5);
        shareItem5.setOnClickListener(this);
        shareItem6 = (TextView) findViewById(R.id.share_view_share_to_item6);
        shareItem6.setOnClickListener(this);
        shareItem7 = (TextView) findViewById(R.id.share_view_share_to_item7);
        shareItem7.setOnClickListener(this);
        shareItem8 = (TextView) findViewById(R.id.share_view_share_to_item8);
        shareItem8.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBarShadow = findViewById(R.id.bottom_shadow);
        bottomBarDivider = findViewById(R.id.bottom_bar_divider);
        findViewById(R.id.shared_blank_layout).setOnTouchListener(this);

        // Needs the three bottom bar views found above, because it passes them to the presenter.
        restoreToolbarState();

        SettingsManager.getInstance().registerListener(this);
    }

    private void restoreToolbarState() {
        int toolbarPos = SettingsManager.getInstance().getToolbarPos();
        // init must come before setToolbarPos so the presenter has its views when the position is
        // applied.
        presenter.init(activity,bottomBar, bottomBarDivider, bottomBarShadow);
        presenter.setToolbarPos(toolbarPos);
    }

    public void unregisterListener() {
        SettingsManager.getInstance().unregisterListener(this);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Plays the same animation as hideMenu, but gives the caller's listener to
     * HideAnimationListener as well.
     */
    public void hideWithCallback(OnHideListener listener) {
        animateOut(new HideAnimationListener(this, listener));
    }

    @Override
    public void onIntSettingChanged(String key, int value) {
        // Other keys are ignored. A null key would throw here.
        if (key.equals("TOOLBAR_POS")) {
            presenter.setToolbarPos(value);
        }
    }

    @Override
    public void onBooleanSettingChanged(String key, boolean value) {
    }

    public void hideMenu() {
        animateOut(new HideAnimationListener(this));
    }

    /**
     * Makes the view visible and plays the fade-in and slide-up. No listener is set, so nothing is
     * told when the menu is fully shown.
     */
    public void showMenu() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mainView.startAnimation(anim);

        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.popo_view_up);
        shareMenu.startAnimation(slide);
        this.setVisibility(View.VISIBLE);
    }

    public void release() {
        presenter.release();
    }

    @Override
    public void onClick(View v) {
        // Each item records its own event plus the shared a15, then hides the menu. The share step
        // depends on which listener gets the slide animation's callbacks.
        switch (v.getId()) {
            case R.id.share_view_share_menu:
                // The container hides the menu only when not busy and when it is actually on
                // screen, so it does not restart the animation on a hidden view.
                if (!busy && shareMenu.isShown()) {
                    hideMenu();
                }
                break;
            case R.id.share_view_share_to_item1:
                StatsHelper.onEvent("a16");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem1AnimListener(this));
                break;
            case R.id.share_view_share_to_item2:
                StatsHelper.onEvent("a17");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem2AnimListener(this));
                break;
            case R.id.share_view_share_to_item3:
                StatsHelper.onEvent("a18");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem3AnimListener(this));
                break;
            case R.id.share_view_share_to_item4:
                StatsHelper.onEvent("a19");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem4AnimListener(this));
                break;
            case R.id.share_view_share_to_item5:
                StatsHelper.onEvent("a54");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem5AnimListener(this));
                break;
            case R.id.share_view_share_to_item6:
                StatsHelper.onEvent("a20");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem6AnimListener(this));
                break;
            case R.id.share_view_share_to_item7:
                StatsHelper.onEvent("a21");
                StatsHelper.onEvent("a15");
                animateOut(new ShareItem7AnimListener(this));
                break;
            case R.id.share_view_share_to_item8:
                StatsHelper.onEvent("a22");
                StatsHelper.onEvent("a15");
                // Item8 also shows a toast saying a screenshot is needed before the menu hides.
                ResultToaster.getInstance().show(R.string.share_need_screenshot);
                animateOut(new ShareItem8AnimListener(this));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for down makes Android send this gesture's later move and up events here.
        // Other actions such as cancel return false and leave the tap state as it is.
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPressDown(event);
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
                ret = onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                ret = onSwipeMove(event);
                break;
        }
        return ret;
    }
}
