package app.clean;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Breaks a bitmap into dots, one per cell of a GRID x GRID grid coloured by the pixel at the
 * cell's centre, and flies them outwards from the bitmap's centre while they fade. The bitmap is
 * taken to lie centred in bound, and the dots travel out to about bound's edges.
 */
public class ExplosionAnimator extends ValueAnimator {

    /**
     * In milliseconds.
     */
    public static final long DEFAULT_DURATION = 1000;
    private static final int GRID = 15;

    private final View container;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Particle> particles = new ArrayList<>();

    public ExplosionAnimator(View container, Bitmap bitmap, Rect bound) {
        // The animated value is never read. draw() uses only the fraction from 0 to 1.
        setFloatValues(0f, 1f);
        setInterpolator(new DecelerateInterpolator());
        setDuration(DEFAULT_DURATION);
        this.container = container;

        Random random = new Random();
        float cellWidth = bitmap.getWidth() / (float) GRID;
        float cellHeight = bitmap.getHeight() / (float) GRID;
        // Dots are at least 1 px. For a 150 px bitmap the cells are 10 px, the radius is 5, and
        // each dot is drawn between 2.5 and 7.5 px.
        float radius = Math.max(1f, Math.max(cellWidth, cellHeight) / 2f);
        float left = bound.exactCenterX() - bitmap.getWidth() / 2f;
        float top = bound.exactCenterY() - bitmap.getHeight() / 2f;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                // Samples each cell at its centre. With 10 px cells, x is 5, 15, …, 145.
                int x = (int) ((column + 0.5f) * cellWidth);
                int y = (int) ((row + 0.5f) * cellHeight);
                // The clamp keeps the sample inside the bitmap even if rounding reaches the last
                // pixel.
                int color = bitmap.getPixel(Math.min(x, bitmap.getWidth() - 1), Math.min(y, bitmap.getHeight() - 1));
                // Fully transparent pixels make no dot. A fully transparent bitmap gives no dots,
                // so draw() paints nothing.
                if (Color.alpha(color) == 0) {
                    continue;
                }
                Particle particle = new Particle();
                particle.color = color;
                particle.radius = radius * (0.5f + random.nextFloat());
                particle.startX = left + x;
                particle.startY = top + y;
                // Direction away from the centre, jittered so the dots do not move in rings.
                float dx = (x - bitmap.getWidth() / 2f) / bitmap.getWidth() + (random.nextFloat() - 0.5f) * 0.5f;
                float dy = (y - bitmap.getHeight() / 2f) / bitmap.getHeight() + (random.nextFloat() - 0.5f) * 0.5f;
                // Each dot goes 0.6 to 1.4 times its base distance. The offset from the centre
                // lies in ±0.5, and the jitter adds up to ±0.25.
                float reach = 0.6f + random.nextFloat() * 0.8f;
                particle.moveX = dx * bound.width() * reach;
                particle.moveY = dy * bound.height() * reach;
                particles.add(particle);
            }
        }

        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The dots appear only when the container redraws, so every frame invalidates it.
                ExplosionAnimator.this.container.invalidate();
            }
        });
    }

    /**
     * Draws the dots at the current point of the run. Returns false, drawing nothing, when the
     * animation has not been started.
     */
    public boolean draw(Canvas canvas) {
        if (!isStarted()) {
            return false;
        }
        float fraction = getAnimatedFraction();
        for (Particle particle : particles) {
            paint.setColor(particle.color);
            // The alpha is set after setColor, because setColor replaces it. Each dot fades from
            // its pixel's own alpha down to 0.
            paint.setAlpha((int) (Color.alpha(particle.color) * (1f - fraction)));
            canvas.drawCircle(particle.startX + particle.moveX * fraction,
                    particle.startY + particle.moveY * fraction,
                    particle.radius * (1f - fraction / 2f), paint);
        }
        return true;
    }

    private static class Particle {
        int color;
        float radius;
        float startX;
        float startY;
        float moveX;
        float moveY;
    }
}
