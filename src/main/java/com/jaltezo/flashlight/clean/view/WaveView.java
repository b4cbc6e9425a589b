/*
 * Holds the wave settings and redraws on each setter; onDraw paints the wave behind and then the
 * front one, each as one closed path traced pixel by pixel across the width. Nothing is drawn
 * until setShowWave(true), nor while the view has no size.
 */
package com.jaltezo.flashlight.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two filled sine waves, one behind the other, rising from the bottom to waterLevelRatio of the
 * height. WaveAnimator moves waveShiftRatio, waterLevelRatio and amplitudeRatio (as fractions of
 * the width / height).
 */
public class WaveView extends View {

    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0f;
    private float amplitudeRatio = 0.02f;
    private boolean showWave;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Returning early also avoids dividing by a zero width in drawWave.
        if (!showWave || width == 0 || height == 0) return;
        // The wave behind runs a quarter length ahead of the front one.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f, width, height);
        drawWave(canvas, frontPaint, waveShiftRatio, width, height);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift, int width, int height) {
        // Example: height 200 and level ratio 0.3 put the mean line at y 140, and amplitude ratio
        // 0.02 swings it 4 pixels each way.
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        // The path starts at the bottom-left corner and ends at the bottom-right, so closing it
        // fills everything under the curve.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            // One full sine period spans the width; shift moves it along, so a shift of 1 looks
            // the same as 0.
            double angle = 2 * Math.PI * ((float) x / width + shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
