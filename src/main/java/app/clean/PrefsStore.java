/*
 * Central key-value storage for app settings, timestamps and counters. Almost every value lives in
 * the private "flashlight" preferences file; the assistive touch switch alone lives in the default
 * shared preferences. The methods that take a Context open the file on each call and write with
 * commit, which blocks until the value is saved. The push-message methods reach the file through
 * getPreferences and write with apply, which updates memory at once and saves to disk in the
 * background. Each getter passes a default that is returned when the key was never written.
 */
package app.clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltezo.flashlight.FlashLightApp;

public class PrefsStore {

    /**
     * Reads the "screen_open" flag, which is false until setScreenOpen stores a value.
     */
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
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here and in the other commit-based setters.
        editor.commit();
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // Defaults to true, so an install with no stored "isfirst" value reports a first launch
        // until false is written under that key.
        return prefs.getBoolean("isfirst", true);
    }

    /**
     * Stores a raw long under "aliveTime". getAliveTime reads it back, or returns 0 if it was
     * never set.
     */
    public static void setAliveTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);

        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("aliveTime", time);

        //完成提交
        editor.commit();
    }

    /**
     * Stores a raw long under "startTime". getStartTime reads it back, or returns 0 if it was
     * never set.
     */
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
        return prefs.getLong("startTime", 0);
    }

    public static long getAliveTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getLong("aliveTime", 0);
    }

    /**
     * Stays true until markDataReset stores false. Nothing in this class sets the flag back to
     * true.
     */
    public static boolean isNeedResetData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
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
        // The int is widened and stored as a long, so any reader of "version_code" must use
        // getLong. Calling getInt on this key would throw ClassCastException.
        editor.putLong("version_code", versionCode);
        //完成提交
        editor.commit();
    }

    /**
     * A result of 0 means no install time has been stored yet.
     */
    public static long getFirstInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getLong("first_install_time", 0);
    }

    public static void setFirstInstallTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("first_install_time", time);
        editor.commit();
    }

    /**
     * isAssistiveDialogShownToday compares this value with a yyyyMMdd int, so a caller that passes
     * epoch milliseconds here makes that check return false.
     */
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
        // The int is widened to long, so the comparison is exact. An unset key reads 0, which does
        // not match a normal yyyyMMdd value.
        return time == DateUtils.getTodayDateInt();
    }

    /**
     * Uses a key separate from last_assistive_dialog_time, so the two dialogs keep their times
     * independently. Reads 0 until a time is stored.
     */
    public static long getLastCleanAssistiveDialogTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getLong("last_clean_assistive_dialog_time", 0);
    }

    public static void setLastCleanAssistiveDialogTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_clean_assistive_dialog_time", time);
        editor.commit();
    }

    /**
     * Reads the default shared preferences, not the "flashlight" file, under the "assistive_touch"
     * key that SettingsFragment also watches. Defaults to false.
     */
    public static boolean isAssistiveTouchEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("assistive_touch", false);
    }

    public static void setAssistiveTouchEnabled(Context context, boolean enable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("assistive_touch", enable);
        editor.commit();
    }

    /**
     * Stores a long under "lastcleanmemorytime" in the "flashlight" file.
     */
    public static void setLastCleanMemoryTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastcleanmemorytime", time);
        editor.commit();
    }

    /**
     * The memory dialog and the storage dialog each keep a time and a count under their own keys.
     * All four values default to 0.
     */
    public static long getLastDialogMemoryTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getLong("lastdialogmemorytime", 0);
    }

    public static long getLastDialogStorageTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getLong("lastdialogstoragetime", 0);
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
        return prefs.getInt("lastdialogmemorycount", 0);
    }

    public static int getLastDialogStorageCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getInt("lastdialogstoragecount", 0);
    }

    /**
     * Stores the value as an int, matching the getInt read in getLastDialogMemoryCount.
     */
    public static void setLastDialogMemoryCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastdialogmemorycount", count);
        editor.commit();
    }

    /**
     * Stores the value as an int, matching the getInt read in getLastDialogStorageCount.
     */
    public static void setLastDialogStorageCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastdialogstoragecount", count);
        editor.commit();
    }

    /**
     * The four touch board slots use the keys "touchBroad1" to "touchBroad4", as spelled. In slot
     * order they default to "Boost", "Lock", "FlashLight" and "MainScreen".
     */
    public static String getTouchBoardSlot1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad1", "Boost");
    }

    public static String getTouchBoardSlot2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad2", "Lock");
    }

    public static String getTouchBoardSlot3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad3", "FlashLight");
    }

    public static String getTouchBoardSlot4(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("touchBroad4", "MainScreen");
    }

    /**
     * Writes to the same "flashlight" file the slot getters read, so a stored value replaces that
     * slot's default.
     */
    public static void setTouchBoardSlot1(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad1", value);
        editor.commit();
    }

    public static void setTouchBoardSlot2(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad2", value);
        editor.commit();
    }

    public static void setTouchBoardSlot3(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad3", value);
        editor.commit();
    }

    public static void setTouchBoardSlot4(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_APPEND);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touchBroad4", value);
        editor.commit();
    }

    /**
     * Stores the value under "device_id" in the "flashlight" file.
     */
    public static void setDeviceId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("device_id", value);
        editor.commit();
    }

    /**
     * ThemeAdapter calls this with a theme's background drawable name, which acts as the theme id.
     */
    public static void setThemeId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("themeId", value);
        editor.commit();
    }

    /**
     * Defaults to "l_0", the same starting value ThemeAdapter holds for its selected theme.
     */
    public static String getThemeId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("themeId", "l_0");
    }

    public static void setIconId(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("iconId", value);
        editor.commit();
    }

    /**
     * Defaults to "theme_0_icon". ThemeAdapter writes the chosen theme's icon name here right
     * after setThemeId.
     */
    public static String getIconId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getString("iconId", "theme_0_icon");
    }

    public static boolean isSlot1Filled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        // The four slot flags all default to true until set.
        return prefs.getBoolean("miv1", true);
    }

    /**
     * Each slot flag has its own key, "miv1" to "miv4", so setting one slot never changes another.
     */
    public static void setSlot1Filled(Context context, boolean filled) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv1", filled);
        editor.commit();
    }

    public static boolean isSlot2Filled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getBoolean("miv2", true);
    }

    public static void setSlot2Filled(Context context, boolean filled) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv2", filled);
        editor.commit();
    }

    public static boolean isSlot3Filled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getBoolean("miv3", true);
    }

    public static void setSlot3Filled(Context context, boolean filled) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv3", filled);
        editor.commit();
    }

    public static boolean isSlot4Filled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        return prefs.getBoolean("miv4", true);
    }

    public static void setSlot4Filled(Context context, boolean filled) {
        SharedPreferences settings = context.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
        //存放数据
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("miv4", filled);
        editor.commit();
    }

    /**
     * Uses the application object held in FlashLightApp.instance instead of a caller's context, so
     * it works only once that field has been set.
     */
    public static SharedPreferences getPreferences() {
        return FlashLightApp.instance.getSharedPreferences("flashlight",
                Context.MODE_PRIVATE);
    }

    private static final String LAST_PUSH_MESSAGE_ID = "last_push_message_id";

    /**
     * Returns -1 when no message id has been stored.
     */
    public static int getLastPushMessageId() {
        return getPreferences().getInt(LAST_PUSH_MESSAGE_ID, -1);
    }

    public static void setLastPushMessageId(String lastPushMessageId) {
        // Parses the string before storing it. A null or non-numeric id throws
        // NumberFormatException, and nothing is saved.
        getPreferences().edit().putInt(LAST_PUSH_MESSAGE_ID, Integer.parseInt(lastPushMessageId)).apply();
    }

    private static final String PUSH_MESSAGE_SHOW_TYPE = "push_message_show_type";

    public static String getPushMessageShowType() {
        // Returns null, not an empty string, when no show type is stored.
        return getPreferences().getString(PUSH_MESSAGE_SHOW_TYPE, null);
    }

    public static void setPushMessageShowType(String type) {
        getPreferences().edit().putString(PUSH_MESSAGE_SHOW_TYPE, type).apply();
    }

    private static final String PUSH_MESSAGE_SHOW_DELAY = "push_message_show_delay";

    public static int getPushMessageShowDelay() {
        // Returns 0 when no delay is stored.
        return getPreferences().getInt(PUSH_MESSAGE_SHOW_DELAY, 0);
    }

    public static void setPushMessageShowDelay(int delay) {
        getPreferences().edit().putInt(PUSH_MESSAGE_SHOW_DELAY, delay).apply();
    }

    private static final String USER_COUNTRY = "user_country";

    public static String getUserCountry() {
        // Returns an empty string when no country is stored.
        return getPreferences().getString(USER_COUNTRY, "");
    }

    private static final String PUSH_MESSAGE = "push_message";

    public static void setPushMessage(String content) {
        getPreferences().edit().putString(PUSH_MESSAGE, content).apply();
    }

    /**
     * Returns an empty string when no message is stored.
     */
    public static String getPushMessage() {
        return getPreferences().getString(PUSH_MESSAGE, "");
    }
}
