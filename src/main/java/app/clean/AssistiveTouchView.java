/*
 * Shows a small draggable ball in its own overlay window through WindowManager, keeps its resting
 * spot in the default SharedPreferences under "initX" and "initY", and reports taps through
 * Callback. The constructor only inflates the icon and registers three receivers. addToWindow adds
 * the window, computes the drag bounds and installs the touch listener, so it must run before
 * drags or taps work; removeFromWindow unregisters the receivers and removes the window. The touch
 * listener moves the window while dragging, then snaps it to the nearest screen edge and saves
 * that spot, which the configuration, keyboard and reset paths read back, clamp and reapply. Idle
 * handling goes through posted runnables: fadeRunnable dims the icon after 3 s and hideRunnable
 * hides the view.
 */
package app.clean;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.scroll.sos.flashlight.R;

public class AssistiveTouchView extends FrameLayout {
    private ImageView iconView;

    private int iconSize;
    private WindowManager windowManager;

    private int screenWidth;
    private int screenHeight;
    /**
     * Largest x and y the window may take with the whole ball on screen; updateBounds sets them to
     * the screen size minus the ball size, and they stay 0 until it first runs.
     */
    private int maxX;
    private int maxY;
    private int size;
    /**
     * Mirrors whether the view is currently in a window, from the attach and detach callbacks.
     */
    private boolean attached;

