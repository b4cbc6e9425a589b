/*
 * Runs a junk-file scan and clean screen: a CacheScanner performs the scan while four JunkItem
 * sections show their sizes, and a wave view and a counter show the running total. Scanner
 * callbacks only post messages to the handler, whose handleMessage updates the views for progress,
 * wave level and scan end. When the scan ends, an empty result goes straight to the completion
 * header; otherwise the clean button starts deletion on a background thread while the counter,
 * wave and item animations play. The counter's end triggers a background cross-fade and the
 * completion header, and two seconds later an ad view and a slide that reveals it. The back key
 * may instead open an assistive-touch dialog, limited by a stored date value, whose buttons finish
 * the activity.
 */
package com.jaltezo.flashlight.clean.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaltezo.flashlight.clean.view.WaveView;
import com.jaltezo.flashlight.clean.view.countview.CounterView;
import com.jaltezo.flashlight.service.LightDetectService;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.CacheJunkItem;
import app.clean.CacheScanner;
import app.clean.DateUtils;
import app.clean.DeviceUtils;
import app.clean.FileUtils;
import app.clean.FirebaseTracker;
import app.clean.JunkApkItem;
import app.clean.JunkItem;
import app.clean.PrefsStore;
import app.clean.ResidualJunkItem;
import app.clean.ThumbnailJunkItem;
import app.clean.WaveAnimator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick serves the screen's buttons, the tool bar, the ad
 * image and the two buttons inside the assistive dialog, dispatching by view id.
 */
