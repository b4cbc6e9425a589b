/*
 * Counts a CounterView's number from one value to another, re-posting itself on the view every
 * delay milliseconds and adding step each time. Once the value leaves the range or animating is
 * false, it shows the exact target and calls the finish listener; a zero step goes straight to
 * that branch.
 */
package app.clean;

import com.jaltezo.flashlight.clean.view.countview.CounterView;

public class CounterRunnable implements Runnable {
    final CounterView view;
    final float from;
    final float to;
    final long delay;
    final float step;
    float current;
    float previous;
    CounterView.OnCountFinishListener listener;
    boolean animating;

    public CounterRunnable(CounterView view, float from, float to, long delay, float step, CounterView.OnCountFinishListener listener, boolean animating) {
        this.view = view;
        this.from = from;
        this.to = to;
        this.delay = delay;
        this.step = step;

        current = this.from;
        // Starting one step behind makes the first inRange() check see a move in the step's
        // direction.
        previous = this.from - this.step;
        this.listener = listener;
        this.animating = animating;
    }

    @Override
    public void run() {
        if (inRange() && animating) {
            float printVal;

            if (step > 0) {
                printVal = current <= to ? current : to;
            } else if (step < 0) {
                printVal = current >= to ? current : to;
            } else {
                return;
            }

            view.setCurrentTextValue(printVal);
            previous = current;
            current += step;

            // Removing any pending post first keeps only one copy of this runnable queued on the
            // view.
            view.removeCallbacks(this);
            view.postDelayed(this, delay);
        } else {
            view.setCurrentTextValue(to);
            if (listener != null) {
                listener.onCountFinish();
            }
        }
    }

    /**
     * Example: from 0 to 10 with step 4 shows 0, 4 and 8; then current 12 fails current < to, so
     * the last run shows 10 and finishes.
     */
    private boolean inRange() {
        if (step > 0) {
            return current >= previous && current < to;
        } else if (step < 0) {
            return current < previous && current > to;
        } else {
            return false;
        }
    }
}
