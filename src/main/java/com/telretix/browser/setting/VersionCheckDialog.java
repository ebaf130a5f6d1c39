/*
 * Shows a loading icon and "checking" text while an update check runs, then shows the outcome.
 * show starts the animation and, after 2 s, runs an UpdateChecker on ThreadManager with an
 * UpdateHandler that holds this dialog as its DialogController. onLatestVersion and onCheckFailed
 * stop the animation and replace the icon, its size and the text with the matching result.
 */
package com.telretix.browser.setting;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.BaseDialog;
import com.telretix.browser.listener.DialogController;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.update.UpdateChecker;
import com.telretix.browser.update.UpdateHandler;
import com.telretix.browser.utils.DensityUtils;

/**
 * 版本检查对话框
 *
 */
public class VersionCheckDialog extends BaseDialog implements DialogController {

    private ImageView icon;
    private TextView description;

    /**
     * Loaded once and reused on every show.
     */
    private Animation loadingAnimation;

    /**
     * Created once with this dialog as controller, so results come back to onLatestVersion and
     * onCheckFailed here.
     */
    private UpdateHandler updateHandler;

    public VersionCheckDialog(Context context) {
        super(context, R.style.common_dialog);

        setContentView(R.layout.dialog_check_version);
        setCanceledOnTouchOutside(false);

        bindViews();
        initAnimation();
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.icon_dialog);
        description = (TextView) findViewById(R.id.description);
        findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.common_dialog_shape);
        description.setTextColor(getContext().getResources().getColor(R.color.gray));
    }

    private void initAnimation() {
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        // A linear interpolator keeps the loading animation moving at a steady rate.
        loadingAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.linear_interpolator));

        updateHandler = new UpdateHandler(getContext(), this);
    }

    @Override
    public void show() {
        // Clearing first lets a second show restart the animation from the beginning. The text is
        // reset because an earlier result may have replaced it.
        icon.clearAnimation();

        icon.startAnimation(loadingAnimation);
        description.setText(R.string.check_version_ing);

        super.show();

        // The check starts 2000 ms after the dialog appears, so the loading state shows for at
        // least that long. The check itself runs through ThreadManager.execute.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadManager.execute(new UpdateChecker(updateHandler, false, null));
            }
        }, 2000);
    }

    @Override
    public void onLatestVersion() {
        icon.clearAnimation();

        icon.setImageResource(R.drawable.check_version_ok);
        // 修改图片大小
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lp.width = DensityUtils.dip2px(getContext(), 92);
        lp.height = DensityUtils.dip2px(getContext(), 90);
        lp.setMargins(0, DensityUtils.dip2px(getContext(), 25), 0, 0);
        icon.setLayoutParams(lp);
        // FIT_XY stretches the image to the new size, even if its aspect ratio differs.
        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        description.setText(R.string.check_version_newest);
        // 修改文字样式
        LinearLayout.LayoutParams lp_des = (LinearLayout.LayoutParams) description.getLayoutParams();
        // A 12 dp top margin spaces the result text below the larger icon.
        lp_des.setMargins(0, DensityUtils.dip2px(getContext(), 12), 0, 0);
        description.setLayoutParams(lp_des);
    }

    @Override
    public void onCheckFailed() {

        icon.clearAnimation();
        // Same layout steps as onLatestVersion, but with the error icon at 75×90 dp.
        icon.setImageResource(R.drawable.check_version_error);
        // 修改图片大小
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lp.width = DensityUtils.dip2px(getContext(), 75);
        lp.height = DensityUtils.dip2px(getContext(), 90);
        lp.setMargins(0, DensityUtils.dip2px(getContext(), 25), 0, 0);
        icon.setLayoutParams(lp);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        description.setText(R.string.check_version_error);
        // 修改文字样式
        LinearLayout.LayoutParams lp_des = (LinearLayout.LayoutParams) description.getLayoutParams();
        lp_des.setMargins(0, DensityUtils.dip2px(getContext(), 12), 0, 0);
        description.setLayoutParams(lp_des);
    }
}
