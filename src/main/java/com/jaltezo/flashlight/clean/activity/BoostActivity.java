/*
 * Shows how much of the device's memory is in use, lists running processes sorted by memory size,
 * and lets the user kill the checked ones. onCreate binds the views, wires the listeners and
 * starts loadMemoryInfo, which fills the process list on a background thread and then builds the
 * list adapter on the UI thread. Clean-up animates the percentage to zero, plays an exit animation
 * on the rows and kills the checked processes. When the number animation ends, or after 500 ms if
 * no processes were found, showBoostFinish fades in the result panel and later loads an ad. A back
 * key press can first show a once-per-day dialog whose buttons finish the activity.
 */
package com.jaltezo.flashlight.clean.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaltezo.flashlight.clean.entity.ProcessInfo;
import com.jaltezo.flashlight.clean.view.RiseNumberTextView;
import com.jaltezo.flashlight.clean.view.WaveView;
import com.jaltezo.flashlight.service.LightDetectService;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.DateUtils;
import app.clean.DeviceUtils;
import app.clean.FileUtils;
import app.clean.FirebaseTracker;
import app.clean.MemoryUtils;
import app.clean.PrefsStore;
import app.clean.ProcessUtils;
import app.clean.WaveAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen that drives the memory boost flow; it is its own click handler for the back, clean-up, ad
 * image and dialog buttons, and it dispatches on view id.
 */
