/*
 * Stand-in for WheelCurvedPicker of the wheel picker library (com.aigestudio.wheelpicker), which
 * is not on Maven Central. Own code, written from the app's calls only; it draws the rows flat.
 */
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

/**
 * Draws the middle row over the decor in the current text colour and two rows above and below it
 * in the plain text colour.
 */
public class WheelCurvedPicker extends AbstractWheelPicker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rectCurrentItem = new Rect();
    private final Rect rectCurrentItemText = new Rect();

    public WheelCurvedPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        int left = ignorePadding ? 0 : getPaddingLeft();
        int right = ignorePadding ? getWidth() : getWidth() - getPaddingRight();
        rectCurrentItem.set(left, centerY - itemHeight / 2, right, centerY + itemHeight / 2);
        if (wheelDecor != null) {
            String current = data.isEmpty() ? "" : data.get(itemIndex);
            paint.getTextBounds(current, 0, current.length(), rectCurrentItemText);
            rectCurrentItemText.offset(getWidth() / 2 - rectCurrentItemText.centerX(), centerY - rectCurrentItemText.centerY());
            canvas.save();
            canvas.clipRect(rectCurrentItem);
            wheelDecor.drawDecor(canvas, rectCurrentItem, rectCurrentItemText, paint);
            canvas.restore();
        }
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        int shift = Math.round(dragOffset / itemHeight);
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = itemIndex + row;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(row == -shift ? currentTextColor : textColor);
            canvas.drawText(data.get(index), getWidth() / 2f, baseline + row * itemHeight + dragOffset, paint);
        }
    }
}
