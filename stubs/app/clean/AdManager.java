// Stand-in for the ad service and its remote config (a vendor service, not rebuilt here). No ad
// ever loads: every "loaded / ready" check answers false, nothing is shown, no ad view is given,
// and config lookups answer the default passed in. The once-shown flags are kept as set.
package app.clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdManager {

    private static final String TAG = "AdManager";

    public static boolean initialized;
    public static Tracker tracker;

    private static AdManager instance;

    private final SharedPreferences flags;

    private AdManager(Context context) {
        flags = context.getSharedPreferences("ad_manager", Context.MODE_PRIVATE);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AdManager(app != null ? app : context);
        }
        return instance;
    }

    public void init(String appId) {
        Log.d(TAG, "init " + appId + ": no ad service here");
    }

    public void setActive(boolean active) {
    }

    public void requestAds() {
    }

    public void preloadAds() {
    }

    public void pause() {
    }

    public void resume() {
    }

    // Remote config: no config service, so the default stands.
    public String getConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    // Full-screen ad
    public void loadFullAd() {
    }

    public boolean isFullAdLoaded() {
        return false;
    }

    public boolean isFullAdReady() {
        return false;
    }

    public boolean isFullAdAvailable() {
        return false;
    }

    public boolean shouldShowFullAd() {
        return false;
    }

    public void showFullAd() {
    }

    public void showFullAd(String place) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    // Ad slots (native / banner)
    public void loadAd(int slot) {
    }

    public boolean isAdReady(int slot) {
        return false;
    }

    public View getAdView(int slot) {
        return null;
    }

    public View getBannerView() {
        return null;
    }

    public void loadAd(int slot, ViewGroup container, ViewGroup.LayoutParams params) {
    }

    public void addAdView(int slot, ViewGroup container, ViewGroup.LayoutParams params) {
    }

    public void showBanner(int slot, ViewGroup container, ViewGroup.LayoutParams params) {
    }

    public void showAdInContainer(int slot, ViewGroup container, ViewGroup.LayoutParams params) {
    }

    // Once-shown flags, kept across launches
    public boolean isDialogShown(int slot) {
        return flags.getBoolean("dialog_shown_" + slot, false);
    }

    public void markShown(int slot) {
        flags.edit().putBoolean("dialog_shown_" + slot, true).apply();
    }

    public boolean hasAdBeenShown(int slot) {
        return flags.getBoolean("ad_shown_" + slot, false);
    }

    public void markAdShown(int slot) {
        flags.edit().putBoolean("ad_shown_" + slot, true).apply();
    }

    public boolean isFlagSet(int flag) {
        return flags.getBoolean("flag_" + flag, false);
    }

    public void setFlag(int flag) {
        flags.edit().putBoolean("flag_" + flag, true).apply();
    }
}
