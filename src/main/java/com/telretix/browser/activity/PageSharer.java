/*
 * Builds share Intents for the main screen from the current tab's title and address, which are
 * read from the TabViewManager singleton on each call. Text shares go through sendText, which aims
 * at one package and falls back to the system chooser. SMS and email use SENDTO intents, the copy
 * action writes to the clipboard, and the screenshot is handed to the crop editor through
 * CropEditActorController before that screen opens. Every Intent except the screenshot one is
 * started through start, so a missing handler is logged instead of thrown.
 */
package com.telretix.browser.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telretix.browser.R;
import com.telretix.browser.cropedit.CropEditActivity;
import com.telretix.browser.cropedit.CropEditActorController;
import com.telretix.browser.interfaces.ShareListener;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ScreenshotUtils;
import com.telretix.browser.utils.ToastUtil;

/**
 * The share sheet's targets for the main screen: the current page's title and address go to the
 * app chosen, or a picture of the screen goes to the editor first.
 */
class PageSharer implements ShareListener {

    /**
     * The screen that starts each Intent and supplies the strings and the clipboard service.
     */
    private final Activity activity;

    PageSharer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareToWeixin() {
        sendText("com.tencent.mm");
    }

    @Override
    public void onShareToQQ() {
        sendText("com.tencent.mobileqq");
    }

    @Override
    public void onShareToWeibo() {
        sendText("com.sina.weibo");
    }

    @Override
    public void onShareBySms() {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", pageText()));
    }

    @Override
    public void onShareByEmail() {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, TabViewManager.getInstance().getCurrentTitle())
                .putExtra(Intent.EXTRA_TEXT, pageText()));
    }

    @Override
    public void onCopyLink() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, TabViewManager.getInstance().getCurrentUrl()));
        ToastUtil.getInstance().show(R.string.link_copied);
    }

    @Override
    public void onShareToMore() {
        sendText(null);
    }

    /** The sheet has closed, so the picture shows the page as it is. */
    @Override
    public void onShareScreenshot() {
        // Clears the controller's earlier state before the fresh capture is stored as its source
        // image, then opens the editor.
        CropEditActorController.clear();
        CropEditActorController.setSourceImage(ScreenshotUtils.capture(activity, true, true));
        activity.startActivity(new Intent(activity, CropEditActivity.class));
    }

    /** To the given app when it is installed, else (or with none given) through the chooser. */
    private void sendText(String app) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, pageText());
        send.setPackage(app);
        // With no package given, or with one that has no installed handler, resolveActivity finds
        // nothing. The package is then cleared so the chooser lists every text handler. For
        // example, sendText(null) from onShareToMore always takes this branch.
        if (app == null || send.resolveActivity(activity.getPackageManager()) == null) {
            send.setPackage(null);
            send = Intent.createChooser(send, activity.getString(R.string.share));
        }
        start(send);
    }

    private String pageText() {
        TabViewManager tabs = TabViewManager.getInstance();
        // A title T and an address U give "T U " followed by the share_from text.
        return tabs.getCurrentTitle() + " " + tabs.getCurrentUrl() + " " + activity.getString(R.string.share_from);
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A SENDTO with no app to take it is only logged, so the tap has no visible effect.
            LogUtil.error(e);
        }
    }
}
