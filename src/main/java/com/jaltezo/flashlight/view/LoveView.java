/*
 * FrameLayout that releases floating heart buttons. After startSpawning, a task runs every 300 ms.
 * Each run adds a square button of random size just below the screen and animates it upward by
 * twice the screen height over 5 s. The button is removed when its animation ends or is cancelled.
 * Taps on any heart go to the ViewClickListener. stopSpawning removes the pending task, so no
 * further hearts appear, while ones already added finish their flight.
 */
package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.scroll.sos.flashlight.R;

import java.util.concurrent.LinkedBlockingQueue;

public class LoveView extends FrameLayout implements View.OnClickListener {
    private int screenWidth;
    private int screenHeight;
    private LinkedBlockingQueue<Button> recycledButtons = new LinkedBlockingQueue<>();
    private Handler handler = new Handler();
    private Context viewContext = null;
    private Runnable spawnTask = new Runnable() {
        @Override
        public void run() {
            // Reuses the queued head only while it is detached; nothing ever adds to this queue.
            Button oldBtn = recycledButtons.peek();
            // Width is clamped to between 1/8 and 3/4 of the screen width; on a 1080 px screen, a
            // draw of 54 becomes 135 and 900 becomes 810.
            int width = (int) (Math.random() * screenWidth);
            //控制心大小 限制范围
            if (width < screenWidth / 8) {
                width = screenWidth / 8;
            }
            if (width > screenWidth * 3 / 4.0f) {
                width = (int) (screenWidth * 3 / 4.0f);
            }
            // reuse a queued button if it is detached
            if (oldBtn == null || oldBtn.getParent() != null) { // no recycled button
                // create a new button
                final Button newBtn = new Button(viewContext);
                newBtn.setBackgroundResource(R.drawable.love_img);

                LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.width = width;
                layoutParams.height = width;
                // Places the heart's top edge at the screen height, just below the visible area.
                layoutParams.topMargin = screenHeight;
                double random = Math.random();
                // For example, on a 1080 px screen a 200 px heart gets a left margin between 0 and
                // 980.
                layoutParams.leftMargin = (int) ((screenWidth - width / 2) * random);
                newBtn.setLayoutParams(layoutParams);
                // Moves from the bottom edge to one screen height above the top, over 5 s.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(newBtn, "translationY", 0, -screenHeight * 2);
                translationY.setDuration(5000);
                //set animator listener
                translationY.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // remove from the container
                        removeView(newBtn);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // remove from the container
                        removeView(newBtn);
                    }
                });
                newBtn.setOnClickListener(LoveView.this);
                // set animation into the view
                newBtn.setTag(R.integer.anim, translationY);
                // add to the container and begin the float animation
                addView(newBtn);
                translationY.start();
            } else {
                Button btn = recycledButtons.poll();
                LayoutParams layoutParams = (LayoutParams) btn.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = width;
                layoutParams.topMargin = screenHeight;
                double random = Math.random();
                layoutParams.leftMargin = (int) ((screenWidth - width / 2) * random);
                btn.setLayoutParams(layoutParams);
                addView(btn);
                ObjectAnimator animator = (ObjectAnimator) btn.getTag(R.integer.anim);
                animator.start();
            }

            // The task reposts itself, so each startSpawning call starts another chain. A single
            // stopSpawning removes all of them, because they share this Runnable.
            handler.postDelayed(spawnTask, 300);
        }
    };

    private ViewClickListener clickListener = null;

    public LoveView(Context context) {
        super(context);
        viewContext = context;
        initScreenSize();
    }

    public LoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
        initScreenSize();
    }

    private void initScreenSize() {
        // The context must be an Activity, or this cast throws. The size is read once here and is
        // not updated later.
        WindowManager manager = ((Activity) getContext()).getWindowManager();
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
    }

    public void startSpawning() {
        handler.post(spawnTask);
    }

    public void stopSpawning() {
        handler.removeCallbacks(spawnTask);
    }

    public void setViewClick(ViewClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onViewClick(v);
        }
    }

    public interface ViewClickListener {
        public void onViewClick(View v);
    }


}
