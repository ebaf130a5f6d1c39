/*
 * A long click snapshots the pressed cell into a bitmap drawn on the grid's overlay, hides the
 * real cell and records its position. From then on dragImage is non-null, and both touch methods
 * use that as the sign of a drag: the grid takes every event itself, move events slide the
 * snapshot, and up or cancel go through drop, which clears the drag before any listener is called.
 * touchX and touchY are refreshed on every event, because onItemLongClick gets no event and must
 * use the last finger position.
 */
package com.telretix.browser.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells can be moved: a long press lifts the cell, a copy of it follows the finger,
 * and letting go over another cell reports the move to the reorder listener (the adapter moves
 * its item and refreshes). Letting go outside the cells, or over the same cell, moves nothing.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    /**
     * Both arguments are adapter positions; to comes from the cell under the finger at lift and
     * always differs from from.
     */
    public interface OnReorderListener {
        void onReorder(int from, int to);
    }

    private OnReorderListener reorderListener;
    private BitmapDrawable dragImage;
    private View dragView;
    /**
     * INVALID_POSITION between drags; holds the lifted cell's position from the long click until
     * drop.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Last finger position in the grid's own coordinates, written by both touch methods.
     */
    private int touchX;
    private int touchY;
    /**
     * Where the finger sits inside the lifted cell, so that point of the snapshot stays under the
     * finger. Example: cell left 100, finger x 130 gives offsetX 30; with the finger later at 200
     * the image's left is 170.
     */
    private int offsetX;
    private int offsetY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setOnReorderListener(OnReorderListener listener) {
        reorderListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Bitmap.createBitmap rejects a zero width or height; returning false leaves the press to
        // normal handling.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        dragImage = new BitmapDrawable(getResources(), bitmap);
        // 200 of 255 makes the floating copy slightly see-through.
        dragImage.setAlpha(200);
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        // Bounds are set before the drawable joins the overlay, so its first frame sits exactly
        // over the cell.
        moveDragImage();
        getOverlay().add(dragImage);
        dragView = view;
        // INVISIBLE, not GONE, so the cell keeps its slot and the grid does not shift while
        // dragging.
        dragView.setVisibility(View.INVISIBLE);
        dragPosition = position;
        if (getParent() != null) {
            // Stops an enclosing scroll container from taking over the gesture mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        // During a drag, events are intercepted so they reach onTouchEvent instead of the cells.
        return dragImage != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragImage == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragImage();
                break;
            case MotionEvent.ACTION_UP:
                // pointToPosition gives INVALID_POSITION between or outside cells, and drop then
                // moves nothing.
                drop(pointToPosition(touchX, touchY));
                break;
            case MotionEvent.ACTION_CANCEL:
                drop(INVALID_POSITION);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveDragImage() {
        int left = touchX - offsetX;
        int top = touchY - offsetY;
        // The bitmap's size keeps the copy as large as the cell was at the long click.
        dragImage.setBounds(left, top, left + dragImage.getBitmap().getWidth(),
                top + dragImage.getBitmap().getHeight());
        invalidate();
    }

    private void drop(int position) {
        // All drag state is reset before the listener runs, so a listener that refreshes the
        // adapter finds no drag in progress.
        getOverlay().remove(dragImage);
        dragImage = null;
        dragView.setVisibility(View.VISIBLE);
        dragView = null;
        int from = dragPosition;
        dragPosition = INVALID_POSITION;
        // Example: lifted from 2 and dropped over 5 reports onReorder(2, 5); dropped back over 2
        // reports nothing.
        if (position != INVALID_POSITION && position != from && reorderListener != null) {
            reorderListener.onReorder(from, position);
        }
    }
}
