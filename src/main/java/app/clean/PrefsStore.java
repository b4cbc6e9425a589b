package app.clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltezo.flashlight.FlashLightApp;

/**
 * Most values live in the "flashlight" file; the assistive touch flag lives in the default
 * preferences, which SettingsFragment writes.
 */
public class PrefsStore {

    public static boolean isScreenOpen(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("flashlight",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("screen_open", false);
    }

    public static void setScreenOpen(Context context, boolean open) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("flashlight",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("screen_open", open);
        // commit writes synchronously on the calling thread; the push message setters further down
        // use asynchronous apply instead.
        editor.commit();
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // Nothing in this class writes "isfirst", so here it reads true until some other code sets
        // it.
        boolean isfirst = mPrefs.getBoolean("isfirst", true);
        return isfirst;
    }

    public static void setAliveTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);

        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("aliveTime", time);

        //完成提交
        editor.commit();
    }

    public static void setStartTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);

        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("startTime", time);

        //完成提交
        editor.commit();
    }

    public static long getStartTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("startTime", 0);
        return time;
    }

    public static long getAliveTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("aliveTime", 0);
        return time;
    }

    public static boolean isNeedResetData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // Defaults to true until markDataReset runs once.
        return prefs.getBoolean("need_reset_data_1", true);
    }

    public static void markDataReset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("need_reset_data_1", false).commit();
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        // Stored with putLong even though the argument is an int, so reading it with getInt would
        // throw a ClassCastException.
        editor.putLong("version_code", versionCode);
        //完成提交
        editor.commit();
    }

    public static long getFirstInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("first_install_time", 0);
        return time;
    }

    public static void setFirstInstallTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("first_install_time", time);
        editor.commit();
    }

    public static void setLastAssistiveDialogTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_assistive_dialog_time", time);
        editor.commit();
    }

    /**
     * MainActivity stores DateUtils.getTodayDateInt() (e.g. 20231114) under this key.
     */
    public static boolean isAssistiveDialogShownToday(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("last_assistive_dialog_time", 0);
        return time == DateUtils.getTodayDateInt();
    }

    /**
     * Reads a different key from the one setLastAssistiveDialogTime writes.
     */
    public static long getLastCleanAssistiveDialogTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("last_clean_assistive_dialog_time", 0);
        return time;
    }

    public static void setLastCleanAssistiveDialogTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_clean_assistive_dialog_time", time);
        editor.commit();
    }

    /**
     * Same key as the "assistive_touch" preference in SettingsFragment, so both read and write one
     * value.
     */
    public static boolean isAssistiveTouchEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("assistive_touch", false);
        return enabled;
    }

    public static void setAssistiveTouchEnabled(Context context, boolean enable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("assistive_touch", enable);
        editor.commit();
    }

    public static void setLastCleanMemoryTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastcleanmemorytime", time);
        editor.commit();
    }

    /**
     * Nothing in this class writes "lastdialogmemorytime" except setLastDialogMemoryTime;
     * setLastCleanMemoryTime uses a separate key.
     */
    public static long getLastDialogMemoryTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("lastdialogmemorytime", 0);
        return time;
    }

    public static long getLastDialogStorageTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        long time = prefs.getLong("lastdialogstoragetime", 0);
        return time;
    }

    public static void setLastDialogMemoryTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastdialogmemorytime", time);
        editor.commit();
    }

    public static void setLastDialogStorageTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastdialogstoragetime", time);
        editor.commit();
    }

    public static int getLastDialogMemoryCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        int count = prefs.getInt("lastdialogmemorycount", 0);
        return count;
    }

    public static int getLastDialogStorageCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        int count = prefs.getInt("lastdialogstoragecount", 0);
        return count;
    }

    public static void setLastDialogMemoryCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastdialogmemorycount", count);
        editor.commit();
    }

    public static void setLastDialogStorageCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastdialogstoragecount", count);
        editor.commit();
    }

    /**
     * The four slots default to Boost, Lock, FlashLight and MainScreen until a slot is set.
     */
    public static String getTouchBroad1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad1", "Boost");
    }

    public static String getTouchBroad2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad2", "Lock");
    }

    public static String getTouchBroad3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad3", "FlashLight");
    }

    public static String getTouchBroad4(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad4", "MainScreen");
    }

    public static void setTouchBroad1(Context context, String value) {
        // The setters open the same file as the getters; only the mode argument differs.
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad1", value);
        editor.commit();
    }

    public static void setTouchBroad2(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad2", value);
        editor.commit();
    }

    public static void setTouchBroad3(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad3", value);
        editor.commit();
    }

    public static void setTouchBroad4(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad4", value);
        editor.commit();
    }

    public static void setDeviceId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("device_id", value);
        editor.commit();
    }

    public static void setThemeId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("themeId", value);
        editor.commit();
    }

    public static String getThemeId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // The default matches ThemeAdapter's starting currentThemeId.
        return prefs.getString("themeId", "l_0");
    }

    public static void setIconId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("iconId", value);
        editor.commit();
    }

    public static String getIconId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // The default icon goes with the default theme "l_0".
        return prefs.getString("iconId", "theme_0_icon");
    }

    public static boolean isMiv1(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // The four miv flags all default to true until set.
        boolean miv1 = mPrefs.getBoolean("miv1", true);
        return miv1;
    }

    public static void setMiv1(Context context, boolean miv1) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv1", miv1);
        editor.commit();
    }

    public static boolean isMiv2(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        boolean miv2 = mPrefs.getBoolean("miv2", true);
        return miv2;
    }

    public static void setMiv2(Context context, boolean miv2) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv2", miv2);
        editor.commit();
    }

    public static boolean isMiv3(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        boolean miv3 = mPrefs.getBoolean("miv3", true);
        return miv3;
    }

    public static void setMiv3(Context context, boolean miv3) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv3", miv3);
        editor.commit();
    }

    public static boolean isMiv4(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        boolean miv4 = mPrefs.getBoolean("miv4", true);
        return miv4;
    }

    public static void setMiv4(Context context, boolean miv4) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv4", miv4);
        editor.commit();
    }

    /**
     * Needs FlashLightApp.instance to be set, so this and the push message methods fail if used
     * before the application is created.
     */
    public static SharedPreferences getPreferences() {
        return FlashLightApp.instance.getSharedPreferences("flashlight",
                Context.MODE_PRIVATE);
    }

    private static final String LAST_PUSH_MESSAGE_ID = "last_push_message_id";

    public static int getLastPushMessageId() {
        // -1 means no message id has been stored yet.
        return getPreferences().getInt(LAST_PUSH_MESSAGE_ID, -1);
    }

    public static void setLastPushMessageId(String lastPushMessageId) {
        // Throws NumberFormatException for null or non-numeric input, and nothing is saved then.
        int lastPushMessageId1 = Integer.parseInt(lastPushMessageId);
        getPreferences().edit().putInt(LAST_PUSH_MESSAGE_ID, lastPushMessageId1).apply();
    }

    private static final String PUSH_MESSAGE_SHOW_TYPE = "push_message_show_type";

    public static String getPushMessageShowType() {
        return getPreferences().getString(PUSH_MESSAGE_SHOW_TYPE, null);
    }

    public static void setPushMessageShowType(String type) {
        getPreferences().edit().putString(PUSH_MESSAGE_SHOW_TYPE, type).apply();
    }

    private static final String PUSH_MESSAGE_SHOW_DELAY = "push_message_show_delay";

    public static int getPushMessageShowDelay() {
        return getPreferences().getInt(PUSH_MESSAGE_SHOW_DELAY, 0);
    }

    public static void setPushMessageShowDelay(int delay) {
        getPreferences().edit().putInt(PUSH_MESSAGE_SHOW_DELAY, delay).apply();
    }

    private static final String USER_COUNTRY = "user_country";

    public static String getUserCountry() {
        // Nothing in this class sets "user_country", so here it reads empty until other code
        // writes it.
        return getPreferences().getString(USER_COUNTRY, "");
    }

    private static final String PUSH_MESSAGE = "push_message";

    public static void setPushMessage(String content) {
        getPreferences().edit().putString(PUSH_MESSAGE, content).apply();
    }

    public static String getPushMessage() {
        return getPreferences().getString(PUSH_MESSAGE, "");
    }
}
