package com.velnorio.cloudwarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A day programme as 48 half-hour bars. Bar n covers hour n / 2 to (n + 1) / 2 and its height
 * follows its temperature between 5.0 and 35.0 °C. Each bar has its own colour and an optional
 * temperature label above it; whole hours are labelled underneath. Without a fixed width the view
 * asks for 32 dp per bar, so it is meant to sit in a HorizontalScrollView.
 */
public class BarView48 extends View {
    private static final int BAR_COUNT = 48;
    private static final float MIN_TEMPERATURE = 5.0f;
    private static final float MAX_TEMPERATURE = 35.0f;
    private static final int DEFAULT_BAR_COLOR = 0xFF72BB38;
    private static final int HOUR_TEXT_COLOR = 0xFF888888;

    private final float[] temperatures = new float[BAR_COUNT];
    private final int[] barColors = new int[BAR_COUNT];
    private final boolean[] barTextHidden = new boolean[BAR_COUNT];
    private int barTextColor = 0xFF333333;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnBarClickListener onBarClickListener;

    public BarView48(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        Arrays.fill(temperatures, MIN_TEMPERATURE);
        Arrays.fill(barColors, DEFAULT_BAR_COLOR);
        // Labels are hidden until setBarTextHidden shows them one by one.
        Arrays.fill(barTextHidden, true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets every bar from startHour to endHour, both included, so equal hours set one bar; the
     * temperature is held within 5.0 to 35.0.
     */
    public void setTempleture(float startHour, float endHour, float temperature) {
        float clamped = Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, temperature));
        for (int i = Math.max(0, barIndex(startHour)); i <= Math.min(BAR_COUNT - 1, barIndex(endHour)); i++) {
            temperatures[i] = clamped;
        }
        invalidate();
    }

    public void setBarColor(float hour, int color) {
        int index = barIndex(hour);
        if (index >= 0 && index < BAR_COUNT) {
            barColors[index] = color;
            invalidate();
        }
    }

    public void setBarTextHidden(float hour, boolean hidden) {
        int index = barIndex(hour);
        if (index >= 0 && index < BAR_COUNT) {
            barTextHidden[index] = hidden;
            invalidate();
        }
    }

    public void setBarTextColor(int color) {
        barTextColor = color;
        invalidate();
    }

    public void setOnBarClickListener(OnBarClickListener onBarClickListener) {
        this.onBarClickListener = onBarClickListener;
    }

    private int barIndex(float hour) {
        return Math.round(hour * 2);
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) BAR_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (BAR_COUNT * 32 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (150 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        float gap = slot / 8;
        float lineHeight = textPaint.getFontSpacing();
        float top = getPaddingTop() + lineHeight * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - lineHeight * 1.5f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * slot;
            // A 5.0 bar keeps a sliver of height so that every slot stays visible.
            float barTop = bottom - Math.max(2 * density, (temperatures[i] - MIN_TEMPERATURE)
                    / (MAX_TEMPERATURE - MIN_TEMPERATURE) * (bottom - top));
            barPaint.setColor(barColors[i]);
            canvas.drawRect(left + gap, barTop, left + slot - gap, bottom, barPaint);
            if (!barTextHidden[i]) {
                textPaint.setColor(barTextColor);
                canvas.drawText(String.valueOf(temperatures[i]), left + slot / 2, barTop - lineHeight / 2, textPaint);
            }
            if (i % 2 == 0) {
                textPaint.setColor(HOUR_TEXT_COLOR);
                canvas.drawText(i / 2 + ":00", left + slot / 2, bottom + lineHeight * 1.2f, textPaint);
            }
        }
    }

    /**
     * A touch lifted over a bar reports the run of neighbouring bars with that bar's temperature,
     * as start and end hour, with the end being where the last bar of the run stops.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onBarClickListener != null && slotWidth() > 0) {
            int index = (int) ((event.getX() - getPaddingLeft()) / slotWidth());
            if (index >= 0 && index < BAR_COUNT) {
                int first = index;
                int last = index;
                while (first > 0 && temperatures[first - 1] == temperatures[index]) {
                    first--;
                }
                while (last < BAR_COUNT - 1 && temperatures[last + 1] == temperatures[index]) {
                    last++;
                }
                onBarClickListener.onBarClick(first / 2f, (last + 1) / 2f, temperatures[index]);
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    public interface OnBarClickListener {
        void onBarClick(float minTime, float maxTime, float temperature);
    }
}
