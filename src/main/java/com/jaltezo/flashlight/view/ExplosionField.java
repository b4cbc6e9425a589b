/*
 * Overlay view that draws every running ExplosionAnimator on itself. attachTo adds it full size
 * over an activity's content. explode turns a target view's visible bounds into overlay
 * coordinates and grows them by inset on each side. It then scales the love_img bitmap to the
 * view's size and passes both to addExplosion. addExplosion tracks and starts the animator. When
 * the animator ends, the target view is set to GONE and the animator is dropped from the list.
 */
package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scroll.sos.flashlight.R;

import app.clean.ExplosionAnimator;
import app.clean.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExplosionField extends View {

    /**
     * Animators currently playing; onDraw draws each of them every frame.
     */
    private List<ExplosionAnimator> explosions = new ArrayList<>();
    private Bitmap explosionBitmap = null;
    /**
     * Both entries are 32 dp in pixels; explode applies them as a negative inset, which enlarges
     * the rect.
     */
    private int[] inset = new int[2];

    public ExplosionField(Context context) {
        super(context);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        explosionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.love_img);
        Arrays.fill(inset, Utils.dp2Px(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ExplosionAnimator explosion : explosions) {
            explosion.draw(canvas);
        }
    }


    /**
     * The target view is hidden and the explosion removed when the animation ends.
     */
    public void addExplosion(final View view, Bitmap bmp, Rect from, long startDelay, long duration) {
        // The explosion draws the given bitmap, whatever the target view shows, within the given
        // rect.
        final ExplosionAnimator explosion = new ExplosionAnimator(this, bmp, from);
        explosion.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
                // Removes by identity; the animator passed in here is the same explosion that was
                // added.
                explosions.remove(animation);
            }
        });
        explosion.setStartDelay(startDelay);
        explosion.setDuration(duration);
        explosions.add(explosion);
        explosion.start();
    }

    public void explode(final View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Converts to this overlay's coordinates. For example, a rect at global top 300 with the
        // overlay at screen y 75 gets top 225.
        rect.offset(-location[0], -location[1]);
        // A negative inset grows every side; for example, a 100×50 rect with inset 64 becomes
        // 228×178.
        rect.inset(-inset[0], -inset[1]);
        // The bitmap is scaled to the view's own size, not the enlarged rect. The view must
        // already be measured, because createScaledBitmap rejects a zero width or height.
        Bitmap bmp = Bitmap.createScaledBitmap(explosionBitmap, view.getWidth(), view.getHeight(), true);
        addExplosion(view, bmp, rect, 0, ExplosionAnimator.DEFAULT_DURATION);
    }

    public static ExplosionField attachTo(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last to the content root, so it draws above the activity's existing children.
        rootView.addView(explosionField, params);
        return explosionField;
    }
}