public class BoostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sum of the memory sizes of the processes killed by the last killSelectedProcesses call; it
     * is static, so it is readable without an instance of this screen.
     */
    public static long killedMemory;
    /**
     * Processes killed by the last killSelectedProcesses call, replaced by a new list on each
     * call.
     */
    public static List<ProcessInfo> killedProcesses;
    /**
     * Picks which ProcessUtils call loadMemoryInfo uses to collect processes: the app-process call
     * on API 21 and later, the running-process call before that.
     */
    private static boolean isLollipop;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLollipop = true;
        } else {
            isLollipop = false;
        }
    }

    private RelativeLayout toolLayout;
    private ImageView backButton;
    private RelativeLayout boostHeadLayout;
    private WaveView waveView;
    private RiseNumberTextView memoryText;
    private TextView memoryMessageText;
    private TextView cleanUpButton;
    private ListView processListView;
    private RelativeLayout processLoadingLayout;
    private RelativeLayout cleanLayout;
    private FrameLayout boostFinishContainer;
    private LinearLayout boostFinishLayout;
    private FrameLayout scanFinishLayout;
    private TextView boostSizeText;
    private TextView boostFinishText;
    private ImageView adImage;
    private FrameLayout adContainer;
    /**
     * Used memory as a whole percentage of total memory, computed once in loadMemoryInfo.
     */
    private int memoryPercent;
    private WaveAnimator waveHelper;
    private long availableMemory;
    private long totalMemory;
    private long usedMemory;
    /**
     * Written by the loader thread and only read on the UI thread after runOnUiThread hands
     * control back, so the adapter never sees it half-assigned.
     */
    private List<ProcessInfo> processes;
    private ProcessAdapter processAdapter;
    /**
     * Bytes that the checked processes would free, as recomputed by updateCleanButton;
     * showBoostFinish uses it to choose between the success text and the alternate text.
     */
    private long releasedSize;
    private boolean boosted = false;

    /**
     * The order matters: findViews must run first because setupListeners and loadMemoryInfo
     * dereference the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        findViews();
        setupListeners();
        loadMemoryInfo();

        FirebaseTracker.getInstance(this).logEvent("内存清理界面", "显示");

    }

    /**
     * Shows the memory figures at once, then loads and sorts processes off the UI thread, because
     * collecting process info can be slow; the clean-up button stays disabled until the list is
     * ready.
     */
    private void loadMemoryInfo() {
        availableMemory = MemoryUtils.getAvailableMemory(this);
        totalMemory = MemoryUtils.getTotalMemory(this);
        usedMemory = totalMemory - availableMemory;
        // The multiplication runs in long before the division, so precision is kept. For example,
        // total 4,000,000,000 and available 1,000,000,000 give used 3,000,000,000 and a percent of
        // 75.
        memoryPercent = (int) (usedMemory * 100 / totalMemory);

        startRiseNumber(memoryText, memoryPercent, 3500);

        cleanUpButton.setEnabled(false);
        memoryMessageText.setText(Formatter.formatFileSize(this, usedMemory) + "/"
                + Formatter.formatFileSize(this, totalMemory));
        new Thread() {
            @Override
            public void run() {
                // Load process info
                if (BoostActivity.isLollipop) {
                    processes = ProcessUtils.getAndroidAppProcesses(BoostActivity.this);
                } else {
                    processes = ProcessUtils.getRunningProcesses(BoostActivity.this);
                }
                // sort
                Collections.sort(processes, new Comparator() {
                    public int compareByMemory(ProcessInfo lhs, ProcessInfo rhs) {
                        int flag = 0;
                        if (lhs.getMemorySize() - rhs.getMemorySize() > 0) {
                            flag = -1;
                        } else if (lhs.getMemorySize() - rhs.getMemorySize() < 0) {
                            flag = 1;
                        }
                        return flag;
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByMemory((ProcessInfo) lhs, (ProcessInfo) rhs);
                    }
                });
                // Views may only be touched on the UI thread, so the adapter, the button state and
                // the wave are all set up here after loading finishes.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Update clean button text
                        updateCleanButton();
                        // Starts the wave from its current level and moves it to the used
                        // percentage; a value of 75 or more also turns the header orange.
                        updateMemoryWave(memoryPercent, 1500);

                        // Hide process loading indicator
                        processLoadingLayout.setVisibility(View.GONE);
                        processListView.setEnabled(true);
                        cleanUpButton.setEnabled(true);

                        // Start process item entering animation
                        processAdapter = new ProcessAdapter();
                        processListView.setAdapter(processAdapter);

                        // With nothing to clean, the finish panel appears after a 500 ms delay
                        // instead of waiting for a clean-up tap, and ad slot 0 is marked as shown
                        // on the way, just as the number-animation end path does.
                        if (processes != null && processes.size() == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cleanLayout.setVisibility(View.GONE);
                                    if (!AdManager.getInstance(getApplicationContext()).hasAdBeenShown(0)) {
                                        AdManager.getInstance(getApplicationContext()).markAdShown(0);
                                    }
                                    showBoostFinish();
                                }
                            }, 500);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Restarts the wave animation from the level it has already reached, so a second call
     * continues smoothly rather than jumping. The target is percent × 0.01: for example, 82 gives
     * level 0.82 and an orange header, and cleanUp's 0 gives level 0 and the primary colour.
     */
    private void updateMemoryWave(float percent, int duration) {
        if (waveHelper != null) {
            float startLevel = waveHelper.getWaterLevel();
            waveHelper.stop();
            waveHelper.setStartLevel(startLevel);
            waveHelper.setWaterLevel(percent * 0.01f);
            waveHelper.setDuration(duration);
            waveHelper.start();
            Drawable headDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
            Drawable newDrawable = null;
            if (percent >= 75) {
                newDrawable = new ColorDrawable(getResources().getColor(R.color.orange));
            } else {
                newDrawable = headDrawable;
            }
            transitionBackground(boostHeadLayout, newDrawable, duration);
        }
    }

    /**
     * Animates the view's number up to the given value over the duration; the end listener is left
     * unchanged, unlike startRiseNumberWithEnd.
     */
    public void startRiseNumber(RiseNumberTextView view, int number, long duration) {
        view.setNumber(number);
        view.setDuration(duration);
        view.start();
    }

    /**
     * Wires the click handlers and the list's enter animation before the adapter is set, so the
     * first layout of the rows plays that animation.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
        // Disable clean up button
        cleanUpButton.setEnabled(false);

        // Set list view enter animation
        processListView.setLayoutAnimation(createEnterAnimation());

        // Set clean up button click listener
        cleanUpButton.setOnClickListener(this);

        // Two translucent white tones for the wave layers, so the header colour behind them shows
        // through.
        waveView.setColors(Color.parseColor("#1affffff"), Color.parseColor("#0fffffff"));
        waveHelper = new WaveAnimator(waveView);
        cleanLayout.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        toolLayout = (RelativeLayout) findViewById(R.id.rl_tool);
        backButton = (ImageView) findViewById(R.id.iv_back);
        boostHeadLayout = (RelativeLayout) findViewById(R.id.rl_boost_head);
        waveView = (WaveView) findViewById(R.id.wv);
        memoryText = (RiseNumberTextView) findViewById(R.id.tv_memory);
        memoryMessageText = (TextView) findViewById(R.id.tv_memory_message);
        processListView = (ListView) findViewById(R.id.lv_process);
        processLoadingLayout = (RelativeLayout) findViewById(R.id.rl_process_loading);
        cleanUpButton = (TextView) findViewById(R.id.tv_clean_up);
        waveHelper = new WaveAnimator(waveView);
        cleanLayout = (RelativeLayout) findViewById(R.id.rl_clean);
        boostSizeText = (TextView) findViewById(R.id.tv_boost_size);
        boostFinishText = (TextView) findViewById(R.id.tv_boost_finish);
        scanFinishLayout = (FrameLayout) findViewById(R.id.scan_finish_layout);
        boostFinishLayout = (LinearLayout) findViewById(R.id.ll_boost_finish);
        boostFinishContainer = (FrameLayout) findViewById(R.id.fl_boost_finish);
        adContainer = (FrameLayout) findViewById(R.id.ad_view);
        adImage = (ImageView) findViewById(R.id.iv_ad);
    }

    /**
     * Cross-fades from the view's current background to the new one over the duration. If the view
     * has no background, nothing changes. Repeated calls nest the previous TransitionDrawable as
     * the old layer.
     */
    private void transitionBackground(View targetView, Drawable newDrawable, int duration) {
        Drawable oldDrawable = targetView.getBackground();
        if (oldDrawable != null) {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]
                    {oldDrawable, newDrawable});
            targetView.setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(duration);
        }
    }

    /**
     * Each row fades in over 300 ms while sliding in from one row-width to the right over 500 ms.
     * The delay of 0.5 is a fraction of the set's duration, which is its longest child (500 ms),
     * so rows start 250 ms apart.
     */
    private LayoutAnimationController createEnterAnimation() {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(300);
        set.addAnimation(aa);

        TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, +1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(500);
        set.addAnimation(ta);
        return new LayoutAnimationController(set, 0.5f);
    }

    /**
     * Rows fade out over 700 ms while sliding seven widths to the left over 2000 ms. With the 0.17
     * delay on a 2000 ms set, rows start about 340 ms apart, and the reverse order makes the last
     * row leave first.
     */
    private LayoutAnimationController createExitAnimation() {
        AnimationSet set = new AnimationSet(true);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(700);
        set.addAnimation(aa);

        TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -7.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(2000);
        set.addAnimation(ta);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        LayoutAnimationController lac = new LayoutAnimationController(set, 0.17f);
        lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return lac;
    }

    /**
     * The iv_close and bt_turn_on ids belong to the dialog layout, so those cases can only run
     * after showAssistiveDialog has assigned the dialog field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                FirebaseTracker.getInstance(this).logEventWithParam("垃圾文件清理界面", "小浮点框",
                        "关闭");
                dialog.dismiss();
                finish();
                break;
            case R.id.iv_back:
                // Calling onBackPressed directly skips onKeyDown, so the toolbar back button never
                // shows the assistive dialog.
                onBackPressed();
                FirebaseTracker.getInstance(this).logEvent("内存清理界面", "返回");
                break;
            case R.id.tv_clean_up:
                onCleanUp();
                FirebaseTracker.getInstance(this).logEvent("内存清理界面", "清理");
                break;
            case R.id.iv_ad:
                // Opens the recommended package if it is installed; otherwise it tries the market
                // first and falls back to openStore only when tryOpenMarket returns false.
                String packageName = AdManager.getInstance(this).getString("recommend_package", "com.nick.translate");
                if (DeviceUtils.isPackageInstalled(this, packageName)) {
                    DeviceUtils.openApp(this, packageName);
                } else {
                    if (!DeviceUtils.tryOpenMarket(this, packageName, "flashlight35")) {
                        DeviceUtils.openStore(this, packageName, "flashlight35");
                    }
                }
                break;
            case R.id.bt_turn_on:
                // Stores the enabled flag before broadcasting the change, so anything that reacts
                // to the broadcast reads the new value.
                PrefsStore.setAssistiveTouchEnabled(this, true);
                LightDetectService.NotificationToolbarManager.sendAssistiveTouchChange(this);
                FirebaseTracker.getInstance(this).logEventWithParam("垃圾文件清理界面", "小浮点框",
                        "开启");
                dialog.dismiss();
                finish();
                break;
        }
    }

    public void onCleanUp() {
        cleanUp();
    }

    /**
     * Locks the list and the button so the selection can't change during the animation, stores the
     * clean time, and runs the number and wave down to zero; the number's end callback later shows
     * the finish panel.
     */
    public void cleanUp() {
        processListView.setEnabled(false);
        cleanUpButton.setEnabled(false);
        PrefsStore.setLastCleanMemoryTime(this, System.currentTimeMillis());
        startRiseNumberWithEnd(memoryText, 0, 1500);
        updateMemoryWave(0, 1500);

        // Start process animation to exit
        processListView.setLayoutAnimation(createExitAnimation());
        if (processAdapter != null) {
            processAdapter.notifyDataSetInvalidated();
        }

        // Clean up chosen process
        killSelectedProcesses();

    }

    /**
     * Same as startRiseNumber, but it also registers a callback that marks ad slot 0 as shown when
     * needed and then opens the finish panel when the count reaches its target.
     */
    public void startRiseNumberWithEnd(RiseNumberTextView view, int number, long duration) {
        view.setNumber(number);
        view.setDuration(duration);
        view.start();

        view.setOnEnd(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                if (!AdManager.getInstance(getApplicationContext()).hasAdBeenShown(0)) {
                    AdManager.getInstance(getApplicationContext()).markAdShown(0);
                }
                showBoostFinish();
            }
        });
    }

    /**
     * Fades the finish container in over 300 ms. Two seconds after that fade ends, it loads ad
     * slot 0 into the centred, full-width container and slides the result panel up.
     */
    private void showBoostFinish() {
        boostFinishContainer.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp)
                .duration(300)
                .interpolate(new AccelerateInterpolator())
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        boostFinishLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                AdManager.getInstance(BoostActivity.this).loadAd(0, adContainer, params);
                                animateFinishLayout();
                            }
                        }, 2000);
                    }
                })
                .playOn(boostFinishContainer);

        toolLayout.setBackgroundColor(getResources().getColor(R.color.clean_bg));


        // A released size of zero, from no process checked or an empty list, hides the size line
        // and shows the alternate message instead of the formatted amount.
        if (releasedSize == 0) {
            boostSizeText.setVisibility(View.GONE);
            boostFinishText.setText(R.string.phone_boost_second_in);
        } else {
            boostSizeText.setVisibility(View.VISIBLE);
            String memorySize = FileUtils.formatSize(releasedSize);
            String boostSizeString = String.format(getApplicationContext().getResources().
                    getString(R.string.clean_memory_success_clean), memorySize);
            boostSizeText.setText(boostSizeString);
            boostFinishText.setText(R.string.cleaned);
        }
    }

    /**
     * Over 500 ms, fades out the scan-finish layout while moving the result panel up by the scan
     * layout's bottom edge, so the panel takes the place the scan layout held.
     */
    private void animateFinishLayout() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(ObjectAnimator.ofFloat(scanFinishLayout, "alpha", new float[] { 1.0F, 0.0F }),
                (ObjectAnimator.ofFloat(this.boostFinishLayout, "translationY", new float[] { 0.0F, -this.scanFinishLayout.getBottom() })));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ViewGroup.LayoutParams layoutParams = boostFinishLayout.getLayoutParams();
                // Before moving, the panel's height is set to the display height plus the
                // container's bottom, so its lower edge stays below the screen after the upward
                // shift.
                layoutParams.height = getWindowManager().getDefaultDisplay().getHeight() + boostFinishContainer.getBottom();
                boostFinishLayout.setLayoutParams(layoutParams);
            }
        });
        animatorSet.start();
    }

    /**
     * Only checked processes are killed, through killBackgroundProcesses with their package names.
     * The static results are rebuilt on each call, but killedMemory is reset only when a process
     * list exists.
     */
    public void killSelectedProcesses() {
        boosted = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        killedProcesses = new ArrayList<ProcessInfo>();
        if (processes != null) {
            for (ProcessInfo process : processes) {
                if (process.isSelected()) {
                    activityManager.killBackgroundProcesses(process.getPackageName());
                    killedProcesses.add(process);
                }
            }
            killedMemory = 0;
            for (ProcessInfo process : killedProcesses) {
                killedMemory += process.getMemorySize();
            }
        }
    }

    /**
     * Sums the memory of the checked processes and shows it in whole megabytes, truncated by
     * integer division: 157,286,400 bytes gives "(150M)". With no processes, the label has no size
     * suffix.
     */
    public void updateCleanButton() {
        releasedSize = 0;
        if (processes != null && processes.size() > 0) {
            for (ProcessInfo p : processes) {
                if (p.isSelected()) {
                    releasedSize += p.getMemorySize();
                }
            }
            cleanUpButton.setText(getResources().getString(R.string.clean_memory_release_button)
                    + " (" + (releasedSize / 1024 / 1024) + "M)");
        } else {
            cleanUpButton.setText(getResources().getString(R.string.clean_memory_release_button));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Intercepts back only while assistive touch is off and the stored dialog day is earlier
        // than today. Since showAssistiveDialog stores today's value first, the prompt appears at
        // most once per day value, and later presses fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !PrefsStore.isAssistiveTouchEnabled(this)
                && DateUtils.getTodayDateInt() - PrefsStore.getLastCleanAssistiveDialogTime(this) > 0) {
            FirebaseTracker.getInstance(this).logEventWithParam("垃圾文件清理界面", "back",
                    "提示小浮点框");
            showAssistiveDialog();
            // Returning true consumes the key, so the activity stays open behind the dialog.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Binds the sorted process list to rows that show an icon, a shortened label, a formatted size
     * and a checkbox; the checkbox state comes from the ProcessInfo, not from the reused row.
     */
    class ProcessAdapter extends BaseAdapter {

        private ProcessAdapter() {
        }

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity here depends only on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ProcessInfo info = processes.get(position);
            final ViewHolder viewHolder;
            // Reused rows keep their child views in a ViewHolder tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_process_freeable, null);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_process_icon);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_item_process_name);
                viewHolder.sizeText = (TextView) convertView
                        .findViewById(R.id.tv_item_process_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_process);
                convertView.setTag(viewHolder);
            }
            viewHolder.iconView.setImageDrawable(info.getIcon());
            String name = info.getLabel();

            // Labels longer than 16 characters are cut to their first 16; a 20-character label
            // shows only its first 16 characters.
            if (name.length() > 16) {
                name = info.getLabel().substring(0, 16);
            }
            viewHolder.nameText.setText(name);
            viewHolder.sizeText.setText(
                    "" + Formatter.formatFileSize(getApplicationContext(), info.getMemorySize()));

            // Each bind sets the checkbox explicitly, so a recycled row doesn't keep the check
            // mark of the item it showed before.
            if (info.isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }


            // The listener is replaced on every bind, so a recycled row toggles the item it now
            // shows. The ProcessInfo's flag is the source of truth, and each toggle recomputes the
            // button's total.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (info.isSelected()) {
                        viewHolder.checkBox.setChecked(false);
                        info.setSelected(false);
                        updateCleanButton();
                    } else {
                        viewHolder.checkBox.setChecked(true);
                        info.setSelected(true);
                        updateCleanButton();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so that rebinding a recycled row needs no view lookups.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        CheckBox checkBox;
    }

    private Dialog dialog;

    /**
     * Today's value is stored before anything is shown, which is what limits the prompt to once
     * per day in onKeyDown. The dialog's two buttons route back to this activity's onClick.
     */
    private void showAssistiveDialog() {
        PrefsStore.setLastCleanAssistiveDialogTime(this, DateUtils.getTodayDateInt());
        dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.assistive_dialog_layout, null);
        contentView.findViewById(R.id.bt_turn_on).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        dialog.setContentView(contentView);
        // Back and outside taps cannot dismiss the dialog. Only its two buttons close it, and both
        // dismiss it and finish the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                animation.cancel();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The dialog window is sized to the full display width and height.
        dialogWindow.setLayout(windowManager.getDefaultDisplay().getWidth(),windowManager.getDefaultDisplay().getHeight());
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
    }
}