    private Callback callback;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Dims the icon to 60% alpha once posted; touch-down, startTimer and the screen-on path remove
     * a pending run and restore full alpha first, so the dim comes 3 s after the latest release or
     * restart.
     */
    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (iconView != null) {
                iconView.setAlpha(0.6f);
            }
        }
    };
    private String iconName = "theme_0_icon";
    private int iconChanged = 0;
    /**
     * Reacts to system broadcasts on the context given to the constructor: a configuration change
     * re-fits the saved spot to the new screen size, and screen-on or unlock shows the ball again
     * if it is enabled.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //转换成横屏了
                    Log.i("TAG", "横屏！");
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //转换成竖屏了
                    Log.i("TAG", "竖屏！");
                }
                // Any exception, such as getLayoutParams returning null before addToWindow has
                // run, ends the update silently and leaves the window where it was.
                try {
                    // 38 dp in pixels, the side of the square ball; at density 3.0 this is 114 px.
                    int px = (int) (38 * getContext().getResources().getDisplayMetrics().density);
                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                    screenHeight = windowManager.getDefaultDisplay().getHeight();
                    updateBounds(px);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int x = prefs.getInt("initX", 0);
                    int y = prefs.getInt("initY", 0);
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) AssistiveTouchView.this
                            .getLayoutParams();
                    // Only the upper bounds are clamped: with px 114, a spot saved at x 1806 on a
                    // 1920 px wide screen becomes 966 once the width is 1080.
                    if (x > maxX) {
                        x = maxX;
                    }
                    if (y > maxY) {
                        y = maxY;
                    }
                    layoutParams.x = x;
                    layoutParams.y = y;
                    // Moves the window without writing back to the prefs, so the saved spot keeps
                    // its unclamped value.
                    windowManager.updateViewLayout(AssistiveTouchView.this, layoutParams);
                } catch (Exception e) {

                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Cancels a pending hide and a pending dim so the ball shows at full alpha, then
                // schedules the dim 3 s later.
                if (PrefsStore.isAssistiveTouchEnabled(context)) {
                    removeCallbacks(hideRunnable);
                    removeCallbacks(fadeRunnable);
                    setVisibility(VISIBLE);
                    if (iconView != null) {
                        iconView.setAlpha(1.0f);
                    }
                    postDelayed(fadeRunnable, 3000);
                }
            }
        }
    };
    private static final int[] sizes = new int[]{40, 48, 60};
    /**
     * Drives dragging and tapping; raw screen coordinates are used so positions stay valid while
     * the window itself moves under the finger.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Raw finger position and window position captured at touch-down; every move is computed
        // from these, not from the previous move event.
        int lastX = 0;
        int lastY = 0;
        int initX = 0;
        int initY = 0;
        boolean moving = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();
            int x = (int) event.getRawX();
            final int y = (int) event.getRawY();

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) AssistiveTouchView.this.getLayoutParams();

            final ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
            // Movement up to this many pixels on both axes at release counts as a tap rather than
            // a drag.
            final int touchSlop = configuration.getScaledTouchSlop();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    initX = layoutParams.x;
                    initY = layoutParams.y;
                    moving = true;
                    // Re-reads the icon from PrefsStore on each press, so a changed theme shows as
                    // soon as the ball is touched, then cancels the pending dim.
                    iconName = PrefsStore.getIconId(getContext());
                    // The drawable is looked up by name in the app's package; getIdentifier gives
                    // 0 when no drawable has that name.
                    int iconId = getResources().getIdentifier(iconName + "", "drawable", "com.scroll.sos.flashlight");
                    iconView.setImageResource(iconId);
                    removeCallbacks(fadeRunnable);
                    iconView.setAlpha(1.0f);

                    break;
                case MotionEvent.ACTION_MOVE:
                    moving = false;
                    // The window moves by the finger's offset from the touch-down point, clamped
                    // to 0..maxX and 0..maxY; e.g. initX 500 with the finger going from 700 to 300
                    // gives 100.
                    int nowX = initX + (x - lastX);

                    if (nowX < 0) {
                        nowX = 0;
                    } else if (nowX > maxX) {
                        nowX = maxX;
                    }
                    layoutParams.x = nowX;
                    int nowY = initY + (y - lastY);
                    layoutParams.y = nowY < 0 ? 0 : nowY > maxY ? maxY : nowY;
                    windowManager.updateViewLayout(AssistiveTouchView.this, layoutParams);

                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("touchview", "action_up");
                    // The 3 s dim is started for both drags and taps.
                    postDelayed(fadeRunnable, 3000);
                    // Offsets are measured from touch-down, so a drag that ends near its start
                    // counts as a tap.
                    int dx = x - lastX;
                    int dy = y - lastY;

                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        // Distances from the ball to the four edges; the smallest picks the snap
                        // edge, and on ties the order of tests below favours top, then bottom,
                        // then left, then right.
                        int left = layoutParams.x;
                        int top = layoutParams.y;
                        int right = maxX - left;
                        int bottom = maxY - top;

                        int topOrLeft = Math.min(top, left);
                        int bottomOrRight = Math.min(bottom, right);

                        final int minDist = Math.min(bottomOrRight, topOrLeft);
                        ValueAnimator animator;

                        // Example: x=300, y=20, maxX=900, maxY=1800 gives minDist = 20 = top, so
                        // the button animates y from 20 to 0 and "initY" is saved as 0.
                        if (minDist == top) {
                            animator = ValueAnimator.ofInt(top, 0);
                            prefsEditor.putInt("initX", layoutParams.x)
                                    .putInt("initY", 0);

                        } else if (minDist == bottom) {
                            animator = ValueAnimator.ofInt(top, maxY);
                            prefsEditor.putInt("initX", layoutParams.x)
                                    .putInt("initY", maxY);

                        } else if (minDist == left) {
                            animator = ValueAnimator.ofInt(left, 0);
                            prefsEditor.putInt("initX", 0)
                                    .putInt("initY", layoutParams.y);
                        } else {
                            // Example: x=850, y=900, maxX=900, maxY=1800 gives left 850, top 900,
                            // right 50, bottom 900, so minDist is 50 and this branch animates x
                            // from 850 to 900.
                            animator = ValueAnimator.ofInt(left, maxX);
                            prefsEditor.putInt("initX", maxX)
                                    .putInt("initY", layoutParams.y);
                        }

                        // The snap target is written before the animation starts, so later readers
                        // of "initX" and "initY" see the edge spot even if the animation is cut
                        // short.
                        prefsEditor.apply();

                        // The ball starts slowly and speeds up into the edge, over ValueAnimator's
                        // default duration.
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // Params are fetched on each frame so the axis that is not
                                // animated keeps its current value.
                                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                                        AssistiveTouchView.this.getLayoutParams();
                                // The vertical snaps (top/bottom branches) animate y, and the
                                // horizontal snaps animate x. This test has to mirror the branch
                                // chosen above.
                                if (minDist == top || minDist == bottom) {
                                    layoutParams.y = (int) valueAnimator.getAnimatedValue();
                                } else {
                                    layoutParams.x = (int) valueAnimator.getAnimatedValue();
                                }

                                windowManager.updateViewLayout(AssistiveTouchView.this, layoutParams);
                            }
                        });
                        animator.start();
                    } else {
                        // A tap is logged, passed to the callback if one is set, and then the ball
                        // shrinks away; it becomes visible again through showWithAnimation,
                        // cancelHide or the screen-on broadcast.
                        FirebaseTracker.getInstance(getContext()).logEvent("AssistiveTouch", "点击");
                        if (callback != null) {
                            Log.e("touchview", "mCallback onClick");
                            callback.onClick();
                        }
                        hideWithAnimation();
                    }
                    break;
            }
            // Returning true consumes every event, so this listener sees the whole gesture from
            // down to up.
            return true;
        }
    };

    /**
     * Registers receivers on the given context, so that context keeps a reference to this view
     * until removeFromWindow.
     */
    public AssistiveTouchView(@NonNull Context context) {
        super(context);
        iconName = PrefsStore.getIconId(getContext());
        // One editor is kept for the view's lifetime and reused by every snap in the touch
        // listener.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        inflate(context, R.layout.assistive_touch_view_layout, this);
        iconView = (ImageView) findViewById(R.id.assistive_touch);

        // Screen size is read once here; the configuration, keyboard and reset paths refresh it
        // later.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        registerIconReceiver();
        registerScreenShotReceiver();
        // configReceiver is registered on the plain context and the other two on
        // LocalBroadcastManager; removeFromWindow unregisters them with the same split.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(configReceiver, filter);
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Adds the ball as a square overlay window, then sets the drag bounds and the touch listener;
     * both of those run even when addView throws.
     */
    public void addToWindow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // TYPE_TOAST is used unless overlay drawing is allowed, in which case TYPE_SYSTEM_ERROR is
        // used instead.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        System.out.println("2--------------------->" + DeviceUtils.canDrawOverlay(getContext()));
        if (DeviceUtils.canDrawOverlay(getContext())) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            System.out.println("AssistiveTouchView.addToWindow---------alert");

        }
        System.out.println("type1 = " + type);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
        int px = (int) (38 * getContext().getResources().getDisplayMetrics().density);
        // Default spot with no saved one, e.g. on a 1080 x 1920 screen at density 3.0: x = 1080 -
        // 114 = 966, flush with the right edge, and y = 960.
        params.x = prefs.getInt("initX", screenWidth - px);
        params.y = prefs.getInt("initY", screenHeight / 2);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = px;
        params.height = px;

        // The ball never takes key focus, touches outside it go to the windows behind, and it may
        // be placed anywhere on the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;

        params.type = type;
        params.format = PixelFormat.TRANSPARENT;
        boolean assistiveTouchEnabled = PrefsStore.isAssistiveTouchEnabled(getContext());
        // Success and failure are both logged, each tagged with whether the feature is switched on
        // in PrefsStore.
        try {
            windowManager.addView(this, params);
            iconName = PrefsStore.getIconId(getContext());
            int iconId = getResources().getIdentifier(iconName + "", "drawable", "com.scroll.sos.flashlight");
            iconView.setImageResource(iconId);
            FirebaseTracker.getInstance(getContext()).logEvent("AssistiveTouch", "添加小点成功");
            if (assistiveTouchEnabled) {
                FirebaseTracker.getInstance(getContext()).logEventWithParam("AssistiveTouch", "开启", "添加小点成功");
            } else {
                FirebaseTracker.getInstance(getContext()).logEventWithParam("AssistiveTouch", "关闭", "添加小点成功");
            }
        } catch (Exception e) {
            FirebaseTracker.getInstance(getContext()).logEvent("AssistiveTouch", "添加小点失败");
            e.printStackTrace();
            if (assistiveTouchEnabled) {
                FirebaseTracker.getInstance(getContext()).logEventWithParam("AssistiveTouch", "开启", "添加小点失败");
            } else {
                FirebaseTracker.getInstance(getContext()).logEventWithParam("AssistiveTouch", "关闭", "添加小点失败");
            }
        }


        // Without this call maxX and maxY stay 0 and every drag clamps to the top-left corner.
        updateBounds(px);

        setOnTouchListener(touchListener);
    }

    /**
     * Sets the ball size and drag limits from the current screen size, so callers refresh
     * screenWidth and screenHeight first; e.g. 1080 x 1920 with size 114 gives maxX 966 and maxY
     * 1806.
     */
    private void updateBounds(int size) {
        this.iconSize = size;
        this.size = size;
        this.maxX = screenWidth - this.iconSize;
        this.maxY = screenHeight - this.size;
    }

    /**
     * Unregisters all three receivers, then removes the window at once; the steps share one try,
     * so if one throws the later ones are skipped.
     */
    public void removeFromWindow() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeIconReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(screenShotReceiver);
            getContext().unregisterReceiver(configReceiver);
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Refreshes the icon, makes the view visible so the animation can run, then fades and shrinks
     * the icon about its centre over 100 ms and sets the view GONE when that ends.
     */
    public void hideWithAnimation() {
        iconName = PrefsStore.getIconId(getContext());
        int iconId = getResources().getIdentifier(iconName + "", "drawable", "com.scroll.sos.flashlight");
        iconView.setImageResource(iconId);
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f,
                1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Passing true makes both animations in the set share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconView.startAnimation(animationSet);
    }

    /**
     * Reverse of hideWithAnimation: the view becomes visible at once and the icon grows from
     * nothing and fades in over 100 ms; nothing here checks whether the ball is enabled, which
     * showIfEnabled adds.
     */
    public void showWithAnimation() {
        iconName = PrefsStore.getIconId(getContext());
        int iconId = getResources().getIdentifier(iconName + "", "drawable", "com.scroll.sos.flashlight");
        // The icon is loaded through Glide here, while every other path uses
        // setImageResource.
        Glide.with(getContext())
                .load(iconId)
                .into(iconView);
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        iconView.startAnimation(animationSet);
    }

    /**
     * Re-reads the icon from PrefsStore, so a theme pick shows at once, and restarts the fade:
     * full alpha now, 60% after 3 s. Visibility is left as it is.
     */
    public void startTimer() {
        iconName = PrefsStore.getIconId(getContext());
        int iconId = getResources().getIdentifier(iconName + "", "drawable", "com.scroll.sos.flashlight");
        iconView.setImageResource(iconId);
        // Removing first keeps only one pending dim, so repeated calls push the dim back instead
        // of stacking.
        removeCallbacks(fadeRunnable);
        iconView.setAlpha(1.0f);
        postDelayed(fadeRunnable, 3000);
    }

    /**
     * Brings the ball back, with the current icon, once the board closes; a ball switched off in
     * the settings stays hidden.
     */
    public void showIfEnabled() {
        if (PrefsStore.isAssistiveTouchEnabled(getContext())) {
            showWithAnimation();
        }
    }

    /**
     * Moves the ball above an open keyboard of the given pixel height when its saved spot would be
     * covered; the prefs are not written, so resetPosition can put it back.
     */
    public void onKeyboardShown(int keyboardHeight) {
        if (PrefsStore.isAssistiveTouchEnabled(getContext())) {
            try {
                int px = (int) (38 * getContext().getResources().getDisplayMetrics().density);
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                screenHeight = windowManager.getDefaultDisplay().getHeight();
                updateBounds(px);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // With no saved spot the ball goes to x 0 here, unlike the right-edge default of
                // addToWindow.
                int x = prefs.getInt("initX", 0);
                int y = prefs.getInt("initY", 0);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) AssistiveTouchView.this
                        .getLayoutParams();
                System.out.println("showKeyboard.y--------------->" + y);
                System.out.println("showKeyboard.h/2--------------->" + screenHeight / 2);
                System.out.println("showKeyboard....------------->" + (y + px + keyboardHeight));
                // The ball is covered when its bottom, y + px, lies below the keyboard top,
                // screenHeight - keyboardHeight. Example: screen 1920, keyboard 800, px 114, y
                // 1500 gives 494 > 0, so at density 3.0 y becomes 1920 - 800 - 114 - 300 = 706,
                // 100 dp above the keyboard.
                if (y + px + keyboardHeight - (screenHeight) > 0) {
                    y = screenHeight - keyboardHeight - px - (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
                    if (y < 0) {
                        y = 0;
                    }
                }
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(AssistiveTouchView.this, layoutParams);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reapplies the saved spot, clamped to the current bounds, 200 ms from now; with no saved spot
     * it uses the screen centre.
     */
    public void resetPosition() {
        if (PrefsStore.isAssistiveTouchEnabled(getContext())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int px = (int) (38 * getContext().getResources().getDisplayMetrics().density);
                        screenWidth = windowManager.getDefaultDisplay().getWidth();
                        screenHeight = windowManager.getDefaultDisplay().getHeight();
                        updateBounds(px);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        int x = prefs.getInt("initX", screenWidth / 2);
                        int y = prefs.getInt("initY", screenHeight / 2);
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) AssistiveTouchView.this
                                .getLayoutParams();
                        if (x > maxX) {
                            x = maxX;
                        }
                        if (y > maxY) {
                            y = maxY;
                        }
                        layoutParams.x = x;
                        layoutParams.y = y;
                        windowManager.updateViewLayout(AssistiveTouchView.this, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Hides the ball 3 s from now if it is enabled; cancelHide or the screen-on broadcast removes
     * the pending hide, and calling this twice posts two hides.
     */
    public void scheduleHide() {
        if (PrefsStore.isAssistiveTouchEnabled(getContext())) {
            postDelayed(hideRunnable, 3000);
        }
    }

    public void cancelHide() {
        if (PrefsStore.isAssistiveTouchEnabled(getContext())) {
            removeCallbacks(hideRunnable);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the view GONE at once, without the animation used by hideWithAnimation.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public interface Callback {
        void onClick();
    }

    /**
     * Stores the broadcast icon name and sets iconChanged, without touching the displayed icon;
     * the next path that re-reads PrefsStore overwrites iconName.
     */
    BroadcastReceiver changeIconReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            iconName = intent.getExtras().getString("icon");
            iconChanged = 1;
        }
    };

    private void registerIconReceiver() {
        IntentFilter filter = new IntentFilter("change_icon");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeIconReceiver, filter);
    }

    /**
     * Shows the ball with the grow animation whether or not it is enabled.
     */
    BroadcastReceiver screenShotReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            showWithAnimation();
        }
    };

    private void registerScreenShotReceiver() {
        IntentFilter filter = new IntentFilter("screen_shot_complete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(screenShotReceiver, filter);
    }
}
