/*
 * Shows a cleaning hub screen where a sector gauge and an icon report combined storage use, two
 * buttons play a rubber-band effect and then open the junk or boost screen, and an image opens a
 * recommended app or its store page. onCreate looks up the views first, because refreshStorageInfo
 * and bindClickListeners both dereference them. refreshStorageInfo also shows a spinner. It then
 * either hides the spinner after two seconds or hands off to delayHandler, which polls AdManager
 * and shows a full-screen ad when one is ready or when five seconds have passed. onDestroy clears
 * the handler's queue.
 */
package com.jaltezo.flashlight.clean.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaltezo.flashlight.clean.SDCardUtil;
import com.jaltezo.flashlight.clean.view.SectorProgressView;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.DateUtils;
import app.clean.DeviceUtils;
import app.clean.FirebaseTracker;
import app.clean.MemoryUtils;
import app.clean.PrefsStore;

import java.util.List;

public class CleanActivity extends AppCompatActivity implements View.OnClickListener {
    private SectorProgressView junkProgress;
    private ImageView junkButton;
    private ImageView boostButton;
    private ImageView storageIcon;
    private TextView storageUsedText;
    /**
     * Filled once from MemoryUtils in refreshStorageInfo, and 0 until then.
     */
    private long availableMemory = 0;
    private long totalMemory = 0;
    private Toolbar toolbar;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private Animation loadingAnimation;
    private FrameLayout adContainer;
    private ImageView adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the system to dismiss a non-secure keyguard while this window is shown, so the
        // screen can come up over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_clean);
        // Must run before refreshStorageInfo and bindClickListeners, which use the fields it
        // assigns.
        findViews();
        refreshStorageInfo();
        bindClickListeners();
        // Sets AdManager flag 1 only when it is not already set, so later creations skip the call.
        if (!AdManager.getInstance(getApplicationContext()).isFlagSet(1)) {
            AdManager.getInstance(getApplicationContext()).setFlag(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner in slot 1 is requested again after returning from
        // another screen. Its width fills the container, its height wraps the ad, and it is
        // centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        AdManager.getInstance(this).showAdInContainer(1, adContainer, lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A queued ad poll or spinner hide must not run, or show an ad, after the screen is gone.
        delayHandler.removeCallbacksAndMessages(null);
    }

    private void bindClickListeners() {
        junkButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }


    /**
     * Sets up the toolbar with an up arrow and reads the memory totals. It sums every storage
     * volume from SDCardUtil into the gauge, the icon level and the text, then starts the spinner
     * and picks the ad path.
     */
    private void refreshStorageInfo() {
        toolbar.setTitle(R.string.clean);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        availableMemory = MemoryUtils.getAvailableMemory(this);
        totalMemory = MemoryUtils.getTotalMemory(this);
        List<SDCardUtil.SDCardStat> sdCardStats = SDCardUtil.getSDCardStats(this);
        // Starting at 1 keeps the divisions below from dividing by zero when no volume is listed,
        // at the cost of one extra byte in the total.
        long totalSpace = 1;
        long freeSpace = 0;
        for (SDCardUtil.SDCardStat stat : sdCardStats) {
            totalSpace += stat.totalSize;
            freeSpace += stat.freeSize;
        }
        // Gives the used share as a truncated whole percent. With volumes totalling 1000 bytes and
        // 250 free, totalSpace is 1001, so 751 * 100 / 1001.0 gives 75.
        junkProgress.setPercent((int) ((totalSpace - freeSpace) * 100 / (totalSpace * 1.0)));
        // Drawable levels run from 0 to 10000. The same numbers give 10000 * 250 / 1001.0,
        // truncated to 2497, so the icon shows the free share, not the used one.
        storageIcon.getDrawable().setLevel((int) (10000 * freeSpace / (totalSpace * 1.0)));
        // Shows free space over total, both formatted as human-readable sizes.
        storageUsedText.setText(Formatter.formatFileSize(this, freeSpace) + "/" + Formatter.formatFileSize(this, totalSpace));

        // The screen waits for a full-screen ad only when today's date value is greater than the
        // stored first-install value. Otherwise the spinner just runs for two seconds.
        if (DateUtils.getTodayDateInt() > PrefsStore.getFirstInstallTime(getApplicationContext())) {
            if (!AdManager.getInstance(getApplicationContext()).isAdLoaded()) {
                AdManager.getInstance(getApplicationContext()).loadAd();
            }
            // The first poll comes after one second, and handleMessage records the start time
            // then, so the five-second limit ends about six seconds after this call.
            delayHandler.sendEmptyMessageDelayed(1000, 1000);
        } else {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    stopLoadingAnimation();
                }
            }, 2000);
        }
        // The spinner is shown after the delayed work is queued, which works because both
        // callbacks run at least a second later on the same thread.
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }


    private void findViews() {
        junkProgress = (SectorProgressView) findViewById(R.id.spv_junk_progress);
        junkButton = (ImageView) findViewById(R.id.iv_junk_in);
        boostButton = (ImageView) findViewById(R.id.iv_boost_in);
        storageIcon = (ImageView) findViewById(R.id.iv_storage);
        storageUsedText = (TextView) findViewById(R.id.tv_storage_used);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        adContainer = (FrameLayout) findViewById(R.id.ad_view);
        adImage = (ImageView) findViewById(R.id.iv_ad);
    }

    /**
     * Reuses one RotateAnimation, so a second call cancels and restarts it instead of creating
     * another.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        } else {
            // The pivot is half the loading_height dimension in pixels on both axes, which is the
            // icon's centre when it is loading_height on each side.
            loadingAnimation = new RotateAnimation(0, 360, getResources().getDimension(R.dimen.loading_height) / 2, getResources().getDimension(R.dimen.loading_height) / 2);
        }
        // Makes one full turn every 400 ms at constant speed, repeating until stopLoadingAnimation
        // cancels it.
        loadingAnimation.setDuration(400);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(loadingAnimation);
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {
        // The field is null before the first start, so stopping then does nothing.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and any other item returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }

    /**
     * A value of -1 means polling has not begun. It is set on the first poll message and not reset
     * afterwards.
     */
    private long waitStartTime = -1;
    // Polls every 200 ms for the full-screen ad; gives up waiting after 5 seconds.
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only message code 1000 is acted on, and any other message is ignored.
                if (msg.what == 1000) {
                    if (waitStartTime == -1) {
                        waitStartTime = System.currentTimeMillis();
                    }
                    // On timeout, hides the spinner, logs whether the ad was ready, and shows the
                    // ad only if it loaded. No further poll is queued, so polling ends here.
                    if (System.currentTimeMillis() - waitStartTime >= 5000) {
                        loadingLayout.setVisibility(View.GONE);
                        stopLoadingAnimation();
                        if (!AdManager.getInstance(getApplicationContext()).isAdLoaded()) {
                            FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告没准备好", "清理full");
                        } else {
                            FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告准备好", "清理full");
                        }
                        if (AdManager.getInstance(getApplicationContext()).isAdLoaded()) {
                            AdManager.getInstance(getApplicationContext()).showAd();
                            FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "show", "清理full");
                        }
                    } else {
                        // If the ad is ready before the limit, hides the spinner and shows the ad
                        // at once, which also ends polling.
                        if (AdManager.getInstance(getApplicationContext()).isAdLoaded()) {
                            FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告",
                                    "广告准备好", "清理full");
                            loadingLayout.setVisibility(View.GONE);
                            stopLoadingAnimation();
                            AdManager.getInstance(getApplicationContext()).showAd();
                        } else {
                            // If the ad is not ready yet, checks again in 200 ms.
                            delayHandler.sendEmptyMessageDelayed(1000, 200);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Holds the rubber-band effect now playing, so a new tap can stop it before starting another.
     */
    private YoYo.YoYoString currentAnimator;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_junk_in:
            case R.id.iv_boost_in:
                showAnimator(view);
                break;
            case R.id.iv_ad:
                // Reads the package name from the ad config, falling back to a fixed default.
                String packageName = AdManager.getInstance(this).getConfig("recommend_package", "com.example.translate");
                // Opens the app if it is installed. Otherwise it tries the market first and falls
                // back to openStore when tryOpenMarket returns false.
                if (DeviceUtils.isPackageInstalled(this, packageName)) {
                    DeviceUtils.openApp(this, packageName);
                } else {
                    if (!DeviceUtils.tryOpenMarket(this, packageName, "flashlight35")) {
                        DeviceUtils.openStore(this, packageName, "flashlight35");
                    }
                }
                break;
        }
    }

    /**
     * Plays a 500 ms accelerating rubber-band effect on the tapped view, and only when the effect
     * ends does it open that view's screen.
     */
    public void showAnimator(final View view) {
        if (currentAnimator != null) {
            // Stops any earlier effect, so at most one is tracked at a time.
            currentAnimator.stop(true);
        }
        currentAnimator = YoYo.with(Techniques.RubberBand).duration(500).withListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A cancelled animation (stopped by a second tap) also ends: only the last one opens.
                if (cancelled) return;
                // The view's id chooses the target screen, and any other id opens nothing.
                switch (view.getId()) {
                    case R.id.iv_junk_in:
                        startJunkActivity();
                        break;
                    case R.id.iv_boost_in:
                        startBoostActivity();
                        break;
                }
            }
        }).interpolate(new AccelerateInterpolator()).playOn(view);
    }

    public void startJunkActivity() {
        // Starts the junk screen on top of this one, which stays on the back stack.
        startActivity(new Intent(CleanActivity.this, JunkActivity.class));
    }

    public void startBoostActivity() {
        // Starts the boost screen the same way, leaving this screen beneath it.
        startActivity(new Intent(CleanActivity.this, BoostActivity.class));
    }


}
