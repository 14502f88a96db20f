/*
 * Stand-in for AbstractWheelPicker of the wheel picker library (com.aigestudio.wheelpicker), which
 * is not on Maven Central. Own code, written from the app's calls only.
 */
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings. Dragging moves the items one row per row height; a tap above or
 * below the middle row steps one item. When a drag or tap ends, and shortly after setItemIndex,
 * the listener gets onWheelSelected with the item in the middle row.
 */
public abstract class AbstractWheelPicker extends View {
    protected static final int SCROLL_STATE_IDLE = 0;
    protected static final int SCROLL_STATE_DRAGGING = 1;
    protected static final int VISIBLE_ITEMS = 5;

    protected List<String> data = new ArrayList<String>();
    protected int itemIndex;
    protected int textColor = 0xFF888888;
    protected int currentTextColor = 0xFF000000;
    protected float textSize;
    protected int itemHeight;
    /** Vertical drag distance of the items, in pixels, while a finger is down. */
    protected float dragOffset;
    protected boolean ignorePadding;
    protected AbstractWheelDecor wheelDecor;
    private OnWheelChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<String> data) {
        this.data = new ArrayList<String>(data);
        itemIndex = Math.max(0, Math.min(itemIndex, this.data.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setItemIndex(int index) {
        itemIndex = Math.max(0, Math.min(index, data.size() - 1));
        invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySelected();
            }
        });
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    public void setWheelDecor(boolean ignorePadding, AbstractWheelDecor decor) {
        this.ignorePadding = ignorePadding;
        this.wheelDecor = decor;
        invalidate();
    }

    /**
     * Nothing is cached between draws, so there is nothing to drop.
     */
    public void clearCache() {
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null && !data.isEmpty()) {
            listener.onWheelSelected(itemIndex, data.get(itemIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (listener != null) {
                        listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                    }
                }
                if (dragging) {
                    dragOffset += event.getY() - lastY;
                    // Items may not be dragged past either end of the list.
                    dragOffset = Math.max(-(data.size() - 1 - itemIndex) * itemHeight,
                            Math.min(itemIndex * itemHeight, dragOffset));
                    if (listener != null) {
                        listener.onWheelScrolling(dragOffset, getWidth() / 2f);
                    }
                    invalidate();
                }
                lastY = event.getY();
                break;
            // A release settles the wheel at once, with no fling, so only the idle state follows
            // dragging; the library's wheel keeps scrolling at the finger's speed and reports a
            // scrolling state before it comes to rest.
            case MotionEvent.ACTION_UP:
                int index = itemIndex;
                if (dragging) {
                    index -= Math.round(dragOffset / itemHeight);
                } else {
                    float middle = getHeight() / 2f;
                    if (event.getY() < middle - itemHeight / 2f) {
                        index--;
                    } else if (event.getY() > middle + itemHeight / 2f) {
                        index++;
                    }
                }
                itemIndex = Math.max(0, Math.min(index, data.size() - 1));
                dragOffset = 0;
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                }
                notifySelected();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                dragging = false;
                invalidate();
                break;
        }
        return true;
    }

    public interface OnWheelChangeListener {
        void onWheelScrolling(float offset, float textCenterX);

        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }
}
