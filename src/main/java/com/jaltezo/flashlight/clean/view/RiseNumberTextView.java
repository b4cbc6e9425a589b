package com.jaltezo.flashlight.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a whole number counting from the one shown (0 at first) to the number set, over the
 * duration set.
 */
public class RiseNumberTextView extends TextView {

    private int number;
    /**
     * Carries over between runs. The next start() counts from here, even after a count stopped
     * halfway.
     */
    private int shown;
    private long duration = 1000;
    private OnEndListener onEndListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored. Nothing moves until start().
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * In milliseconds, used by the next start().
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEnd(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    public void start() {
        if (animator != null) {
            // A restart replaces the running count; the old one tells no one it ended.
            animator.removeAllListeners();
            animator.cancel();
        }
        // Counts down when number is below shown. Equal values hold one number for the whole
        // duration.
        animator = ValueAnimator.ofInt(shown, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The text changes only while counting. Before the first start() the view keeps
                // whatever text it had.
                shown = (Integer) animation.getAnimatedValue();
                setText(String.valueOf(shown));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Read at the end, so a listener set after start() is still told.
                if (onEndListener != null) onEndListener.onEnd();
            }
        });
        animator.start();
    }

    public interface OnEndListener {
        void onEnd();
    }
}
