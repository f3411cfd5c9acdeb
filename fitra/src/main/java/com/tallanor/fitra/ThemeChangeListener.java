/*
 * Applies a newly chosen theme at once: the value goes into MainActivity.current_theme and then
 * applyTheme is called. Returning true lets the preference store the new value.
 */
package com.tallanor.fitra;

import androidx.preference.Preference;

class ThemeChangeListener implements Preference.OnPreferenceChangeListener{
    final SettingsFragment fragment;

    ThemeChangeListener(SettingsFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

            fragment.ma.current_theme=(String) newValue;
           fragment.ma.applyTheme();
        return true;
    }
}
