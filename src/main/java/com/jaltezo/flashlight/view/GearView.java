/*
 * Horizontal dial that treats the gear bitmap as a looping strip of 22 equal segments, with the
 * segment under the view's center given by currentLevel. Dragging sets offset, the distance from
 * the touch-down point; onDraw shifts the strip by it, wrapping at the bitmap's ends. During a
 * drag, a tick sound plays near segment edges, and the listener gets a provisional level. On
 * release, snapToSegment animates offset to the nearest segment edge, folds it into currentLevel,
 * resets offset to 0 and reports the final level. Both reports halve the segment index.
 */
package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scroll.sos.flashlight.R;

public class GearView extends View {
    protected Context gearContext;

    private Bitmap gearBitmap;
    private int bitmapWidth;
    /**
     * Segment width is the bitmap width over this count; for example, 440 px gives 20 px segments.
     */
    private final int segmentCount = 22;
    private float segmentWidth;

    //current segment
    private int currentLevel = 2;

    private boolean soundEnabled = true;

    //the offset of segment
    private float offset = 0;

    private LevelChangeListener levelListener;

    /**
     * Limits ticks to at most one per 20 ms while dragging.
     */
    private long lastSoundTime = 0;
    private boolean dragging = false;

    private float touchDownX;
    private float touchDownY;

    private SoundPool soundPool;
    private int soundId;

    public GearView(Context context) {
        super(context);
        loadResources(context);
    }

