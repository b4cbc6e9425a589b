/*
 * Shows a full-screen overlay panel with four shortcut slots, a ring-volume bar and two theme
 * buttons, and runs a slot's action when a filled slot is tapped. The constructor inflates the
 * layout, binds the views and fills them from PrefsStore, attaches click handlers and registers
 * two local broadcast receivers, which removeFromWindow unregisters later. Taps reach onClick,
 * which runs a slot action, opens SelectActivity for an empty slot, toggles edit mode, changes the
 * volume or changes the theme. A slot chosen in SelectActivity comes back as a select_complete
 * broadcast and is passed through messageHandler. The handler writes it to PrefsStore, rebinds the
 * slot and shows the panel again.
 */
package app.clean;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltezo.flashlight.activity.EnableAdmin;
import com.jaltezo.flashlight.activity.MainActivity;
import com.jaltezo.flashlight.activity.ScreenCaptureImageActivity;
import com.jaltezo.flashlight.clean.activity.CleanActivity;
import com.jaltezo.flashlight.receiver.AdminReceiver;
import com.jaltezo.flashlight.select.SelectActivity;
import com.jaltezo.flashlight.service.LightDetectService;
import com.jaltezo.flashlight.theme.activity.ThemeActivity;
import com.scroll.sos.flashlight.R;

import java.util.List;
import java.util.Random;

/**
 * Full-screen overlay panel with four configurable shortcut slots, a ring-volume bar and theme
 * buttons. Each slot's state lives in PrefsStore: isSlotNFilled says whether slot N is filled,
 * and getTouchBoardSlotN holds the action name. The views only mirror those values.
 */
public class AssistiveTouchBoardView extends RelativeLayout implements View.OnClickListener {
    private WindowManager windowManager;
    private Context context;
    private View rootView;
    private ImageView randomThemeIcon, themeIcon, editIcon, voiceDownIcon, voiceUpIcon;

    private View voiceValue;
    private View voiceValueBg;
    private ImageView deleteMark1, deleteMark2, deleteMark3, deleteMark4;
    private ImageView slotIcon1, slotIcon2, slotIcon3, slotIcon4;
    private TextView slotLabel1, slotLabel2, slotLabel3, slotLabel4;
    private RelativeLayout slotLayout1, slotLayout2, slotLayout3;
    private AudioManager audioManager;
    // ring volume scaled by 100
    private int volumeLevel;
    /**
     * Used together by lockScreen: lockNow runs only while the AdminReceiver component is an
     * active device admin.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Last theme resource name, written by applyRandomTheme, themeReceiver and showWithAnimation;
     * showWithAnimation overwrites it from PrefsStore each time it runs.
     */
    private String themeName;
    private int themeChanged = 0;
    /**
     * True while the edit button has the delete marks shown; toggleEditMode flips it, and a tap on
     * a slot layout or any hide sets it back to false.
     */
    private boolean editMode = false;

