/*
 * Keeps one current index plus a pixel offset that shifts every row as it is drawn. Dragging adds
 * to the offset and trades each half row of it for a one-item step through setCurrentItem. A tap
 * or an animated setCurrentItem changes the index at once and turns the difference into offset.
 * settle then animates the offset back to zero. Every index change, including each step during a
 * drag, goes through setCurrentItem, which tells the listeners.
 */
package com.velnorio.cloudwarm.widget.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of labels with the current item in the middle of five rows. Dragging moves the
 * items and changes the current item row by row; a tap above or below the middle steps one item.
 * A cyclic wheel wraps around at both ends. After a drag, or a step with animation, the rows glide
 * into place with the interpolator.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;

    private ArrayWheelAdapter adapter;
    /**
     * Index into the adapter; setAdapter resets it to 0.
     */
    private int currentItem;
    private boolean cyclic;
    private Interpolator interpolator;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction, so later text size changes do not resize the rows.
     */
    private final int itemHeight;
    /** How far the rows are drawn below their resting place, in pixels. */
    private float scrollOffset;
    private float downY;
    private float lastY;
    /**
     * Set once a move strays more than a quarter row from the touch-down point; until then,
     * lifting the finger counts as a tap.
     */
    private boolean dragging;
    /**
     * Only one glide runs at a time; a new settle or a touch-down cancels it.
     */
    private ValueAnimator settleAnimator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
        // Hosts without font metrics report a font spacing of 0; the text size then sets the rows.
        itemHeight = (int) (Math.max(paint.getFontSpacing(), paint.getTextSize()) * 1.6f);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public String getCurrentItemValue() {
        return adapter == null || adapter.getItemsCount() == 0 ? null : adapter.getItem(currentItem);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are held to the ends otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // With 5 items, -1 becomes (-1 % 5 + 5) % 5 = 4 on a cyclic wheel and 0 otherwise; 7
        // becomes 2 on a cyclic wheel and 4 otherwise.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        // An unchanged index neither moves the rows nor tells the listeners.
        if (index == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = index;
        if (animated) {
            // Start where the old item was and glide to the new one, the short way round.
            int rows = index - oldItem;
            // With 10 items, going from 1 to 9 gives 8 rows, more than 5, so it becomes -2 and the
            // wheel glides two rows backward.
            if (cyclic && Math.abs(rows) > count / 2) {
                rows -= Integer.signum(rows) * count;
            }
            // Offsetting by the row difference draws the old item in the middle row at first, so
            // the glide starts from where the wheel visibly was.
            scrollOffset += rows * itemHeight;
            settle();
        }
        invalidate();
        // Runs synchronously, also for each step of a drag, so a listener sees every item passed
        // over.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, currentItem);
        }
    }

    private void settle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // Glides from wherever the offset stands, even halfway through an earlier glide, back to
        // zero over 300 ms.
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, 0);
        settleAnimator.setDuration(300);
        if (interpolator != null) {
            settleAnimator.setInterpolator(interpolator);
        }
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(adapter.getItem(i)));
        }
        // The widest label plus one row height as horizontal margin.
        int width = (int) (textWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // ascent is negative, so this baseline puts the text's vertical centre on the view's
        // centre.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        // Draws extra rows while the offset spans several rows; an offset of 2.4 rows gives 2 + 1
        // + 2 = 5 rows each way.
        int reach = VISIBLE_ITEMS / 2 + 1 + (int) Math.abs(scrollOffset / itemHeight);
        for (int row = -reach; row <= reach; row++) {
            int index = currentItem + row;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The middle row keeps the dark colour even mid-drag, since it always shows the
            // current item.
            paint.setColor(row == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + row * itemHeight + scrollOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > itemHeight / 4f) {
                    dragging = true;
                }
                // The offset follows the finger even within the tap threshold; a tap later resets
                // it to zero.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Each half row dragged makes the next item the current one.
                while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1, false);
                }
                while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1, false);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap in the middle row changes nothing; above it steps back one item and below
                // it steps forward one item, both animated. A cancelled gesture always settles
                // instead.
                if (!dragging && event.getAction() == MotionEvent.ACTION_UP) {
                    scrollOffset = 0;
                    float centerY = getHeight() / 2f;
                    if (event.getY() < centerY - itemHeight / 2f) {
                        setCurrentItem(currentItem - 1, true);
                    } else if (event.getY() > centerY + itemHeight / 2f) {
                        setCurrentItem(currentItem + 1, true);
                    }
                } else {
                    settle();
                }
                break;
        }
        // Claims the whole gesture so that the move and up events keep arriving.
        return true;
    }
}
