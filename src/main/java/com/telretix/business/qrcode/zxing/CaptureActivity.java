/*
 * Runs a camera preview on a SurfaceView and reads QR codes from it. The preview needs the
 * surface, the camera permission and no camera already open, so onResume, the permission result
 * and surfaceCreated each try startCamera; onPause and surfaceDestroyed release the camera. Frames
 * arrive one at a time through a one-shot callback: a frame that does not decode re-arms it, and a
 * decoded one ends the loop in handleResult.
 */
package com.telretix.business.qrcode.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telretix.browser.R;
import com.telretix.browser.manager.TabViewManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera: each preview frame is decoded with zxing until one reads. A
 * web address opens in the current tab and the screen closes; other text is shown.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The request code that onRequestPermissionsResult matches.
     */
    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder holder;
    private Camera camera;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        resultText = (TextView) findViewById(R.id.capture_result);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns without starting; if the user grants access, onRequestPermissionsResult
            // starts the camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or cancelled request, whose results are empty, leaves the preview off until the
        // next onResume asks again.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so startCamera waits for the next surfaceCreated.
        this.holder = null;
        stopCamera();
    }

    /** Starts the preview once both the surface and the permission are there. */
    private void startCamera() {
        // Any of the three callers may run first; this guard turns the later calls into no-ops and
        // prevents a second open.
        if (camera != null || holder == null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            // Turns the on-screen preview a quarter turn for portrait; the bytes given to
            // onPreviewFrame keep the sensor's landscape layout.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Armed after startPreview; onPreviewFrame re-arms it for each frame that fails to
            // decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Releases a half-opened camera, for example after setPreviewDisplay fails, so a later
            // call can try again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            handleResult(text);
        } else if (this.camera != null) {
            // Re-arms only while the camera is still held; after stopCamera the field is null and
            // the loop stops.
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void handleResult(String text) {
        // Only http and https addresses open in the tab. Other text stays on screen and scanning
        // stops, because the callback is not re-armed.
        if (URLUtil.isNetworkUrl(text)) {
            TabViewManager.getInstance().jsShowContent(text, null);
            finish();
        } else {
            resultText.setText(text);
            resultText.setVisibility(View.VISIBLE);
        }
    }

    /** The QR code in a camera frame (NV21: its first width*height bytes are the luminance), or null. */
    static String decode(byte[] frame, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // Cropping from 0,0 at full size uses the whole frame, and false means no mirroring;
            // for 640x480 that is the first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0,
                    width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException | IllegalArgumentException e) {
            // Returns null for either exception, so onPreviewFrame waits for the next frame.
            return null;
        }
    }
}