    public AssistiveTouchBoardView(Context context) {
        super(context);
        Log.e("AssistiveTouchBoardView", "AssistiveTouchBoardView");
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // inflate adds the layout as children of this view, so the findViewById calls in bindViews
        // only work after this line.
        inflate(context, R.layout.assistive_touch_board, this);
        // Set before initViews and the receivers run, because those read this field rather than
        // getContext().
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Scaling by 100 lets adjustVolume move in tenths of the range even when the maximum is
        // not a multiple of ten: a ring volume of 3 out of 7 starts the level at 300, and each tap
        // moves it by 70.
        this.volumeLevel *= 100;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(context, AdminReceiver.class);
        bindViews();
        initViews();
        initListeners();
        registerThemeReceiver();
        registerSelectReceiver();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The bar is sized one second later so layout has time to measure voiceValueBg; if its
        // width is still 0 the margin is 0. The right margin is the empty share of the bar: width
        // 500 and level 300 of max 7 give 500 * (1 - 300/700) = 285 pixels.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceValue.getLayoutParams();
                float barWidth = voiceValueBg.getWidth();
                params.setMargins(0, 0, (int) (barWidth * (1 - volumeLevel / (maxVolume * 100f))), 0);
                voiceValue.setLayoutParams(params);
            }
        }, 1000);

        // A tap on the panel background that no child consumes closes the panel, so the
        // full-screen window behaves like an outside-tap dismiss.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds this view as a full-screen overlay window. Adding a view that is already attached makes
     * WindowManager throw, and that exception is only printed.
     */
    public void addToWindow() {
        Log.e("AssistiveTouchBoardView", "addToWindow");
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        layoutParam.x = layoutParam.y = 0;

        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParam.height = WindowManager.LayoutParams.MATCH_PARENT;

        // NOT_FOCUSABLE keeps key input with the app below, and NOT_TOUCH_MODAL with
        // WATCH_OUTSIDE_TOUCH lets touches outside the window pass on; because the window is
        // MATCH_PARENT in both directions, nearly every touch still lands on this panel.
        layoutParam.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParam.type = WindowManager.LayoutParams.TYPE_TOAST;
        // When DeviceUtils.canDrawOverlay returns true, the window type changes from a toast
        // window to TYPE_SYSTEM_ERROR.
        if (DeviceUtils.canDrawOverlay(getContext())) {
            layoutParam.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            System.out.println("AssistiveTouchView.addToWindow---------alert");
        }
        // A transparent format lets the alpha in the theme background show the screen underneath.
        layoutParam.format = PixelFormat.TRANSPARENT;
        try {
            windowManager.addView(this, layoutParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeViewImmediate throws if the view is not attached; that exception is ignored, so
     * calling this twice is harmless. The receivers the constructor registered are released.
     */
    public void removeFromWindow() {
        Log.e("AssistiveTouchBoardView", "removeFromWindow");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(themeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(selectReceiver);
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on any visibility change of this view or of an ancestor, as changedView tells; only a
     * change to VISIBLE is logged.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            FirebaseTracker.getInstance(context).logEvent("AssistiveTouch", "显示Board");
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    int screenWidth;
    int screenHeight;


    /**
     * Must run after inflate and before initViews and initListeners, which use these fields
     * without null checks; an id the layout lacks leaves its field null.
     */
    private void bindViews() {
        Log.e("AssistiveTouchBoardView", "bindView");
        rootView = findViewById(R.id.root);
        randomThemeIcon = (ImageView) findViewById(R.id.iv_random_theme);
        themeIcon = (ImageView) findViewById(R.id.iv_theme);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        voiceDownIcon = (ImageView) findViewById(R.id.voiceDown);
        voiceUpIcon = (ImageView) findViewById(R.id.voiceUp);
        voiceValue = findViewById(R.id.voiceValue);
        voiceValueBg = findViewById(R.id.voiceValueBg);
        deleteMark1 = (ImageView) findViewById(R.id.div_1);
        deleteMark2 = (ImageView) findViewById(R.id.div_2);
        deleteMark3 = (ImageView) findViewById(R.id.div_3);
        deleteMark4 = (ImageView) findViewById(R.id.div_4);
        slotIcon1 = (ImageView) findViewById(R.id.iv_1);
        slotIcon2 = (ImageView) findViewById(R.id.iv_2);
        slotIcon3 = (ImageView) findViewById(R.id.iv_3);
        slotIcon4 = (ImageView) findViewById(R.id.iv_4);
        slotLabel1 = (TextView) findViewById(R.id.tv_1);
        slotLabel2 = (TextView) findViewById(R.id.tv_2);
        slotLabel3 = (TextView) findViewById(R.id.tv_3);
        slotLabel4 = (TextView) findViewById(R.id.tv_4);
        slotLayout1 = (RelativeLayout) findViewById(R.id.rl1);
        slotLayout2 = (RelativeLayout) findViewById(R.id.rl2);
        slotLayout3 = (RelativeLayout) findViewById(R.id.rl3);
    }

    /**
     * Only slots marked filled at construction get their icon and label. Empty slots keep whatever
     * the layout shows. Every delete mark gets its tag, since an empty slot may be filled later.
     */
    private void initViews() {
        Log.e("AssistiveTouchBoardView", "initView");
        if (PrefsStore.isSlot1Filled(context)) {
            bindSlot(slotIcon1, slotLabel1, 1);
        }
        setDeleteTag(deleteMark1, 1);
        if (PrefsStore.isSlot2Filled(context)) {
            bindSlot(slotIcon2, slotLabel2, 2);
        }
        setDeleteTag(deleteMark2, 2);
        if (PrefsStore.isSlot3Filled(context)) {
            bindSlot(slotIcon3, slotLabel3, 3);
        }
        setDeleteTag(deleteMark3, 3);
        if (PrefsStore.isSlot4Filled(context)) {
            bindSlot(slotIcon4, slotLabel4, 4);
        }
        setDeleteTag(deleteMark4, 4);
    }

    /**
     * Every clickable view shares this object's onClick, which switches on the view id. Clicks on
     * the three slot layouts only leave edit mode.
     */
    private void initListeners() {
        Log.e("AssistiveTouchBoardView", "initListener");
        randomThemeIcon.setOnClickListener(this);
        themeIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        voiceDownIcon.setOnClickListener(this);
        voiceUpIcon.setOnClickListener(this);
        slotIcon1.setOnClickListener(this);
        slotIcon2.setOnClickListener(this);
        slotIcon3.setOnClickListener(this);
        slotIcon4.setOnClickListener(this);
        deleteMark1.setOnClickListener(this);
        deleteMark2.setOnClickListener(this);
        deleteMark3.setOnClickListener(this);
        deleteMark4.setOnClickListener(this);

        slotLayout1.setOnClickListener(this);
        slotLayout2.setOnClickListener(this);
        slotLayout3.setOnClickListener(this);
    }

    /**
     * The "value_delN" tag is what deleteSlot switches on. A delete mark clicked untagged gives a
     * null String, and switching on null throws; initViews tags all four. Any other order value
     * leaves the tag unchanged.
     */
    public void setDeleteTag(final ImageView imageView, final int order) {
        Log.e("AssistiveTouchBoardView", "setImageViewSrcByValue 2");

        switch (order) {
            case 1:
                imageView.setTag(R.id.click_tag, "value_del1");
                break;
            case 2:
                imageView.setTag(R.id.click_tag, "value_del2");
                break;
            case 3:
                imageView.setTag(R.id.click_tag, "value_del3");
                break;
            case 4:
                imageView.setTag(R.id.click_tag, "value_del4");
                break;
        }
    }

    /**
     * Reads slot order's action name from PrefsStore and sets the icon, the label and the click
     * tag; performSlotAction later switches on this tag, not on the stored name. An order outside
     * 1..4 keeps the slot 1 value that is read first. A name outside the six cases, such as the
     * text "null" that messageHandler stores when the tv extra is missing, is shown and tagged as
     * Boost, so this method only ever tags one of the six names. A null name throws in the string
     * switch.
     */
    public void bindSlot(final ImageView imageView, final TextView textView, final int order) {
        Log.e("AssistiveTouchBoardView", "setImageViewSrcByValue 3");

        String value = PrefsStore.getTouchBoardSlot1(getContext());
        switch (order) {
            case 1:
                value = PrefsStore.getTouchBoardSlot1(getContext());
                break;
            case 2:
                value = PrefsStore.getTouchBoardSlot2(getContext());
                break;
            case 3:
                value = PrefsStore.getTouchBoardSlot3(getContext());
                break;
            case 4:
                value = PrefsStore.getTouchBoardSlot4(getContext());
                break;
        }
        int iconRes;
        String tag;
        int labelRes;
        switch (value) {
            case "Boost":
                labelRes = R.string.boost;
                iconRes = R.drawable.clean;
                tag = "Boost";
                break;
            case "FlashLight":
                iconRes = R.drawable.torch;
                tag = "FlashLight";
                labelRes = R.string.flashlight;
                break;
            case "Lock":
                iconRes = R.drawable.screen_lock;
                tag = "Lock";
                labelRes = R.string.lock;
                break;
            case "MainScreen":
                iconRes = R.drawable.home;
                tag = "MainScreen";
                labelRes = R.string.main_screen;
                break;
            case "Battery":
                iconRes = R.drawable.battery;
                tag = "Battery";
                labelRes = R.string.battery;
                break;
            case "ScreenShot":
                iconRes = R.drawable.screenshot;
                tag = "ScreenShot";
                labelRes = R.string.screenshot;
                break;
            default:
                iconRes = R.drawable.clean;
                tag = "Boost";
                labelRes = R.string.boost;
        }
        // Glide loads the drawable into the icon asynchronously; the tag and the label are set
        // straight away.
        Glide.with(getContext()).load(iconRes).into(imageView);
        imageView.setTag(R.id.click_tag, tag);
        textView.setText(labelRes);
    }

    /**
     * Routes each registered click by view id, then logs one analytics event after every branch,
     * including branches that already dismissed the panel.
     */
    @Override
    public void onClick(View v) {
        Log.e("AssistiveTouchBoardView", "onClick");
        switch (v.getId()) {
            case R.id.iv_random_theme:
                applyRandomTheme();
                break;
            case R.id.iv_theme:
                openThemeSettings();
                break;
            case R.id.iv_edit:
                toggleEditMode();
                break;
            case R.id.voiceUp:
                adjustVolume(true);
                break;
            case R.id.voiceDown:
                adjustVolume(false);
                break;
            // Leaving edit mode here also hides and disables the icons of empty slots through
            // hideDeleteIcons.
            case R.id.rl1:
            case R.id.rl2:
            case R.id.rl3:
                editMode = false;
                hideDeleteIcons();
                break;
            // Each delete mark carries its slot number in the click tag from setDeleteTag, so one
            // handler serves all four.
            case R.id.div_1:
            case R.id.div_3:
            case R.id.div_2:
            case R.id.div_4:
                deleteSlot(v);
                break;
            // A filled slot runs its action. An empty slot can only be tapped while edit mode
            // shows its plus icon; the tap opens SelectActivity with iv_1 as the view extra, and
            // selectReceiver matches the target extra of select_complete against the same names
            // iv_1 to iv_4.
            case R.id.iv_1:
                if (PrefsStore.isSlot1Filled(context)) {
                    Log.e("getTouchBroad1", PrefsStore.getTouchBoardSlot1(context));
                    PrefsStore.setTouchBoardSlot1(context, PrefsStore.getTouchBoardSlot1(context));
                    performSlotAction(v);
                } else {
                    Log.e("AssistiveTouchBoardView", "onclick case 1");
                    // If the top activity is anything but MainActivity, including when no task is
                    // found and the name is empty, the close broadcast is sent before
                    // SelectActivity starts.
                    if (!(getRunningActivityName().equals("com.jaltezo.flashlight.activity.MainActivity")))//判断对应类名来判断是否是当前页
                    {
                        Intent intent = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("view", "iv_1");
                    // Starting an activity from a non-activity context needs NEW_TASK; every
                    // launch in this class adds it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    // The panel is hidden here and comes back through showWithAnimation when
                    // messageHandler handles the choice.
                    dismiss();
                }
                break;
            // Same flow as slot 1, with iv_3 as the view extra.
            case R.id.iv_3:
                if (PrefsStore.isSlot3Filled(context)) {
                    Log.e("getTouchBroad3", PrefsStore.getTouchBoardSlot3(context));
                    PrefsStore.setTouchBoardSlot3(context, PrefsStore.getTouchBoardSlot3(context));
                    performSlotAction(v);
                } else {
                    Log.e("AssistiveTouchBoardView", "onclick case 3");
                    if (!(getRunningActivityName().equals("com.jaltezo.flashlight.activity.MainActivity")))//判断对应类名来判断是否是当前页
                    {
                        Intent intent = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("view", "iv_3");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismiss();
                }
                break;
            // Same flow as slot 1, with iv_2 as the view extra.
            case R.id.iv_2:
                if (PrefsStore.isSlot2Filled(context)) {
                    Log.e("getTouchBroad2", PrefsStore.getTouchBoardSlot2(context));
                    PrefsStore.setTouchBoardSlot2(context, PrefsStore.getTouchBoardSlot2(context));
                    performSlotAction(v);
                } else {
                    Log.e("AssistiveTouchBoardView", "onclick case 2");
                    if (!(getRunningActivityName().equals("com.jaltezo.flashlight.activity.MainActivity")))//判断对应类名来判断是否是当前页
                    {
                        Intent intent = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("view", "iv_2");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismiss();
                }
                break;
            // Same flow as slot 1, with iv_4 as the view extra.
            case R.id.iv_4:
                if (PrefsStore.isSlot4Filled(context)) {
                    Log.e("getTouchBroad4", PrefsStore.getTouchBoardSlot4(context));
                    PrefsStore.setTouchBoardSlot4(context, PrefsStore.getTouchBoardSlot4(context));
                    performSlotAction(v);
                } else {
                    Log.e("AssistiveTouchBoardView", "onclick case 4");
                    if (!(getRunningActivityName().equals("com.jaltezo.flashlight.activity.MainActivity")))//判断对应类名来判断是否是当前页
                    {
                        Intent intent = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("view", "iv_4");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismiss();
                }
                break;
        }
        FirebaseTracker.getInstance(getContext()).logEvent("自定义真活跃", "面板操作");
    }

    /**
     * Picks the action from the click tag that bindSlot put on the icon. A tag that matches none
     * of the six names does nothing, and an icon with no tag gives null, which throws in the
     * string switch.
     */
    private void performSlotAction(View v) {
        Log.e("AssistiveTouchBoardView", "gotoWork");
        String tag = (String) v.getTag(R.id.click_tag);
        switch (tag) {
            case "Boost":
                openCleaner();
                break;
            case "FlashLight":
                openMainActivity();
                break;
            case "Lock":
                lockScreen();
                break;
            case "MainScreen":
                goHome();
                break;
            case "Battery":
                openBatterySettings();
                break;
            case "ScreenShot":
                takeScreenshot();
                break;
        }
    }

    /**
     * Empties one slot in the view and in PrefsStore but leaves the icon's click tag as it was.
     * onClick checks isSlotNFilled first, so a later tap on the plus icon opens SelectActivity
     * instead of running the old action. Only that slot's own mark is hidden, and editMode stays
     * true for the others.
     */
    private void deleteSlot(View v) {
        Log.e("AssistiveTouchBoardView", "gotoDetele");
        String deleteTag = (String) v.getTag(R.id.click_tag);
        switch (deleteTag) {
            case "value_del1":
                Log.e("AssistiveTouchBoardView", "case: DEL1");
                deleteMark1.setVisibility(View.GONE);
                slotLabel1.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.plus).into(slotIcon1);
                PrefsStore.setSlot1Filled(context, false);
                Log.e("AssistiveTouchBoardView", "case1 DEL1 exist = " + PrefsStore.isSlot1Filled(context));
                break;
            case "value_del2":
                Log.e("AssistiveTouchBoardView", "case: DEL2");
                deleteMark2.setVisibility(View.GONE);
                slotLabel2.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.plus).into(slotIcon2);
                PrefsStore.setSlot2Filled(context, false);

                break;
            case "value_del3":
                Log.e("AssistiveTouchBoardView", "case: DEL3");
                deleteMark3.setVisibility(View.GONE);
                slotLabel3.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.plus).into(slotIcon3);
                PrefsStore.setSlot3Filled(context, false);

                break;
            case "value_del4":
                Log.e("AssistiveTouchBoardView", "case: DEL4");
                deleteMark4.setVisibility(View.GONE);
                slotLabel4.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.plus).into(slotIcon4);
                PrefsStore.setSlot4Filled(context, false);

                break;
        }
    }

    private void openBatterySettings() {
        Log.e("AssistiveTouchBoardView", "gotoBattry");
        FirebaseTracker.getInstance(context).logEvent("电池信息", "点击");
        Intent intent;
        // ACTION_BATTERY_SAVER_SETTINGS exists only from API 22 on; before that the battery usage
        // screen opens. The else branch names the settings component directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    ? Settings.ACTION_BATTERY_SAVER_SETTINGS : Intent.ACTION_POWER_USAGE_SUMMARY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        // If no activity handles the intent, startActivity throws ActivityNotFoundException before
        // dismiss is reached.
        getContext().startActivity(intent);
        dismiss();
    }

    /**
     * Uses the same close-then-launch order as a tap on an empty slot, but opens
     * ScreenCaptureImageActivity; the panel is dismissed right after the start call.
     */
    private void takeScreenshot() {
        Log.e("AssistiveTouchBoardView", "doScreenshot");
        FirebaseTracker.getInstance(context).logEvent("截屏点击", "点击");
        if (!(getRunningActivityName().equals("com.jaltezo.flashlight.activity.MainActivity")))//判断对应类名来判断是否是当前页
        {
            Intent intent = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
            context.sendBroadcast(intent);
        }
        Intent intent = new Intent(context, ScreenCaptureImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dismiss();
    }

    /**
     * Reads the class name of the top activity of the most recent task. getRunningTasks(1) returns
     * at most one entry, and none when the app has no task left: then no name.
     */
    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty()) return "";
        Log.e("screenshot", "runningActivity=" + tasks.get(0).topActivity.getClassName()); //包名+类名
        return tasks.get(0).topActivity.getClassName();

    }

    /**
     * Each tap on the edit button switches between the edit view (delete marks on filled slots,
     * plus icons on empty ones) and the normal view.
     */
    private void toggleEditMode() {
        FirebaseTracker.getInstance(context).logEvent("编辑点击", "点击");
        Log.e("AssistiveTouchBoardView", "gotoEdit");
        if (!editMode) {
            showDeleteIcons();
            editMode = true;
        } else {
            hideDeleteIcons();
            editMode = false;
        }
    }

    /**
     * Reads each slot's filled flag from PrefsStore at call time, so slots filled or emptied since
     * construction show the right mark. A filled slot gets its delete mark. An empty slot gets a
     * visible, enabled plus icon so it can be tapped to choose an action. Labels are left as they
     * are.
     */
    private void showDeleteIcons() {
        Log.e("AssistiveTouchBoardView", "showDeleteIcon");

        if (PrefsStore.isSlot1Filled(context)) {
            //show x
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 1 true");
            deleteMark1.setVisibility(View.VISIBLE);
        } else {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 1 false");
            slotIcon1.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.plus).into(slotIcon1);
            slotIcon1.setEnabled(true);
        }
        if (PrefsStore.isSlot2Filled(context)) {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 2 true");
            deleteMark2.setVisibility(View.VISIBLE);
        } else {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 2 false");
            slotIcon2.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.plus).into(slotIcon2);
            slotIcon2.setEnabled(true);
        }
        if (PrefsStore.isSlot3Filled(context)) {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 3 true");
            deleteMark3.setVisibility(View.VISIBLE);
        } else {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 3 false");
            slotIcon3.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.plus).into(slotIcon3);
            slotIcon3.setEnabled(true);
        }
        if (PrefsStore.isSlot4Filled(context)) {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 4 true");
            deleteMark4.setVisibility(View.VISIBLE);
        } else {
            Log.e("AssistiveTouchBoardView", "showDeleteIcon 4 false");
            slotIcon4.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.plus).into(slotIcon4);
            slotIcon4.setEnabled(true);
        }
    }

    /**
     * Reverses showDeleteIcons. All four marks are hidden, and an empty slot's icon is hidden and
     * disabled, so outside edit mode an empty slot cannot be tapped. A filled slot's icon is made
     * visible and enabled again.
     */
    private void hideDeleteIcons() {
        Log.e("AssistiveTouchBoardView", "hideDeleteIcon");

        deleteMark1.setVisibility(View.GONE);
        deleteMark2.setVisibility(View.GONE);
        deleteMark3.setVisibility(View.GONE);
        deleteMark4.setVisibility(View.GONE);
        if (!(PrefsStore.isSlot1Filled(context))) {
            slotIcon1.setVisibility(View.GONE);
            slotIcon1.setEnabled(false);
        } else {
            slotIcon1.setVisibility(View.VISIBLE);
            slotIcon1.setEnabled(true);
        }
        if (!(PrefsStore.isSlot2Filled(context))) {
            slotIcon2.setVisibility(View.GONE);
            slotIcon2.setEnabled(false);
        } else {
            slotIcon2.setVisibility(View.VISIBLE);
            slotIcon2.setEnabled(true);
        }
        if (!(PrefsStore.isSlot3Filled(context))) {
            slotIcon3.setVisibility(View.GONE);
            slotIcon3.setEnabled(false);
        } else {
            slotIcon3.setVisibility(View.VISIBLE);
            slotIcon3.setEnabled(true);
        }
        if (!(PrefsStore.isSlot4Filled(context))) {
            slotIcon4.setVisibility(View.GONE);
            slotIcon4.setEnabled(false);
        } else {
            slotIcon4.setVisibility(View.VISIBLE);
            slotIcon4.setEnabled(true);
        }
    }

    /**
     * Logs the tap, opens ThemeActivity, logs a second event with the Board parameter, then
     * dismisses the panel.
     */
    private void openThemeSettings() {
        Log.e("AssistiveTouchBoardView", "gotoTheme");
        FirebaseTracker.getInstance(context).logEvent("主题页点击", "点击");
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "打开主题界面");
        dismiss();
    }

    /**
     * nextInt(10) picks one of the ten names theme0 to theme9. The name and its icon name are
     * saved and broadcast before the drawable is checked. With num 4, PrefsStore holds theme4 and
     * theme_4_icon even if no theme4 drawable exists; getIdentifier then returns 0 and theme0 is
     * drawn. The panel then plays its grow-and-fade-in again on the new background.
     */
    private void applyRandomTheme() {
        Log.e("AssistiveTouchBoardView", "randomTheme");
        FirebaseTracker.getInstance(context).logEvent("随机主题点击", "点击");
        Random rd = new Random();
        int num = rd.nextInt(10);
        int resId = getResources().getIdentifier("theme" + num, "drawable", "com.scroll.sos.flashlight");
        themeName = "theme" + num;

        String iconId = "theme_" + num + "_icon";
        saveThemeState(themeName, iconId);
        BroadcastSender.sendThemeActivityChange(getContext(), themeName);
        if (resId != 0) {
            rootView.setBackgroundResource(resId);
        } else {
            rootView.setBackgroundResource(R.drawable.theme0);
        }
        AlphaAnimation aniAlpha = new AlphaAnimation(0.0F, 1.0F);
        // Scales from 0 to full size on both axes around the view's centre (pivot 0.5 of its own
        // width and height) while the alpha goes from 0 to 1.
        ScaleAnimation aniSca = new android.view.animation.ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(200);
        animSet.addAnimation(aniAlpha);
        animSet.addAnimation(aniSca);
        rootView.startAnimation(animSet);
    }

    /**
     * Stores the theme name and icon name as a pair; showWithAnimation reads the theme name back
     * on every show.
     */
    private void saveThemeState(String themeId, String iconId) {
        Log.e("AssistiveTouchBoardView", "saveState");
        PrefsStore.setThemeId(getContext(), themeId);
        PrefsStore.setIconId(getContext(), iconId);
    }

    private void openCleaner() {
        Log.e("AssistiveTouchBoardView", "gotoClean");
        Intent intent = new Intent(context, CleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "打开清理界面");
        dismiss();
    }

    /**
     * Without an active admin, lockNow is not called and EnableAdmin is opened to ask for it. The
     * panel is dismissed in both cases, and nothing retries the lock after the grant.
     */
    private void lockScreen() {
        Log.e("AssistiveTouchBoardView", "lockScreen");
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "锁屏");
            devicePolicyManager.lockNow();
            dismiss();
        } else {
            FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "请求Admin权限");
            requestAdminPermission();
            dismiss();
        }
    }

    private void openMainActivity() {
        Log.e("AssistiveTouchBoardView", "openMainActivity");
        FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "打开手电筒");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        dismiss();
    }

    /**
     * The close broadcast goes out first; then ACTION_MAIN with CATEGORY_HOME opens the launcher.
     * setFlags replaces the flags added on the line before with the same single NEW_TASK flag.
     */
    private void goHome() {
        Log.e("AssistiveTouchBoardView", "gotoHome");
        Intent close = new Intent("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
        context.sendBroadcast(close);
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);

        FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "返回桌面");
        dismiss();
    }

    /**
     * Moves the scaled level by a tenth of the range, clamps it to 0..100 * max and sets the real
     * ring volume to level / 100, rounded down. With max 7 and level 300, a tap up gives 370 and
     * volume 3, so the first tap may change nothing audible; a second tap gives 440 and volume 4.
     * The bar margin then follows as in the constructor: width 500 at 440 of 700 leaves 185
     * pixels.
     */
    private void adjustVolume(boolean isRise) {
        Log.e("AssistiveTouchBoardView", "adjustRingValue");

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Integer division: max 7 gives 700 / 10 = 70.
        int volumeStep = (maxVolume * 100) / 10;
        if (isRise) {
            volumeLevel += volumeStep;
        } else {
            volumeLevel -= volumeStep;
        }
        if (volumeLevel <= 0) {
            volumeLevel = 0;
        }
        if (volumeLevel >= 100 * maxVolume) {
            volumeLevel = 100 * maxVolume;
        }
        // Flag 0 sets the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeLevel / 100, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceValue.getLayoutParams();
        float barWidth = voiceValueBg.getWidth();
        params.setMargins(0, 0, (int) (barWidth * (1f - volumeLevel / (100f * maxVolume))), 0);
        voiceValue.setLayoutParams(params);
        FirebaseTracker.getInstance(context).logEventWithParam("AssistiveTouch", "Board", "调节音量 " + (isRise ? "+" : "-"));

    }

    private void requestAdminPermission() {
        Log.e("AssistiveTouchBoardView", "activeManage");
        Intent intent = new Intent(context, EnableAdmin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Makes the panel visible and reloads the saved theme name. It draws that drawable as the
     * background, or theme0 when getIdentifier finds none, then plays a 200 ms grow-and-fade-in
     * from the centre.
     */
    public void showWithAnimation() {
        Log.e("AssistiveTouchBoardView", "runShowAnimation");
        setVisibility(VISIBLE);
        themeName = PrefsStore.getThemeId(getContext());
        int identifier = getResources().getIdentifier(themeName, "drawable", "com.scroll.sos.flashlight");

        if (identifier != 0)
            rootView.setBackgroundResource(identifier);
        else
            rootView.setBackgroundResource(R.drawable.theme0);

        AlphaAnimation aniAlpha = new AlphaAnimation(0.0F, 1.0F);
        ScaleAnimation aniSca = new android.view.animation.ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(200);
        animSet.addAnimation(aniAlpha);
        animSet.addAnimation(aniSca);
        rootView.startAnimation(animSet);
    }

    /**
     * Clears edit state before the animation: delete marks and empty-slot icons are hidden and
     * editMode becomes false.
     */
    public void hideWithAnimation() {
        Log.e("AssistiveTouchBoardView", "runHideAnimation");

        // The panel is set visible first so the shrink-and-fade can play. It goes GONE only when
        // the animation ends. Edit mode is left on every hide.
        hideDeleteIcons();
        editMode = false;
        setVisibility(VISIBLE);
        AlphaAnimation aniAlpha = new AlphaAnimation(1.0F, 0.0F);
        ScaleAnimation aniSca = new android.view.animation.ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(200);
        animSet.addAnimation(aniAlpha);
        animSet.addAnimation(aniSca);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view goes GONE only when the 200 ms animation ends. The window stays
                // attached, so showWithAnimation can bring the same view back.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animSet);
    }

    /**
     * Every action that leaves the panel ends here. It also shows the ball again through
     * LightDetectService.assistiveTouchView, which must be non-null by then.
     */
    private void dismiss() {
        Log.e("AssistiveTouchBoardView", "finish");
        hideWithAnimation();
        LightDetectService.assistiveTouchView.showIfEnabled();
    }

    /**
     * A LocalBroadcastManager receiver only gets broadcasts sent inside this process; both
     * registrations are undone in removeFromWindow.
     */
    private void registerThemeReceiver() {
        IntentFilter filter = new IntentFilter("change_theme");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(themeReceiver, filter);
    }

    private void registerSelectReceiver() {
        IntentFilter filter = new IntentFilter("select_complete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(selectReceiver, filter);
    }

    /**
     * Stores the theme name from a change_theme broadcast. A broadcast without extras makes
     * getExtras return null, and getString then throws. showWithAnimation replaces this name from
     * PrefsStore, so it lasts only until the next show.
     */
    BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            themeName = bundle.getString("theme");
            themeChanged = 1;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that built the view, so slot
     * updates run there. Each case marks slot msg.what filled, stores the chosen name from the tv
     * extra and rebinds the slot; a missing tv is stored as the text "null", which bindSlot shows
     * as Boost. It then shows the delete marks and reopens the panel without changing editMode. A
     * what outside 1..4 does nothing.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    Log.e("AssistiveTouchBoardView", "handler case 1");
                    slotIcon1.setVisibility(View.VISIBLE);
                    slotLabel1.setVisibility(View.VISIBLE);
                    PrefsStore.setSlot1Filled(context, true);
                    PrefsStore.setTouchBoardSlot1(context, "" + bundle.get("tv"));
                    bindSlot(slotIcon1, slotLabel1, 1);
                    showDeleteIcons();
                    showWithAnimation();
                    break;
                case 2:
                    Log.e("AssistiveTouchBoardView", "handler case 2");
                    slotIcon2.setVisibility(View.VISIBLE);
                    slotLabel2.setVisibility(View.VISIBLE);
                    PrefsStore.setSlot2Filled(context, true);
                    PrefsStore.setTouchBoardSlot2(context, "" + bundle.get("tv"));
                    bindSlot(slotIcon2, slotLabel2, 2);
                    showDeleteIcons();
                    showWithAnimation();

                    break;
                case 3:
                    Log.e("AssistiveTouchBoardView", "handler case 3");
                    slotIcon3.setVisibility(View.VISIBLE);
                    slotLabel3.setVisibility(View.VISIBLE);
                    PrefsStore.setSlot3Filled(context, true);
                    PrefsStore.setTouchBoardSlot3(context, "" + bundle.get("tv"));
                    bindSlot(slotIcon3, slotLabel3, 3);
                    showDeleteIcons();
                    showWithAnimation();

                    break;
                case 4:
                    Log.e("AssistiveTouchBoardView", "handler case 4");
                    slotIcon4.setVisibility(View.VISIBLE);
                    slotLabel4.setVisibility(View.VISIBLE);
                    PrefsStore.setSlot4Filled(context, true);
                    PrefsStore.setTouchBoardSlot4(context, "" + bundle.get("tv"));
                    bindSlot(slotIcon4, slotLabel4, 4);
                    showDeleteIcons();
                    showWithAnimation();

                    break;
            }
        }
    };

    /**
     * Turns a select_complete broadcast into a message whose what is the slot number named by
     * target. A target other than iv_1 to iv_4 is ignored, and a missing target is null and throws
     * in the string switch. The whole extras bundle becomes the message data, so messageHandler
     * can read tv from it.
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("target");
            switch (key) {
                case "iv_1":
                    Log.e("AssistiveTouchBoardView", "case iv_1");
                    Message msg1 = Message.obtain();
                    msg1.what = 1;
                    msg1.setData(intent.getExtras());
                    messageHandler.sendMessage(msg1);
                    break;
                case "iv_2":
                    Log.e("AssistiveTouchBoardView", "case iv_2");
                    Message msg2 = Message.obtain();
                    msg2.what = 2;
                    msg2.setData(intent.getExtras());
                    messageHandler.sendMessage(msg2);
                    break;
                case "iv_3":
                    Log.e("AssistiveTouchBoardView", "case iv_3");
                    Message msg3 = Message.obtain();
                    msg3.what = 3;
                    msg3.setData(intent.getExtras());
                    messageHandler.sendMessage(msg3);
                    break;
                case "iv_4":
                    Log.e("AssistiveTouchBoardView", "case iv_4");
                    Message msg4 = Message.obtain();
                    msg4.what = 4;
                    msg4.setData(intent.getExtras());
                    messageHandler.sendMessage(msg4);
                    break;
            }
        }
    };
}
