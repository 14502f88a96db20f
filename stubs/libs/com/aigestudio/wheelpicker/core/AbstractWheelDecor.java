/*
 * Stand-in for AbstractWheelDecor of the wheel picker library (com.aigestudio.wheelpicker), which
 * is not on Maven Central. Own code, written from the app's calls only.
 */
package com.aigestudio.wheelpicker.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Paints behind the selected row of a wheel. The canvas is clipped to rectCurrentItem.
 */
public abstract class AbstractWheelDecor {
    public abstract void drawDecor(Canvas canvas, Rect rectCurrentItem, Rect rectCurrentItemText, Paint paint);
}
