/*
 * Draws a circular progress indicator in onDraw from four paints and two numbers: the stroke width
 * and the progress in degrees. Each setter stores its value and calls invalidate, so the next draw
 * uses it.
 */
package com.zenvaza.ranosys.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the rim drawn whole, the bar over it from the top clockwise for progress degrees
 * (0 to 360), the inside filled with the circle colour and a thin contour around the ring.
 */
public class CustomProgressBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The width is in pixels and is applied to the bar and rim strokes at draw time.
     */
    private int barWidth = 20;
    /**
     * Progress is degrees of sweep, not a percentage: 180 is half the ring.
     */
    private int progress = 0;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = barWidth / 2f;
        // The oval is inset by half the stroke so the stroke stays inside the view: a 200x200 view
        // with width 20 gives 10 to 190, and the stroke covers 0 to 200.
        RectF bounds = new RectF(half, half, getWidth() - half, getHeight() - half);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setStrokeWidth(barWidth);
        // circlePaint keeps the default fill style, so the full sweep paints the inside.
        canvas.drawArc(bounds, 0, 360, false, circlePaint);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // The bar starts at -90, twelve o'clock; a progress of 90 ends at three o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // The contour's stroke width is never set, so it is 0, a hairline, and drawn last it sits
        // over everything.
        canvas.drawArc(bounds, 0, 360, false, contourPaint);
    }
}
