/*
 * A horizontal picker whose cells are one fifth of the view's width. scroll holds the item index
 * at the centre, and onDraw places item i (i - scroll) cells from the middle. A drag sets scroll
 * directly, and a release animates it over 200 ms. setScroll clamps it to the data range and fires
 * OnMoveListener when the rounded centre changes. selectedPosition changes only on an animation's
 * last frame, which is also the only point where OnSelectedListener runs.
 */
package com.garletia.zzzz.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items with the selected one in the centre. A drag moves the row, a release snaps to the
 * nearest item and a tap scrolls to the tapped one; the listener hears the new position once the
 * row settles.
 */
public abstract class ScrollPickerView<T> extends View {
    private static final int VISIBLE_ITEMS = 5;
    private List<T> data = new ArrayList<>();
    /**
     * The position last reported to OnSelectedListener or set by setSelectedPosition; it stops the
     * same position from being reported twice.
     */
    private int selectedPosition;
    /**
     * Math.round(scroll), cached so OnMoveListener fires once per change of centred item;
     * drawItem's centred flag comes from it.
     */
    private int centredPosition;
    /** The row's place in items: the position at the centre, fractional while moving. */
    private float scroll;
    /**
     * Touch-down x and scroll, the origin from which a drag is measured.
     */
    private float downX;
    private float downScroll;
    /**
     * Set once movement passes the touch slop and kept until the next down, which tells a tap from
     * a drag.
     */
    private boolean dragging;
    /**
     * Optional bitmap drawn centred behind every visible item.
     */
    private Bitmap itemDrawable;
    /**
     * The running snap animation, cancelled on a new touch-down so the finger takes over.
     */
    private ValueAnimator animator;
    private OnSelectedListener onSelectedListener;
    private OnMoveListener onMoveListener;

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    public interface OnMoveListener {
        void onMove();
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws one item centred on (cx, cy) in a cell itemWidth wide. */
    protected abstract void drawItem(Canvas canvas, T item, float cx, float cy, float itemWidth, boolean centred);

    public void setData(List<T> data) {
        this.data = data;
        invalidate();
    }

    /** Jumps to position without telling the listener. */
    public void setSelectedPosition(int position) {
        // Both positions are set, so the next setScroll does not fire onMove for this jump.
        selectedPosition = centredPosition = position;
        scroll = position;
        invalidate();
    }

    public void setItemDrawable(Bitmap bitmap) {
        itemDrawable = bitmap;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        onMoveListener = listener;
    }

    private float itemWidth() {
        // With a 500 px wide view, each cell is 100 px.
        return getWidth() / (float) VISIBLE_ITEMS;
    }

    private void setScroll(float value) {
        // Clamped to [0, size - 1]: with 10 items, 12.3 becomes 9 and -0.4 becomes 0. With an
        // empty list the bound is -1, and Math.max brings it back to 0.
        scroll = Math.max(0, Math.min(value, data.size() - 1));
        // Rounds to the nearest item, so 2.5 centres item 3.
        int centred = Math.round(scroll);
        if (centred != centredPosition) {
            centredPosition = centred;
            if (onMoveListener != null) {
                onMoveListener.onMove();
            }
        }
        invalidate();
    }

    private void scrollToPosition(final int position) {
        // The animation starts from the current scroll, so a snap continues from wherever the drag
        // left the row.
        animator = ValueAnimator.ofFloat(scroll, position).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScroll((Float) animation.getAnimatedValue());
                // The listener runs once, on the final frame, and only if the settled position
                // differs from the last selection. A cancelled animation never reaches fraction 1,
                // so it reports nothing.
                if (animation.getAnimatedFraction() == 1f && position != selectedPosition) {
                    selectedPosition = position;
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(ScrollPickerView.this, position);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data there is nothing to pick; returning false lets the touch go to the parent.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                downX = event.getX();
                downScroll = scroll;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // |= keeps dragging true once the slop is passed, even if the finger comes back.
                dragging |= Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging) {
                    // Moving the finger left scrolls forward: with 100 px cells, a drag from x 300
                    // to 150, starting at scroll 2, gives 2 + 150/100 = 3.5.
                    setScroll(downScroll + (downX - event.getX()) / itemWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag snaps to the nearest item. A tap targets the item under the finger:
                // tapping x 450 in a 500 px view at scroll 2 gives 2 + (450 - 250)/100 = 4. CANCEL
                // takes the same path, so the row still settles on an item.
                float target = dragging ? scroll : scroll + (event.getX() - getWidth() / 2f) / itemWidth();
                // Clamped again because a tap target can lie outside the list.
                scrollToPosition(Math.max(0, Math.min(Math.round(target), data.size() - 1)));
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = itemWidth();
        float cy = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float cx = getWidth() / 2f + (i - scroll) * w;
            // Only items more than one cell outside the view are skipped, so partly visible items
            // at the edges still draw.
            if (cx < -w || cx > getWidth() + w) {
                continue;
            }
            if (itemDrawable != null) {
                canvas.drawBitmap(itemDrawable, cx - itemDrawable.getWidth() / 2f, cy - itemDrawable.getHeight() / 2f, null);
            }
            // Drawn after the bitmap, so the item sits on top of it.
            drawItem(canvas, data.get(i), cx, cy, w, i == centredPosition);
        }
    }
}
