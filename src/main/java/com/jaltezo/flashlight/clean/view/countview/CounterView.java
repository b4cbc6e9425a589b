/*
 * Keeps the count settings in plain fields until start() reads them into a new CounterRunnable and
 * posts it on this view, so setters called after start() only affect the next start. Finishing
 * passes through an inner OnCountFinishListener to the optional TextFinishListener. Attaching to a
 * window starts the count when autoStart is set.
 */
package com.jaltezo.flashlight.clean.view.countview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.clean.CounterRunnable;
import app.clean.DecimalValueFormatter;
import app.clean.ValueFormatter;

/**
 * A TextView counting from a start value to an end value by a fixed increment every time
 * interval; CounterRunnable does the ticks. The end of the count reaches the TextFinishListener.
 */
public class CounterView extends TextView {

    private boolean autoStart;
    private float startValue;
    private float endValue;
    private float increment;
    private long timeInterval;
    /**
     * Fixed to the decimal formatter; nothing here replaces it, so every text set through
     * setCurrentTextValue goes through it.
     */
    private ValueFormatter formatter = new DecimalValueFormatter();
    private TextFinishListener textFinishListener;
    private CounterRunnable counter;

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setOnTextFinishChange(TextFinishListener textFinishListener) {
        this.textFinishListener = textFinishListener;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setCurrentTextValue(float value) {
        setText(formatter.formatValue("", "", value));
    }

    public void start() {
        // Drops the still-pending runnable of the previous start, if any, before a new one
        // replaces the field; on the first call counter is still null.
        removeCallbacks(counter);
        counter = new CounterRunnable(this, startValue, endValue, timeInterval, increment,
                new OnCountFinishListener() {
                    @Override
                    public void onCountFinish() {
                        // The listener field is read when the count finishes, not when start()
                        // ran, so a listener set or cleared in between takes effect.
                        if (textFinishListener != null) textFinishListener.onTextFinish();
                    }
                }, true);
        post(counter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is removed and attached again restarts from
        // startValue.
        if (autoStart) start();
    }

    public interface OnCountFinishListener {
        void onCountFinish();
    }

    public interface TextFinishListener {
        void onTextFinish();
    }
}
