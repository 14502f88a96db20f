/*
 * Each frame draws a back wave and then a front wave with the same paint and path, moves the
 * shared phase on by 0.15 radians, and schedules the next frame only while the view is shown.
 */
package com.velnorio.cloudwarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine waves drifting across the lower half of the view, redrawn every 40 ms while the view is
 * shown. The back wave is the wave colour at half opacity.
 */
public class WaterWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int waveColor = 0xFF72BB38;
    private float phase;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        paint.setColor(waveColor);
        // Half of the colour's own alpha, so an opaque colour gives 127 and an already translucent
        // one gets fainter still.
        paint.setAlpha(Color.alpha(waveColor) / 2);
        // The back wave is a quarter period ahead, so its crests fall between the front wave's.
        drawWave(canvas, width, height, phase + (float) Math.PI / 2);
        paint.setAlpha(Color.alpha(waveColor));
        drawWave(canvas, width, height, phase);
        phase += 0.15f;
        if (isShown()) {
            postInvalidateDelayed(40);
        }
    }

    private void drawWave(Canvas canvas, int width, int height, float offset) {
        // The waves swing around mid-height; at 160 px tall the amplitude is 10 px, so crests run
        // between 70 and 90 px.
        float amplitude = height / 16f;
        path.reset();
        path.moveTo(0, height);
        // Exactly one sine period spans the width, sampled every 4 px; the closing line to the
        // bottom-right corner covers any last step shorter than 4 px.
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, height / 2f + amplitude * (float) Math.sin(2 * Math.PI * x / width + offset));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
