/*
 * The picture comes from CropEditActorController's static slot, not from the intent; with none the
 * screen closes at once. The mode buttons only flip EditView.cropMode, which decides whether a
 * touch draws a stroke or drags the crop frame. EditView maps each touch into picture pixels
 * through the inverse of its fit matrix, so strokes and frame stay in the bitmap's coordinates and
 * render can apply them to the full-size picture. Share saves that result to the media store,
 * hands its address to a chooser, clears the slot and finishes.
 */
package com.telretix.browser.cropedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telretix.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot editor: draw on the picture with a finger, or in crop mode drag out the part to
 * keep, then share the result; cancel leaves it.
 */
public class CropEditActivity extends Activity implements View.OnClickListener {

    private EditView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; the controller still holds it until cancel or share clears it.
        Bitmap source = CropEditActorController.getSourceImage();
        if (source == null) {
            // With no picture there is nothing to edit, so the screen leaves before any layout is
            // set.
            finish();
            return;
        }
        setContentView(R.layout.activity_crop_edit);
        editView = new EditView(this, source);
        ((FrameLayout) findViewById(R.id.crop_edit_frame)).addView(editView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.crop_edit_cancel).setOnClickListener(this);
        findViewById(R.id.crop_edit_doodle).setOnClickListener(this);
        findViewById(R.id.crop_edit_crop).setOnClickListener(this);
        findViewById(R.id.crop_edit_share).setOnClickListener(this);
        // The editor opens in drawing mode with the doodle button shown as selected.
        showMode(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_edit_cancel:
                // Clearing releases the picture held in the static slot.
                CropEditActorController.clear();
                finish();
                break;
            case R.id.crop_edit_doodle:
                showMode(false);
                break;
            case R.id.crop_edit_crop:
                showMode(true);
                break;
            case R.id.crop_edit_share:
                // render builds a new bitmap each time and leaves the strokes and frame as they
                // are.
                share(editView.render());
                break;
        }
    }

    private void showMode(boolean crop) {
        editView.cropMode = crop;
        findViewById(R.id.crop_edit_doodle).setSelected(!crop);
        findViewById(R.id.crop_edit_crop).setSelected(crop);
    }

    /** As the page's QR code is shared: the picture goes to the gallery and its address to the chooser. */
    private void share(Bitmap picture) {
        // insertImage returns the content URI as a string, or null when saving fails; then the
        // editor just stays open.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), picture, null, null);
        if (path == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        send.setType("image/*");
        startActivity(Intent.createChooser(send, getString(R.string.share)));
        // Cleared only after the chooser has been started with the saved copy.
        CropEditActorController.clear();
        finish();
    }

    /** The picture fitted to the view, the strokes drawn on it and the crop frame, kept in the picture's pixels. */
    static class EditView extends View {

        private final Bitmap source;
        /**
         * One path per finger-down, in picture coordinates.
         */
        private final List<Path> strokes = new ArrayList<Path>();
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint();
        /**
         * toView maps the picture into the view and toPicture is its inverse; onSizeChanged sets
         * both together.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toPicture = new Matrix();
        /**
         * Null until the first crop drag; each move replaces it with a new rectangle.
         */
        private RectF crop;
        private float downX;
        private float downY;
        boolean cropMode;

        EditView(Context context, Bitmap source) {
            super(context);
            this.source = source;
            strokePaint.setColor(Color.RED);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(6);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            framePaint.setColor(Color.YELLOW);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // CENTER keeps the aspect ratio and centres the picture. Example: 1080x1920 into a
            // 540x800 view scales by min(0.5, 0.4167) = 0.4167, giving 450x800 with 45 px margins
            // left and right.
            toView.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()), new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
            toView.invert(toPicture);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Drawing through toView keeps strokes and frame in picture coordinates, so they scale
            // with the picture, widths included.
            canvas.concat(toView);
            canvas.drawBitmap(source, 0, 0, null);
            for (Path stroke : strokes) {
                canvas.drawPath(stroke, strokePaint);
            }
            if (crop != null) {
                canvas.drawRect(crop, framePaint);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The touch is mapped into picture pixels and clamped to the picture, so a touch in a
            // margin lands on the edge: view x 20 with a 45 px margin maps below zero and becomes
            // 0.
            float[] at = {event.getX(), event.getY()};
            toPicture.mapPoints(at);
            float x = Math.max(0, Math.min(at[0], source.getWidth()));
            float y = Math.max(0, Math.min(at[1], source.getHeight()));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    if (!cropMode) {
                        Path stroke = new Path();
                        stroke.moveTo(x, y);
                        // Each finger-down starts a new stroke.
                        strokes.add(stroke);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (cropMode) {
                        // min and max keep width and height positive whichever way the finger
                        // drags from the down point.
                        crop = new RectF(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                    } else if (!strokes.isEmpty()) {
                        // Extends the latest stroke; with no stroke yet there is nothing to
                        // extend.
                        strokes.get(strokes.size() - 1).lineTo(x, y);
                    }
                    break;
                default:
                    // Other actions are not handled, and nothing is redrawn.
                    return false;
            }
            invalidate();
            return true;
        }

        /** The picture with its strokes, cut to the crop frame when one at least a pixel wide was drawn. */
        Bitmap render() {
            // A mutable copy, because Canvas needs one and the source must stay unchanged for
            // later renders.
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (Path stroke : strokes) {
                canvas.drawPath(stroke, strokePaint);
            }
            // Frame edges are cut down to whole pixels; a tap draws a zero-size frame, which is
            // ignored, so the whole picture is kept.
            if (crop != null && crop.width() >= 1 && crop.height() >= 1) {
                result = Bitmap.createBitmap(result, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
            }
            return result;
        }
    }
}
