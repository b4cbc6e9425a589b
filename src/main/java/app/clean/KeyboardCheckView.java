/*
 * Watches an invisible, zero-width, full-height overlay window and turns its height changes into
 * keyboard and full-screen callbacks. onSizeChanged compares each new height with the display
 * height and with the previous height: equal or taller means full screen, a drop larger than 100
 * dp means a keyboard opened, and any other shorter height clears both states. keyboardShown and
 * fullScreenShown remember what was last reported so enter and exit callbacks pair up.
 * configChanging, set by onConfigurationChanged, keeps the resize that follows a rotation from
 * being reported as full screen or keyboard.
 */
package app.clean;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.scroll.sos.flashlight.R;

public class KeyboardCheckView extends FrameLayout {
    private KeyboardListener callback;
    /**
     * Keyboard threshold of 100 dp in pixels, rounded; at density 2.75 it is 275.
     */
    private int softKeyboardHeight = 0;
    /**
     * Display height in pixels, refreshed only when the orientation changes.
     */
    private int screenHeight = 0;
    /**
     * This starts undefined, which matches no real orientation. The first configuration change
     * therefore always refreshes screenHeight.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * True from a configuration change until the next onSizeChanged, which resets it.
     */
    private boolean configChanging = false;
    private boolean keyboardShown = false;
    private boolean fullScreenShown = false;
    private WindowManager windowManager;

    public KeyboardCheckView(Context context) {
        super(context);
        inflate(context, R.layout.assistive_touch_board, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setSoftKeyboardHeight(context);
        setScreenHeight(context);
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The height is refreshed only when the orientation differs, but configChanging is set for
        // any configuration change.
        if (orientation != newConfig.orientation) {
            setScreenHeight(getContext());
            orientation = newConfig.orientation;
        }
        configChanging = true;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        System.out.println("CheckKeyboardFullView.onSizeChanged");
        System.out.println("w = [" + w + "], h = [" + h + "], oldw = [" + oldw + "], oldh = [" + oldh + "]");

        System.out.println("CheckKeyboardFullView.onSizeChanged---------mScreenHeight-------" + screenHeight);
        System.out.println("CheckKeyboardFullView.onSizeChanged---------h = " + h);
        // 高度等于屏幕高度视为全屏，高度减少超过阈值视为键盘弹出
        int heightDrop = oldh - h;

        // Taller than the display: any shown state is exited first, then full screen is entered
        // again unless a rotation caused the resize; fullScreenShown is set only when a callback
        // exists.
        if (h > screenHeight) {
            System.out.println("CheckKeyboardFullView.onSizeChanged----------0");
            if (callback != null) {
                if (fullScreenShown) {
                    callback.onFullScreenExit();
                    fullScreenShown = false;
                }
                if (keyboardShown) {
                    callback.onKeyboardHidden();
                    keyboardShown = false;
                }
            }
            if (!configChanging) {
                if (callback != null) {
                    fullScreenShown = true;
                    if (fullScreenShown) {
                        callback.onFullScreen();
                    }
                }
            } else {
                System.out.println("CheckKeyboardFullView.onSizeChanged----------全屏 取消");
            }
            System.out.println("CheckKeyboardFullView.onSizeChanged----------键盘 取消");
        } else if (h == screenHeight) {
            // Reported only when full screen begins and, as above, not for a rotation.
            if (callback != null) {
                if (!fullScreenShown && !configChanging) {
                    fullScreenShown = true;
                    callback.onFullScreen();
                }
                if (keyboardShown) {
                    callback.onKeyboardHidden();
                    keyboardShown = false;
                }
            }
            System.out.println("CheckKeyboardFullView.onSizeChanged----------全屏");
            System.out.println("CheckKeyboardFullView.onSizeChanged----------键盘 取消");

        } else if (heightDrop > softKeyboardHeight) {
            // A drop above the threshold, e.g. oldh 1794 to h 1000 giving 794 > 275, reports a
            // keyboard of that height; after a rotation it only ends full screen.
            if (!configChanging) {
                keyboardShown = true;
                if (callback != null) {
                    if (keyboardShown) {
                        callback.onKeyboardShown(heightDrop);
                    }
                }
                System.out.println("CheckKeyboardFullView.onSizeChanged--------键盘");
            } else if (h != screenHeight) {
                if (callback != null) {
                    if (fullScreenShown) {
                        callback.onFullScreenExit();
                        fullScreenShown = false;
                    }
                }
                System.out.println("CheckKeyboardFullView.onSizeChanged----------全屏 取消");
                System.out.println("CheckKeyboardFullView.onSizeChanged--------3");

            }
        } else {
            // Shorter by no more than the threshold: both states are cleared, each with its exit
            // callback.
            if (screenHeight > h) {
                if (callback != null) {
                    if (fullScreenShown) {
                        callback.onFullScreenExit();
                        fullScreenShown = false;
                    }
                    if (keyboardShown) {
                        callback.onKeyboardHidden();
                        keyboardShown = false;
                    }
                }
                System.out.println("CheckKeyboardFullView.onSizeChanged----------全屏 取消");
                System.out.println("CheckKeyboardFullView.onSizeChanged----------键盘 取消");
            }
        }
        // Reset here so only the first resize after a configuration change is treated as a
        // rotation.
        configChanging = false;
    }

    public void setCallback(KeyboardListener callback) {
        this.callback = callback;
    }


    /**
     * A window of zero width and full height at the top-left, neither touchable nor focusable, so
     * it takes no input; detection depends on the system resizing its height. A failed add is
     * logged and leaves the view out of the window.
     */
    public void addToWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE);
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = 0;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSPARENT;
        try {
            windowManager.addView(this, params);
            System.out.println("CheckKeyboardFullView.addToWindow");
            FirebaseTracker.getInstance(getContext()).logEvent("AssistiveTouch", "添加检测键盘全屏成功");

        } catch (Exception e) {
            FirebaseTracker.getInstance(getContext()).logEvent("AssistiveTouch", "添加检测键盘全屏失败");

            e.printStackTrace();
        }
    }

    /**
     * Errors, such as removing a view that was never added, are ignored.
     */
    public void removeFromWindow() {
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int height);

        void onFullScreen();

        void onFullScreenExit();
    }

    private void setScreenHeight(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    private void setSoftKeyboardHeight(Context context) {
        // Example: density 2.75 gives 275.5, truncated to 275.
        softKeyboardHeight = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
