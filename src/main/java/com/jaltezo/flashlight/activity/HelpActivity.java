/*
 * Shows a blinking text panel on a screen held at full brightness and kept on. A self-reposting
 * blink runnable toggles the text's visibility every currentDelay ms, and the seek bar and two
 * speed buttons change that delay. Two image buttons grow or shrink the text box one step per
 * press, repeating every 100 ms once held past 500 ms. Ad resume, pause and a bottom banner are
 * gated on a DateUtils/PrefsStore date comparison.
 */
package com.jaltezo.flashlight.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.DateUtils;
import app.clean.PrefsStore;

public class HelpActivity extends Activity implements View.OnClickListener {

    private TextView textView = null;

    /**
     * Pixels per dp, read in onCreate; every resize step is scaled by it.
     */
    private float density = 0f;
    private ImageView textCutButton, textAddButton;

    private int screenWidth, screenHeight;
    private Handler handler = new Handler();
    private SeekBar seekBar;
    /**
     * Delay bounds in ms for the blink loop; the seek bar spans their difference, so progress 0
     * gives slowDelay and full progress gives fastDelay.
     */
    private int slowDelay = 1000;
    private int fastDelay = 100;
    private int currentDelay = slowDelay;
    private View touchView;

    private int touchMode = 0; // 0 for cut , 1 for add
    /**
     * Time of the last ACTION_DOWN, compared against on ACTION_MOVE to decide when auto-repeat
     * starts.
     */
    private long touchDownTime = 0;

    /**
     * Guards against posting repeatRunnable more than once per press, since ACTION_MOVE arrives
     * many times.
     */
    private boolean repeating = false;

    /**
     * Shared by both text-size buttons; the view's tag (0 or 1, set in onCreate) selects the
     * direction, so a button without an Integer tag would fail the cast.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            touchMode = (Integer) v.getTag();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // A press gives one immediate step; repetition only begins later from
                    // ACTION_MOVE.
                    touchDownTime = System.currentTimeMillis();

                    if (touchMode == 0) {
                        shrinkText();
                    } else {
                        enlargeText();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchDownTime = 0;
                    repeating = false;
                    // Stops the repeat loop; without this it would keep resizing after release.
                    handler.removeCallbacks(repeatRunnable);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Auto-repeat starts on the first move event at least 500 ms after the press,
                    // e.g. press at t=0, move at t=520 starts it.
                    if ((System.currentTimeMillis() - touchDownTime >= 500)) {
                        if (!repeating) {
                            repeating = true;
                            handler.postDelayed(repeatRunnable, 0);
                        }
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Resizes once, then reposts itself every 100 ms until the touch listener removes it on up or
     * cancel.
     */
    private Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            if (touchMode == 0) {
                shrinkText();
            } else {
                enlargeText();
            }

            handler.postDelayed(repeatRunnable, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and forces full window brightness while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp); // 設置螢幕常亮

        density = getResources().getDisplayMetrics().density;

        setContentView(R.layout.help_layout);

        textView = (TextView) findViewById(R.id.text);

        textCutButton = (ImageView) findViewById(R.id.text_cut_btn);
        textAddButton = (ImageView) findViewById(R.id.text_add_btn);

        findViewById(R.id.add_btn).setOnClickListener(this);// 閃爍速度加快
        findViewById(R.id.cut_btn).setOnClickListener(this);// 閃爍速度減慢

        // Tags are read back by touchListener as touchMode.
        textCutButton.setTag(0);
        textAddButton.setTag(1);
        textCutButton.setOnTouchListener(touchListener);
        textAddButton.setOnTouchListener(touchListener);

        touchView = findViewById(R.id.touch_view);

        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // Starts the blink loop, which reposts itself until onDestroy removes it.
        handler.postDelayed(blinkRunnable, currentDelay);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Max 900, so currentDelay = 1000 - progress ranges from 1000 ms down to 100 ms; e.g.
        // progress 450 gives 550 ms.
        seekBar.setMax(slowDelay - fastDelay);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentDelay = slowDelay - progress;
            }
        });
    }

    /**
     * Taps that no child view consumes toggle the seek bar's selected flag; touchView is shown
     * when it ends up deselected and hidden when selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                seekBar.setSelected(!seekBar.isSelected());

                if (!seekBar.isSelected()) {
                    touchView.setVisibility(View.VISIBLE);
                } else {
                    touchView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    /**
     * Grows the box by 20 dp wide and 10 dp high only while the new width stays below the screen
     * width; e.g. density 2, width 600 px, screen 720 px gives 640 px wide.
     */
    private void enlargeText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();

        if (textView.getWidth() + 20 * density < screenWidth) {
            params.width = (int) (textView.getWidth() + 20 * density);
            params.height = (int) (textView.getHeight() + 10 * density);
        }

        textView.setLayoutParams(params);
    }

    /**
     * Shrinks by 20 dp wide and 10 dp high only while the result stays above 150 dp; at density 2
     * a 340 px box would become 300 px, which is not above 300, so it stays.
     */
    private void shrinkText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();

        if (textView.getWidth() - 20 * density > 150 * density) {
            params.width = (int) (textView.getWidth() - 20 * density);
            params.height = (int) (textView.getHeight() - 10 * density);
        }

        textView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cut_btn:
                // Moving the seek bar also fires onProgressChanged, which recomputes the same
                // delay.
                currentDelay = slowDelay;
                seekBar.setProgress(0);
                break;
            case R.id.add_btn:
                currentDelay = fastDelay;
                seekBar.setProgress(seekBar.getMax());
                break;

            case R.id.text_cut_btn:
                shrinkText();
                break;
            case R.id.text_add_btn:
                enlargeText();
                break;
        }
    }

    /**
     * Toggles the text's selected flag and shows the text when selected, hides it otherwise, then
     * reposts itself with the delay current at that moment, so speed changes apply from the next
     * tick.
     */
    Runnable blinkRunnable = new Runnable() {

        @Override
        public void run() {
            textView.setSelected(!textView.isSelected());

            if (textView.isSelected()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            handler.postDelayed(this, currentDelay);
        }
    };

    public void Back(View v) {
        HelpActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the blink loop so it stops touching the views after destroy.
        handler.removeCallbacks(blinkRunnable);
    }

    @Override
    protected void onResume() {
        // Ads are resumed only when today's value from DateUtils exceeds the stored first-install
        // value.
        if (DateUtils.getTodayDateInt() > PrefsStore.getFirstInstallTime(this)) {
            AdManager.getInstance(getApplicationContext())
                    .resume();
        }
        super.onResume();
        if (DateUtils.getTodayDateInt() > PrefsStore.getFirstInstallTime(this)) {
            // Show Banner
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int deviceHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
                    int decorHeight = getWindow().getDecorView().getHeight();// activity最外層view的高度
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = Math.abs(deviceHeight - decorHeight);
                    RelativeLayout layout = new RelativeLayout(HelpActivity.this);
                    ((ViewGroup) getWindow().getDecorView()).addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Any exception while adding the banner is swallowed, leaving the overlay
                    // empty.
                    try {
                        layout.addView(AdManager.getInstance(getApplicationContext())
                                .getBannerView(), params);
                    } catch (Exception ex) {
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Same date gate as onResume, so pause is paired with resume.
        if (DateUtils.getTodayDateInt() > PrefsStore.getFirstInstallTime(this)) {
            AdManager.getInstance(getApplicationContext())
                    .pause();
        }
        super.onPause();
    }
}
