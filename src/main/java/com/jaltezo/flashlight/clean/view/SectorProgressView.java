/*
 * Keeps one clamped percent and redraws on each change; onDraw fits the largest centred square
 * inside the padding, then paints the disc with the sector over it.
 */
package com.jaltezo.flashlight.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.scroll.sos.flashlight.R;

/**
 * A pie: a faint full disc with a solid sector, from 12 o'clock clockwise, for the percent set.
 */
public class SectorProgressView extends View {

    private int percent;
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The disc reuses the sector colour at alpha 64 of 255, so only its transparency differs.
        sectorPaint.setColor(getResources().getColor(R.color.colorPrimary));
        discPaint.setColor(sectorPaint.getColor());
        discPaint.setAlpha(64);
    }

    public void setPercent(int percent) {
        // Clamped, so 150 draws a full circle and -5 an empty one.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a 200 by 100 view without padding gives size 100, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, discPaint);
        // Starts at -90 degrees, the top, and sweeps through the centre so the slice is filled; 25
        // percent sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, true, sectorPaint);
    }
}
