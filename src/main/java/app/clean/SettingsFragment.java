/*
 * Builds the settings screen from R.xml.setting and reacts to changes of two preferences. For the
 * notification toolbar and assistive touch entries, it calls the matching
 * LightDetectService.NotificationToolbarManager method and logs the new value to Firebase.
 * Returning true from the change handler lets every change be saved.
 */
package app.clean;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.jaltezo.flashlight.service.LightDetectService;
import com.scroll.sos.flashlight.R;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
    
        // findPreference returns null for a key the XML lacks, and the next line would then throw,
        // so the setting resource must define both keys.
        Preference notification_toolbar = findPreference("notification_toolbar");
        notification_toolbar.setOnPreferenceChangeListener(this);
    
        Preference assistive_touch = findPreference("assistive_touch");
        assistive_touch.setOnPreferenceChangeListener(this);
 
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    
        String key = preference.getKey();
        if (key.equals("notification_toolbar")) {
            LightDetectService.NotificationToolbarManager.sendToolbarChange(getActivity());
            // The new value is logged in its string form, for example "true" or "false" for a
            // boolean.
            FirebaseTracker.getInstance(getActivity()).logEventWithParam("设置", "通知工具栏", newValue + "");
        } else if (key.equals("assistive_touch")) {
            LightDetectService.NotificationToolbarManager.sendAssistiveTouchChange(getActivity());
            FirebaseTracker.getInstance(getActivity()).logEventWithParam("设置", "AssistiveTouch", newValue + "");
        }
        // Returning false here would reject the change and keep the old value.
        return true;
    }
}
