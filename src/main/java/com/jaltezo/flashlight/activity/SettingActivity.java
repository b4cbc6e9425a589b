/*
 * Hosts SettingsFragment in the content container and shows an action-bar up arrow that closes the
 * screen. The fragment is added with replace, so a recreated activity does not stack a second copy
 * in that container.
 */
package com.jaltezo.flashlight.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.scroll.sos.flashlight.R;

import app.clean.SettingsFragment;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        // Clears the action-bar icon so only the up arrow shows.
        mActionBar.setIcon(null);

        getFragmentManager().beginTransaction()
                .replace(R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; all others go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