    public GearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public GearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadResources(context);
    }

    private void loadResources(Context context) {

        gearContext = context;
        // R.drawable.gear must resolve to a BitmapDrawable for this cast to hold.
        gearBitmap = ((BitmapDrawable) gearContext.getResources().getDrawable(R.drawable.gear)).getBitmap();
        bitmapWidth = gearBitmap.getWidth();
        segmentWidth = bitmapWidth / (float) segmentCount;

        try {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundId = soundPool.load(context, R.raw.gear, 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = getHeight();
        if (height > 0) {
            // Only the height is rescaled, to the view's height, so the width and segment width
            // stay as they were.
            gearBitmap = Bitmap.createScaledBitmap(gearBitmap, gearBitmap.getWidth(), getHeight(), true);
        }
        bitmapWidth = gearBitmap.getWidth();
        segmentWidth = bitmapWidth / (float) segmentCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }

    public void setIsSound(boolean isSound) {
        this.soundEnabled = isSound;
    }

    public void playTick() {
        if (soundEnabled) {
            soundPool.play(soundId, 1, 1, 1, 0, 1f);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking drops pointer-index bits, so multi-touch variants of these actions still match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Measured from the touch-down point on each move, not added up move by move.
                offset = event.getX() - touchDownX;
                float remainder = offset % segmentWidth;
                remainder = Math.abs(remainder);
                // Ticks within 10 % of a segment edge; for example, with 20 px segments, when the
                // remainder is at most 2 or at least 18.
                if (remainder <= segmentWidth / 10 || remainder >= segmentWidth * 9 / 10) {
                    if ((System.currentTimeMillis() - lastSoundTime) > 20) {
                        lastSoundTime = System.currentTimeMillis();
                        if (soundEnabled) {
                            playTick();
                        }
                    }
                }

                invalidate();
                setLevelAction(offset);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                snapToSegment(offset);
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
        }
        // Returning true for every event, including down, keeps the move and up events coming to
        // this view.
        return true;
    }

    /**
     * Finds the strip position under the center as currentLevel × segmentWidth − offset, wrapped
     * by one strip width. It reports that position in segments, halved and rounded. For example,
     * with 20 px segments, level 2 and offset −50, originX is 90, or 4.5 segments, and 2 is
     * reported.
     */
    private void setLevelAction(float offset) {
        float originX = currentLevel * segmentWidth - offset;
        if (originX > bitmapWidth) {
            originX = originX - bitmapWidth;
        }
        if (originX < 0) {
            originX = originX + bitmapWidth;
        }

        if (levelListener != null) {
            float level = originX / segmentWidth;
            levelListener.onLevelChanged(Math.round(level/2));
        }
    }

    /**
     * Moves offset to the nearest whole multiple of segmentWidth over 300 ms, keeping its sign.
     * With 20 px segments, 47 goes to 40, 55 goes to 60, and −47 goes to −40. An offset of 0 takes
     * the else branch and animates from 0 to 0.
     */
    public void snapToSegment(float offset) {
        float remainder = offset % segmentWidth;
        remainder = Math.abs(remainder);

        ValueAnimator animator;
        if (offset > 0) {
            if (remainder > segmentWidth / 2) {
                animator = ValueAnimator.ofFloat(offset, offset + segmentWidth - remainder);
            } else {
                animator = ValueAnimator.ofFloat(offset, offset - remainder);
            }
        } else {
            if (remainder > segmentWidth / 2) {
                animator = ValueAnimator.ofFloat(offset, offset - (segmentWidth - remainder));
            } else {
                animator = ValueAnimator.ofFloat(offset, offset + remainder);
            }
        }
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                GearView.this.offset = offset;
                GearView.this.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Uses the snapped offset, so originX falls on a segment edge. Folding it into
                // currentLevel and then zeroing offset leaves the drawn position unchanged.
                float originX = currentLevel * segmentWidth - GearView.this.offset;
                if (originX > bitmapWidth) {
                    originX = originX - bitmapWidth;
                }
                if (originX < 0) {
                    originX = originX + bitmapWidth;
                }
                currentLevel = Math.round(originX / segmentWidth);
                if (levelListener != null) {
                    // Halved and rounded as on the drag path; for example, 7 gives 4.
                    levelListener.onLevelChanged(Math.round(currentLevel / 2f));
                }
                GearView.this.offset = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setLevelChangeListener(LevelChangeListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * Draws the strip so that position currentLevel × segmentWidth − offset sits at the canvas
     * center. The right half shows the next canvasWidth/2 pixels of the strip, wrapping to its
     * start. The left half shows the canvasWidth/2 pixels before it, wrapping to its end.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = canvas.getWidth();
        canvas.getHeight();
        bitmapWidth = gearBitmap.getWidth();
        int height = gearBitmap.getHeight();
        int startCounterClockwise = (int) (currentLevel * segmentWidth - offset);
        if (startCounterClockwise > bitmapWidth) {
            startCounterClockwise -= bitmapWidth;
        }
        if (startCounterClockwise < 0) {
            startCounterClockwise += bitmapWidth;
        }
        // Example with canvas 400 and bitmap 440: start 380 gives end 580. That is clamped to 440
        // with 140 wrapped, so 380–440 is drawn at x 200–260 and 0–140 at x 260–400.
        int endCounterClockwise = startCounterClockwise + canvasWidth / 2;


        int endCounterClockwiseWrapAround = 0;
        int startClockwise = 0;
        int startClockwiseWrapAround = 0;
        int endClockwise;

        if (endCounterClockwise > bitmapWidth) {
            endCounterClockwiseWrapAround = endCounterClockwise - bitmapWidth;
            endCounterClockwise = bitmapWidth;
        }
        // With start 380 this is 180, so 180–380 is drawn at x 0–200. With start 100 it is −100
        // and becomes 340. Then 0–100 goes just left of center and 340–440 to the left of that.
        startClockwise = startCounterClockwise - canvasWidth / 2;
        if (startClockwise < 0) {
            startClockwise = startClockwise + bitmapWidth;

            endClockwise = bitmapWidth + startCounterClockwise;
            if (endClockwise > bitmapWidth) {
                endClockwise = bitmapWidth;
                startClockwiseWrapAround = startCounterClockwise;
            }
        } else {
            endClockwise = startCounterClockwise;
        }

        //draw counter-clockwise side of the gear
        if (endCounterClockwise > startCounterClockwise) {
            canvas.drawBitmap(gearBitmap,
                    new Rect(startCounterClockwise, 0, endCounterClockwise, height),
                    new RectF(canvasWidth / 2.0f, 0, canvasWidth / 2.0f + endCounterClockwise - startCounterClockwise, height),
                    null);
        }

        //draw counterclock wrap around
        if (endCounterClockwiseWrapAround > 0) {
            canvas.drawBitmap(gearBitmap,
                    new Rect(0, 0, endCounterClockwiseWrapAround, height),
                    new RectF(canvasWidth / 2.0f + endCounterClockwise - startCounterClockwise,
                            0,
                            canvasWidth / 2.0f + endCounterClockwise - startCounterClockwise + endCounterClockwiseWrapAround - 0, height),
                    null);
        }

        //draw clock wrap around
        if (startClockwiseWrapAround > 0) {
            float destLeft = canvasWidth / 2.0f - (startClockwiseWrapAround - 0);
            canvas.drawBitmap(gearBitmap,
                    new Rect(0, 0, startClockwiseWrapAround, height),
                    new RectF(destLeft, 0, canvasWidth / 2.0f, height),
                    null);
        }

        //draw clockwise side of the gear
        if (endClockwise > startClockwise) {
            float destLeft = canvasWidth / 2.0f - (startClockwiseWrapAround - 0) - (endClockwise - startClockwise);
            canvas.drawBitmap(gearBitmap,
                    new Rect(startClockwise, 0, endClockwise, height),
                    new RectF(destLeft, 0, canvasWidth / 2.0f - (startClockwiseWrapAround - 0), height),
                    null);
        }
    }

    /**
     * Receives the halved segment index on every drag move and once after each snap.
     */
    public interface LevelChangeListener {
        public void onLevelChanged(int progress);
    }
}
