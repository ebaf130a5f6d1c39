/*
 * Displays a website's title with a QR code for its URL and lets the user save or share a snapshot
 * of that card. The QR bitmap either arrives ready in the QR_CODE extra or, once the image view
 * has been laid out and squared, is generated on a worker thread by QrCodeTask and posted back to
 * the UI thread. onClick hands the shared qrBitmap field to sharing, so sharing waits for a
 * bitmap, while saving always snapshots qrcodeLayout.
 */
package com.telretix.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.business.qrcode.zxing.encoding.QrCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网站二维码
 */

public class WebSiteQrcodeActivity extends LemonBaseActivity implements View.OnClickListener {

    private TextView nameText;
    private ImageView qrcodeImage;
    private View saveLayout;
    private View shareLayout;
    private View qrcodeLayout;
    /**
     * Written by the worker thread in QrCodeTask and read on the UI thread; null means no code is
     * available yet.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_qrcode);
        readIntentExtras();
        initViews();
        bindClicks();
    }

    /**
     * Success is tracked here only for a passed-in bitmap; a generated one is tracked in
     * QrCodeTask, so each route sends the event once.
     */
    private void readIntentExtras() {
        this.qrBitmap = getIntent().getParcelableExtra("QR_CODE");
        if (qrBitmap != null) {
            trackClick("生成二维码成功");

        }
    }

    /**
     * Every tracked action is sent as event a54, with the action label under click_key.
     */
    private void trackClick(String clickValue) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("click_key", clickValue);
        Statistics.recordEventWithMap("a54", event);
    }

    private void bindClicks() {
        saveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.webSite_name_tv);
        qrcodeImage = (ImageView) findViewById(R.id.webSite_qrcode_iv);
        saveLayout = findViewById(R.id.qrcode_save_layout);
        shareLayout = findViewById(R.id.qrcode_share_layout);
        qrcodeLayout = findViewById(R.id.qrcode_layout);
        nameText.setText(getIntent().getStringExtra("TITLE"));


        // Waits for the first layout because getWidth() is still zero before it; the view is then
        // made square, and generation starts only when no bitmap was passed in.
        qrcodeImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout()
                    {
                        qrcodeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this); // once: each pass would start another task
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)qrcodeImage.getLayoutParams(); //取二维码控件当前的布局参数
                        params.height = qrcodeImage.getWidth();// 高度设成与宽度相同
                        qrcodeImage.setLayoutParams(params); //使设置好的布局参数应用到二维码控件
                        if (qrBitmap == null) {
                            // The requested size is fixed at 320 by 320 pixels, whatever the
                            // measured view width is.
                            qrCodeTask = new QrCodeTask(320, 320);
                            new Thread(qrCodeTask).start();
                        } else {
                            qrcodeImage.setImageBitmap(qrBitmap);
                        }
                    }
                });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //保存二维码
            case R.id.qrcode_save_layout :
                saveQrcode();
                break;
            //分享二维码
            case R.id.qrcode_share_layout :
                shareQrcode(qrBitmap);
                break;
        }
    }

    /**
     * Saves a PNG of the whole qrcodeLayout, title included, rather than qrBitmap alone. The file
     * name is the save path joined directly to the current milliseconds and .png, so the path must
     * end with a separator for the file to land inside the created directory. On IOException only
     * a stack trace is printed, with no toast.
     */
    private void saveQrcode() {
        trackClick("二维码保存按钮点击");
        File dir = new File(JuziApp.getInstance().getImageSavePath());
        if(!dir.exists()){
            dir.mkdirs();
        }
        String fileName = JuziApp.getInstance().getImageSavePath() + System.currentTimeMillis() + ".png";
        FileOutputStream out;
        try {
            out = new FileOutputStream(new File(fileName));
            Bitmap bitmap = getViewBitmap(qrcodeLayout);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ToastUtil.getInstance().show(R.string.save_success);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    QrCodeTask qrCodeTask;

    /**
     * Runs off the UI thread; it reads the URL from the intent at run time and decodes the logo
     * resource on each run.
     */
    class QrCodeTask implements Runnable {

        int width, height;

        QrCodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            qrBitmap = QrCodeEncoder.createQrCode(getIntent().getStringExtra("URL"), width, height, BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo));
            if (qrBitmap != null) {
                trackClick("生成二维码成功");
            }
            // Image views may be touched only on the UI thread, so the result is posted back; a
            // null result leaves the view empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (qrBitmap != null) {
                        qrcodeImage.setImageBitmap(qrBitmap);
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the field, and onClick passes the field, so a tap before any bitmap
     * exists does nothing. The shared image is a snapshot of qrcodeLayout inserted into the media
     * store and sent as an ACTION_SEND stream through a chooser.
     */
    public void shareQrcode(Bitmap qrBitmap) {
        trackClick("二维码分享按钮点击");

        if (qrBitmap != null) {
            //分享图片
            String imgPath = MediaStore.Images.Media.insertImage(getContentResolver(), getViewBitmap(qrcodeLayout), null, null);
            // The media store gives null when it cannot take the picture; then there is nothing to share.
            if (imgPath == null) {
                ToastUtil.getInstance().show(R.string.weibo_share_fail);
                return;
            }
            Uri imageUri = Uri.parse(imgPath);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    /**
     * QR_CODE is added only for a non-null bitmap; without it the screen generates its own code
     * from url.
     */
    public static void start(Context context, String url, String title, Bitmap qrCode) {
        Intent intent = new Intent(context, WebSiteQrcodeActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        if (qrCode != null) {
            intent.putExtra("QR_CODE", qrCode);
        }
        context.startActivity(intent);
    }

    /**
     * Returns the view's drawing cache, which reflects what the view shows at the time of the
     * call.
     */
    private Bitmap getViewBitmap(View v) {
        v.buildDrawingCache();
        return v.getDrawingCache();
    }
}
