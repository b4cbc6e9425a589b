/*
 * Drives a WaveView with three animators played together. One shifts the wave endlessly in
 * one-second loops, one moves the water level linearly from startLevel to waterLevel over duration
 * milliseconds, and one swings the amplitude between 0.02 and 0.03 every five seconds. Levels and
 * duration must be set before start(), which reads them when it builds the animators. When the
 * water-level animator ends, idle becomes true and the finish listener runs.
 */
package app.clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.jaltezo.flashlight.clean.view.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {

    private AnimatorSet animatorSet;
    private WaveView waveView;
    private float waterLevel = .0f;
    private float startLevel = .0f;
    /**
     * With the default of 0, the water level reaches its target at once and the finish callback
     * follows right away.
     */
    private int duration = 0;

    /**
     * Within this class it becomes false only through setIdle().
     */
    public boolean idle = true;

    private FinishListener finishListener;

    public WaveAnimator(WaveView view) {
        waveView = view;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
    }

    public void setStartLevel(float startLevel) {
        this.startLevel = startLevel;
    }

    public float getWaterLevel() {
        return waterLevel;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void start() {
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView,
                "waveShiftRatio", 0f, 1f);
        // The endless wave shift keeps the set from ever finishing on its own; only stop() ends
        // it.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView,
                "waterLevelRatio", startLevel, waterLevel);
        waterLevelAnim.setDuration(duration);
        waterLevelAnim.setInterpolator(new LinearInterpolator());
        animators.add(waterLevelAnim);

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView,
                "amplitudeRatio", 0.02f, 0.03f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes the amplitude go from 0.02 to 0.03 and back instead of jumping back to
        // 0.02.
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        // Each start() builds a new set and replaces the field, so stop() reaches only the latest
        // one.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        waveView.setShowWave(true);
        // The listener is on the water-level animator, not the set, so it fires when the level
        // reaches its target while the wave keeps moving.
        waterLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                waveView.setShowWave(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                idle = true;
                if (finishListener != null) finishListener.onFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void stop() {
        if (animatorSet != null) animatorSet.end();
    }

    public interface FinishListener {
        public void onFinish();
    }
}
