/*
 * Opens the subscription dialog when the subscription entry in settings is tapped, but only while
 * IAPclient reports that in-app purchases are supported. Returning false leaves the click open to
 * further default handling.
 */
package com.tallanor.fitra;

import androidx.preference.Preference;

class SubscriptionClickListener implements Preference.OnPreferenceClickListener{
    final SettingsFragment fragment;
    SubscriptionClickListener (SettingsFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A new dialog is made for each click and shown through the activity's fragment manager.
        SubscrptionDialog subscrptionDialog=new SubscrptionDialog();
        if(!subscrptionDialog.isAdded()){
            if(IAPclient.isSupportIap){
                subscrptionDialog.show(fragment.ma.getSupportFragmentManager(),"subscrpton");
            }else if(IAPclient.iapErrCodeOther==0){
                int iapErrCode=IAPclient.iapErrCode;
            }
        }
        return false;
    }

}