public class JunkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by readWindowMetrics in onCreate, together with screenWidth and screenHeight. Being
     * static, the values are overwritten by each new instance.
     */
    public static float displayDensity;
    private LinearLayout cleanItemContainer;
    private FrameLayout junkContentLayout;
    private RelativeLayout cleanableSizeLayout;
    private RelativeLayout buttonBackground;
    private RelativeLayout cleanJunkHeader;
    private RelativeLayout toolLayout;
    private LinearLayout contentLayout;
    private LinearLayout junkFinishLayout;
    private TextView cleanSizeTypeText;
    private TextView scanDirText;
    private WaveView waveView;
    private Button cleanButton;
    private Button stopScanButton;
    private Button cleanCompleteButton;
    private ScrollView cleanItemScroll;
    private TextView junkSizeText;
    private TextView finishText;
    private CounterView sizeCounterView;
    private FrameLayout scanFinishLayout;
    private FrameLayout finishHeaderLayout;
    private FrameLayout adViewContainer;
    private ImageView adImageView;
    /**
     * Shared by the activity and by all four sections, which receive it in initScanners. Its
     * getTotalSize feeds the counter, the wave thresholds and the decision made when the scan
     * finishes.
     */
    private CacheScanner junkScanner;
    /**
     * Kept in the order added in initScanners, and that order also places their views in
     * cleanItemContainer.
     */
    private List<JunkItem> junkItems;
    private WaveAnimator waveAnimator;
    public static int screenHeight;
    /**
     * Sum of each section's selected size, taken when clean is pressed. It stays zero when the
     * scan found nothing, which switches the finish header to its alternate text.
     */
    private long cleanedBytes;
    private DecimalFormat sizeFormat;
    /**
     * Set by onIdle to hold back further progress posts until showScanProgress handles the posted
     * message and clears it.
     */
    private boolean scanStopped = false;

    /**
     * Message codes for handler. Scanner callbacks send them so that view work runs on the
     * handler's thread.
     */
    private final int msgScanning = 0;
    private final int msgScanFinish = 1;
    private final int msgChangeWaveLevel = 2;
    public static int screenWidth;
    /**
     * Total size in bytes, starting at 1 MiB, that the scan must pass before the wave rises again.
     * It is tripled after each rise, so rises happen past 1, 3, 9, 27 MiB and so on.
     */
    private long nextWaveThreshold = 1048576;
    /**
     * Created without a Looper argument while the activity is constructed, so it is tied to the
     * main thread. The scanner callbacks in startScan reach the views only through messages to
     * this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgScanning:
                    Log.e("JunkActivity" , "case MSG_SCANNING");
                    showScanProgress();
                    break;

                case msgScanFinish:
                    Log.e("JunkActivity" , "case MSG_SCAN_FINISH");
                    onScanFinished();
                    break;

                case msgChangeWaveLevel:
                    Log.e("JunkActivity" , "case MSG_CHANGE_WAVE_LEVEL");
                    changeWaveLevel(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_junk);

        Log.e("JunkActivity" , "onCreate");

        // The order matters: addScanItemViews needs both the container from bindViews and the
        // items from initScanners, and startScan needs all of these before any callback can
        // arrive.
        readWindowMetrics();
        bindViews();
        initScanners();
        initClickListeners();
        addScanItemViews();
        startScan();
        FirebaseTracker.getInstance(this).logEvent("垃圾文件清理界面", "显示");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles each progress message by showing the scanner's current path and refreshing every
     * section's size and the total. Clearing scanStopped here re-enables progress posts after an
     * onIdle callback.
     */
    private void showScanProgress() {
        Log.e("JunkActivity" , "scanProcess");
        String scanningPath = junkScanner.getCurrentPath();
        scanDirText.setText(getResources().getString(R.string.scanning_file) + scanningPath);
        updateScanData();
        scanStopped = false;
        updateScannedSize();
    }

    /**
     * Runs when the scanner reports completion. Each section's scan() is called before the sizes
     * are refreshed, and then the total decides the next state: zero skips cleaning and shows the
     * finish header at once, while anything else reveals the clean button.
     */
    private void onScanFinished() {
        Log.e("JunkActivity" , "scanFinish");
        stopScanButton.setVisibility(View.GONE);
        scanDirText.setText(R.string.junk_scan_comp);

        for (JunkItem item : junkItems) {
            item.scan();
        }
        updateScanData();

        updateScannedSize();

        long allJunkSize = junkScanner.getTotalSize();
        if (allJunkSize == 0) {
            // If AdManager has not yet recorded 0 as shown, it is recorded now; the same check
            // runs when the counter finishes after a clean.
            if (!AdManager.getInstance(getApplicationContext()).isDialogShown(0)) {
                AdManager.getInstance(getApplicationContext()).markShown(0);
            }
            startHeaderAnimation();
            cleanButton.setVisibility(View.GONE);
            cleanCompleteButton.setVisibility(View.VISIBLE);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.setBackgroundResource(R.drawable.clean_up_selector);
        }


    }

    /**
     * Fades the finish header up over 300 ms. When that ends it waits 2000 ms, attaches the ad
     * view to adViewContainer and slides the finish layout out. The texts below are set right
     * away, while the fade is still running.
     */
    private void startHeaderAnimation() {
        Log.e("JunkActivity" , "startHeaderAnima");
        finishHeaderLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(300).interpolate(new AccelerateInterpolator()).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                junkFinishLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        AdManager.getInstance(JunkActivity.this).addAdView(0, adViewContainer, params);

                        animateFinishLayoutOut();
                    }
                }, 2000);
            }
        }).playOn(finishHeaderLayout);
        toolLayout.setBackgroundColor(getResources().getColor(R.color.clean_bg));
        // cleanedBytes is still zero when this is reached from an empty scan, so the size line is
        // hidden and the alternate message is shown. After a clean, the formatted total is
        // inserted into the junk_clean_comp string.
        if (cleanedBytes == 0) {
            junkSizeText.setVisibility(View.GONE);
            finishText.setText(R.string.phone_boost_second_in);
        } else {
            junkSizeText.setVisibility(View.VISIBLE);
            String size = FileUtils.formatSize(cleanedBytes);
            String junkCleaned = String.format(getApplicationContext().getResources().getString(R.string.junk_clean_comp), size);
            junkSizeText.setText(junkCleaned);
            finishText.setText(R.string.cleaned);
        }
    }

    /**
     * Over 500 ms, fades scanFinishLayout out and moves junkFinishLayout up by scanFinishLayout's
     * bottom edge, bringing the content below into view.
     */
    private void animateFinishLayoutOut() {
        Log.e("JunkActivity" , "showNativeAd");
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(scanFinishLayout, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(junkFinishLayout, "translationY", 0.0f, -scanFinishLayout.getBottom()));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Growing the layout to the display height plus that same offset keeps it filling
                // the screen after it has moved up. For example, a 1920 px display and a 600 px
                // bottom give a height of 2520 px, which ends shifted by -600.
                ViewGroup.LayoutParams params = junkFinishLayout.getLayoutParams();
                params.height = getWindowManager().getDefaultDisplay().getHeight() + scanFinishLayout.getBottom();
                junkFinishLayout.setLayoutParams(params);
            }
        });
        animatorSet.start();
    }

    private void startClean() {
        Log.e("JunkActivity" , "onBtnCleanClicked");
        // Disabling the button first matters: a second click would add the selected sizes to
        // cleanedBytes again and start another deletion thread.
        cleanButton.setEnabled(false);
        cleanButton.setBackgroundResource(R.drawable.release_complete_bg);
        // Expanded detail lists are collapsed and their icons reset before the items slide away.
        for (JunkItem junkItem : junkItems) {
            if (junkItem.expandLayout.isExpanded()) {
                junkItem.expandLayout.collapse();
                junkItem.detailIcon.setImageResource(R.drawable.junk_details_open);
            }
        }
        // The total is taken on the main thread before deletion starts, so it reflects the
        // selection at the moment of the click.
        for (JunkItem junkItem : junkItems) {
            cleanedBytes += junkItem.getSelectedSize();
        }
        // Deletion runs off the main thread, and the animations started below do not wait for it.
        // currentThreadTimeMillis measures this thread's CPU time, so the logged figure is not
        // wall-clock time.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long beginTime = SystemClock.currentThreadTimeMillis();
                Log.w("MyFotoLog" , "开始删除文件");
                for (JunkItem item : junkItems) {
                    item.clean();
                }
                Log.w("MyFotoLog" , "删除文件耗时" + (SystemClock.currentThreadTimeMillis() - beginTime));
            }
        }.start();
        startCleanAnimation();
    }

    /**
     * Starts three animations together: the counter down to zero, the wave draining and the items
     * sliding out. The counter's finish callback drives what follows.
     */
    private void startCleanAnimation() {
        Log.e("JunkActivity" , "startCleanAnima");
        startScoreAnimation();
        declineWaveLevel();
        animateCleanItems();
    }

    private void animateCleanItems() {
        Log.e("JunkActivity" , "startCleanItemAnima");
        for (int i = cleanItemContainer.getChildCount() - 1; i >= 0; i--) {
            animateItemOut(cleanItemContainer.getChildAt(i), i);
        }
    }

    private void animateItemOut(final View item, final int position) {
        Log.e("JunkActivity" , "startItemAnima");
        ObjectAnimator itemOut = ObjectAnimator.ofFloat(item, "translationX", 0, -item.getWidth());
        itemOut.setDuration(500);
        // The delay grows toward the top. With four children, index 3 waits 250 ms and index 0
        // waits 1000 ms, so the bottom item leaves first, and each item slides left by its own
        // width over 500 ms.
        itemOut.setStartDelay((cleanItemContainer.getChildCount() - position) * 250);
        itemOut.start();
    }

    /**
     * Drains the wave from whatever level it has reached down to 0 over 1250 ms, then hides the
     * wave.
     */
    private void declineWaveLevel() {
        Log.e("JunkActivity" , "declineWaveLevel");
        float startLevel = waveAnimator.getWaterLevel();
        waveAnimator.setStartLevel(startLevel);
        waveAnimator.setWaterLevel(0.0f);
        waveAnimator.setDuration(1250);
        waveAnimator.setFinishListener(new WaveAnimator.FinishListener() {
            @Override
            public void onFinish() {
                waveView.setShowWave(false);
            }
        });
        waveAnimator.start();
    }

    private void startScoreAnimation() {
        Log.e("JunkActivity" , "startScoreAnima");
        long allSize = junkScanner.getTotalSize();
        sizeCounterView.setAutoStart(false);
        sizeCounterView.setOnTextFinishChange(new CounterView.TextFinishListener() {
            @Override
            public void onTextFinish() {
                ColorDrawable newBackground = new ColorDrawable(getResources().getColor(R.color.junk_clean_bg));
                changeBackground(cleanJunkHeader, newBackground);
                if (!AdManager.getInstance(getApplicationContext()).isDialogShown(0)) {
                    AdManager.getInstance(getApplicationContext()).markShown(0);
                }
                startHeaderAnimation();
            }
        });
        // The counter starts at the total converted to display units and counts down to 0 at 50 ms
        // intervals. The step is one 27th of the start value, rounded to two decimals: 54.0 gives
        // -2.00, which is 27 steps to reach 0, and 10.0 gives 10/27 ≈ 0.370, which rounds to
        // -0.37.
        float startValue = FileUtils.toDisplaySize(allSize);
        sizeCounterView.setStartValue(startValue);
        sizeCounterView.setEndValue(0);
        BigDecimal increment = new BigDecimal(startValue / 27.0f).setScale(2, BigDecimal.ROUND_HALF_UP);
        sizeCounterView.setIncrement(-increment.floatValue());
        sizeCounterView.setTimeInterval(50);
        sizeCounterView.start();
    }

    /**
     * Cross-fades from the view's current background to the new one over 500 ms. A view with no
     * background is left unchanged, because the TransitionDrawable needs both layers.
     */
    private void changeBackground(View backgroundHolder, Drawable newBackground) {
        Log.e("JunkActivity" , "changeBackground");
        Drawable currentBackground = backgroundHolder.getBackground();
        if (currentBackground != null) {
            TransitionDrawable backgroundTransition = new TransitionDrawable(new Drawable[]{
                    currentBackground, newBackground});
            backgroundHolder.setBackgroundDrawable(backgroundTransition);
            int transitionDuration = 500;
            backgroundTransition.startTransition(transitionDuration);
        }
    }

    /**
     * arg1 carries a percentage, so 30 becomes level 0.3. The animation starts from the current
     * level and takes 1000 ms.
     */
    private void changeWaveLevel(Message msg) {
        Log.e("JunkActivity" , "changWaveLevel");
        float startLevel = waveAnimator.getWaterLevel();
        waveAnimator.setStartLevel(startLevel);
        waveAnimator.setWaterLevel(msg.arg1 * 0.01f);
        waveAnimator.setDuration(1000);
        waveAnimator.start();
    }

    /**
     * Called both for each progress message and at scan end, so the section sizes follow the scan
     * as it runs.
     */
    private void updateScanData() {
        Log.e("JunkActivity" , "updateScanData");
        for (int i = 0; i < junkItems.size(); i++) {
            junkItems.get(i).refreshSize();
        }
    }

    /**
     * Splits the formatted total into a unit and a number for the two views. For a string such as
     * "12.50MB", the label gets "MB" and the counter gets "12.50". Any non-letter character, such
     * as a space, stays in the counter text.
     */
    private void updateScannedSize() {
        Log.e("JunkActivity" , "updateScannedSize");
        String allSizeStr = FileUtils.formatSize(junkScanner.getTotalSize());
        StringBuilder typeBuilder = new StringBuilder();

        // the unit letters go to the type label, the digits to the counter
        for (char c : allSizeStr.toCharArray()) {
            if ('a' <= c && c <= 'z' ||
                    'A' <= c && c <= 'Z') {
                typeBuilder.append(c);
            }
        }

        String type = typeBuilder != null ? typeBuilder.toString() : "";
        cleanSizeTypeText.setText(type);
        String size = allSizeStr.replaceAll("[a-zA-Z]", "");
        sizeCounterView.setText(size);
    }

    /**
     * waveAnimator is created before the listener is set, because onUpdate reads it.
     */
    private void startScan() {
        Log.e("JunkActivity" , "startScan");
        cleanItemScroll.setVisibility(View.VISIBLE);
        waveAnimator = new WaveAnimator(waveView);
        junkScanner.setListener(new CacheScanner.ScanListener() {
            @Override
            public void onUpdate() {
                if (!scanStopped) {
                    // The idle flag gates wave changes. A level message is queued only when the
                    // animator is idle and the total has passed nextWaveThreshold, and the flag is
                    // then left false; otherwise it is set back to idle. At most one threshold
                    // step is taken per update, even if the total jumps past several thresholds.
                    if (waveAnimator.idle) {
                        waveAnimator.setIdle(false);
                        long allSize = junkScanner.getTotalSize();
                        Message changeWaveLevelMessage = Message.obtain(handler, msgChangeWaveLevel);
                        if (allSize > nextWaveThreshold) {
                            // The threshold in MiB picks the level: 1 gives multiple 1 (arg1 10),
                            // 3 gives 1, 9 gives 2 and 27 gives 3. The cap at 7 keeps arg1 at or
                            // below 70.
                            int multiple = computeMultiple(nextWaveThreshold / 1024 / 1024);
                            changeWaveLevelMessage.arg1 = (multiple > 7 ? 7 : multiple) * 10;
                            nextWaveThreshold *= 3;
                            changeWaveLevelMessage.sendToTarget();
                        } else {
                            waveAnimator.setIdle(true);
                        }
                    }
                    Message.obtain(handler, msgScanning).sendToTarget();
                }
            }

            @Override
            public void onIdle() {
                if (!scanStopped) {
                    scanStopped = true;
                    Message.obtain(handler, msgScanning).sendToTarget();
                }
            }

            @Override
            public void onFinished() {
                // Queued progress and wave messages are dropped first, so none of them run after
                // the finish handling.
                handler.removeCallbacksAndMessages(null);
                Message.obtain(handler, msgScanFinish).sendToTarget();
            }
        });
        junkScanner.startScan();
    }

    private void addScanItemViews() {
        Log.e("JunkActivity" , "initScanData");
        for (int i = 0; i < junkItems.size(); i++) {
            cleanItemContainer.addView(junkItems.get(i).itemView);
        }
    }

    private void initClickListeners() {
        Log.e("JunkActivity" , "initListener");
        cleanButton.setOnClickListener(this);
        cleanCompleteButton.setOnClickListener(this);
        stopScanButton.setOnClickListener(this);
        toolLayout.setOnClickListener(this);
        adImageView.setOnClickListener(this);
    }

    /**
     * All four sections receive the same scanner, so their sizes and the total come from one scan.
     */
    private void initScanners() {
        Log.e("JunkActivity" , "initData");
        junkScanner = new CacheScanner(this); // 垃圾文件扫描器
        junkItems = new ArrayList<>();
        junkItems.add(new CacheJunkItem(getBaseContext(), junkScanner)); // 缓存部分
        junkItems.add(new ThumbnailJunkItem(getBaseContext(), junkScanner)); // 缩略图部分
        junkItems.add(new ResidualJunkItem(getBaseContext(), junkScanner)); // 残余文件
        junkItems.add(new JunkApkItem(getBaseContext(), junkScanner)); // 安装包部分
        sizeFormat = new DecimalFormat();
        sizeFormat.applyPattern("0.00");
    }

    private void bindViews() {
        Log.e("JunkActivity" , "bindView");
        toolLayout = (RelativeLayout) findViewById(R.id.rl_tool);
        cleanJunkHeader = (RelativeLayout) findViewById(R.id.rlyt_clean_junk_header);
        waveView = (WaveView) findViewById(R.id.wv);
        cleanableSizeLayout = (RelativeLayout) findViewById(R.id.flyt_cleanable_size);
        sizeCounterView = (CounterView) findViewById(R.id.tv_clean_size);
        cleanSizeTypeText = (TextView) findViewById(R.id.tv_clean_size_type);
        scanDirText = (TextView) findViewById(R.id.tv_scan_dir);
        junkContentLayout = (FrameLayout) findViewById(R.id.fl_junk_content_part);
        cleanItemScroll = (ScrollView) findViewById(R.id.sv_clean_item);
        cleanItemContainer = (LinearLayout) findViewById(R.id.llyt_clean_item);
        buttonBackground = (RelativeLayout) findViewById(R.id.rlBtnBg);
        cleanButton = (Button) findViewById(R.id.btn_junk_clean);
        cleanCompleteButton = (Button) findViewById(R.id.btn_junk_clean_comp);
        stopScanButton = (Button) findViewById(R.id.btn_junk_scan_stop);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        junkFinishLayout = (LinearLayout) findViewById(R.id.ll_junk_finish);;
        junkSizeText = (TextView) findViewById(R.id.tv_junk_size);
        finishText = (TextView) findViewById(R.id.tv_junk_finish);
        scanFinishLayout = (FrameLayout) findViewById(R.id.scan_finish_layout);
        finishHeaderLayout = (FrameLayout) findViewById(R.id.fl_junk_finish);
        adViewContainer = (FrameLayout) findViewById(R.id.ad_view);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
    }

    /**
     * Reads the default display's pixel size and density into the static fields.
     */
    private void readWindowMetrics() {
        Log.e("JunkActivity" , "getWindowWidthHeight");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        displayDensity = metrics.density;
    }

    /**
     * Counts how many times size can be divided by 3 while the quotient stays above 1, then adds
     * one. So 1 gives 1, 9 gives 2 (9→3), 27 gives 3 (27→9→3) and 81 gives 4, and zero or negative
     * input gives 1.
     */
    private int computeMultiple(long size) {
        Log.e("JunkActivity" , "getMultiple");
        int multiple = 0;
        while (size / 3 > 1) {
            multiple++;
            size /= 3;
        }
        return ++multiple;
    }

    private void stopScan() {
        Log.e("JunkActivity" , "onBtnStopClicked");
        // The scan thread ends at its next check and reports onFinished, which shows the partial
        // results collected so far.
        junkScanner.stop();
    }

    /**
     * iv_close and bt_turn_on belong to the dialog built in showAssistiveDialog. Both dismiss it
     * and finish the activity, and bt_turn_on first enables assistive touch and notifies the
     * service.
     */
    @Override
    public void onClick(View v) {
        Log.e("JunkActivity" , "onClick");
        switch (v.getId()){
            case R.id.iv_close:
                FirebaseTracker.getInstance(this).logEventWithParam("垃圾文件清理界面", "小浮点框", "关闭");
                assistiveDialog.dismiss();
                finish();
                break;
            case R.id.rl_tool:
                FirebaseTracker.getInstance(JunkActivity.this).logEvent("垃圾文件清理界面", "返回");
                onBackPressed();
                break;
            case R.id.iv_ad:
                // The package name is AdManager's value for recommend_package, with a built-in
                // default. An installed app is opened directly.
                String packageName = AdManager.getInstance(this).getString("recommend_package", "com.nick.translate");
                if (DeviceUtils.isPackageInstalled(this, packageName)) {
                    DeviceUtils.openApp(this, packageName);
                } else {
                    // The market link is tried first, and the store page is used only if that
                    // fails.
                    if (!DeviceUtils.tryOpenMarket(this, packageName, "flashlight35")) {
                        DeviceUtils.openStore(this, packageName, "flashlight35");
                    }
                }
                break;
            case R.id.btn_junk_clean:
                startClean();
                FirebaseTracker.getInstance(JunkActivity.this).logEvent("垃圾文件清理界面", "清理");
                break;
            case R.id.btn_junk_clean_comp:
                onBackPressed();
                FirebaseTracker.getInstance(JunkActivity.this).logEvent("垃圾文件清理界面", "返回");
                break;
            case R.id.btn_junk_scan_stop:
                stopScan();
                FirebaseTracker.getInstance(JunkActivity.this).logEvent("垃圾文件清理界面", "停止扫描");
                break;
            case R.id.bt_turn_on:
                PrefsStore.setAssistiveTouchEnabled(this, true);
                LightDetectService.NotificationToolbarManager.sendAssistiveTouchChange(this);
                FirebaseTracker.getInstance(this).logEventWithParam("垃圾文件清理界面", "小浮点框", "开启");
                assistiveDialog.dismiss();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the scanner keeps the scan from continuing after the screen is gone. The
        // pending transition sets the exit animation.
        junkScanner.stop();
        this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog appears only when assistive touch is off and today's date value is
            // greater than the stored one. showAssistiveDialog stores today's value, so a later
            // back press with the same value goes to the default handling.
            if (!PrefsStore.isAssistiveTouchEnabled(this))  {
                if ((DateUtils.getTodayDateInt() - PrefsStore.getLastCleanAssistiveDialogTime(this)) > 0) {
                    FirebaseTracker.getInstance(this).logEventWithParam("内存清理界面", "back", "提示小浮点框");
                    // Consuming the back key keeps the activity open while the dialog shows. Its
                    // buttons then dismiss it and call finish.
                    result = true;
                    showAssistiveDialog();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Created anew each time the dialog is shown, and dismissed by its own buttons through
     * onClick.
     */
    private Dialog assistiveDialog;

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only its two buttons close
     * it. Its window is sized to the full display width and height.
     */
    private void showAssistiveDialog() {
        Log.e("JunkActivity" , "showAssitiveDialog");
        PrefsStore.setLastCleanAssistiveDialogTime(this, DateUtils.getTodayDateInt());
        assistiveDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.assistive_dialog_layout, null);
        dialogLayout.findViewById(R.id.bt_turn_on).setOnClickListener(this);
        dialogLayout.findViewById(R.id.iv_close).setOnClickListener(this);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        assistiveDialog.setContentView(dialogLayout);
        assistiveDialog.setCancelable(false);
        assistiveDialog.setCanceledOnTouchOutside(false);
        assistiveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scaleAnimation.cancel();
            }
        });
        Window dialogWindow = assistiveDialog.getWindow();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setLayout(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        assistiveDialog.show();
    }

}
