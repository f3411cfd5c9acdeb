/*
 * Builds the settings screen from root_preferences and adjusts the theme list to the device: it is
 * hidden on TV, uses its own entry set above API level 28 (P), and uses the standard set
 * otherwise. While the screen is shown on a phone, it hides the activity's floating button and
 * records itself and its navigation action in MainActivity; onStop shows the button again. The
 * subscription summary is refreshed on every resume from MainActivity's isSubscr flag and expiry
 * date.
 */
package com.tallanor.fitra;

import android.os.Build;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.text.DateFormat;

public class SettingsFragment extends PreferenceFragmentCompat {
    MainActivity ma;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
        ma=(MainActivity) getActivity();
        ListPreference lp=findPreference("theme");
        if(ma.startOnTV){
            lp.setVisible(false);
        }else if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
            lp.setEntries(R.array.themes_29);
            lp.setEntryValues(R.array.themes_values_29);
        }else{
            lp.setEntries(R.array.themes);
            lp.setEntryValues(R.array.themes_values);
        }
        // The current value comes from MainActivity, not from the stored preference. getEntry then
        // returns the label that matches it, or null if the value is not among the entry values.
        lp.setValue(ma.current_theme);
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(new ThemeChangeListener(this));
        // A tap opens the subscription dialog through SubscriptionClickListener.
        findPreference("subscription").setOnPreferenceClickListener(new SubscriptionClickListener(this));
    }
    @Override
    public void onStart(){
        super.onStart();
        if(!ma.startOnTV){
            ma.fabShow(false);
            ma.fragment=this;
            ma.actionId=R.id.action_ContFragment_to_SettingsFragment;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        updateSubscrInfo();
    }
    @Override
    public void onStop(){
       if(!ma.startOnTV){
            ma.fabShow(true);
        }
        super.onStop();
    }
    public void updateSubscrInfo(){
        Preference sp=findPreference("subscription");
        if(ma.isSubscr){
            sp.setSummary(getString(R.string.subscr_valid)+" "+DateFormat.getDateInstance().format(ma.subscriptionExpDate));
        }else{
            sp.setSummary(R.string.subscr_none);
        }
    }

}
