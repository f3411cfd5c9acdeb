/*
 * Shows the subscription purchase card. On each resume, it either shows the active subscription
 * with its expiry date and makes the card open subscription management, or asks the IAP client to
 * fetch products. viewAvailableSubscriptions fills the card from the first entry of the client's
 * subscription list and makes a tap start the purchase; if the list is empty, it shows a try-later
 * message. The Cancel button cancels the dialog.
 */
package com.tallanor.fitra;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;

public class SubscrptionDialog extends DialogFragment {
    MainActivity ma=(MainActivity)getActivity();
    TextView subscrName, subscrPrice, subscrDescr, subscrAutoRen;
    Button cancelButton;
    ConstraintLayout purchaseConstr;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.purchase_layout, null);
        // Set here from the attached activity; the later methods read isSubscr,
        // subscriptionExpDate and iapClient through this field.
        ma=(MainActivity) getActivity();
        subscrName =view.findViewById(R.id.textVeiiwSubscName);
        subscrPrice=view.findViewById(R.id.textViewSubscrPrice);
        subscrDescr=view.findViewById(R.id.textViewSubscrDescr);
        subscrAutoRen=view.findViewById(R.id.textViewAutoRenewed);
        cancelButton=view.findViewById(R.id.purchCancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        // The whole card is the click target. Its listener is set later by updateSubscrInfo or
        // viewAvailableSubscriptions, depending on the subscription state.
        purchaseConstr=view.findViewById(R.id.purchaseConst);
        builder.setView(view);

        return builder.create();
    }
    public void onStart()
    {
        Dialog d = getDialog();
        // The dim flag is added before super.onStart shows the window.
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onStart();

    }
    @Override
    public void onResume() {
        super.onResume();
        updateSubscrInfo();
    }
    public void viewAvailableSubscriptions(){
         if(!ma.iapClient.subscriptionInfoList.isEmpty()){
             subscrName.setText(R.string.subscr_year_name);
             // Only the first product's price is shown; the name, description and renewal texts
             // are fixed yearly-subscription strings.
             subscrPrice.setText(ma.iapClient.subscriptionInfoList.get(0).price);
             subscrDescr.setText(R.string.subscr_year_info);
             subscrAutoRen.setText(R.string.auto_renwed);
            purchaseConstr.setOnClickListener(new View.OnClickListener() {



                 @Override
                 public void onClick(View view) {
                     ma.iapClient.startPurchase();
                 }
             });
         }else{
             subscrName.setText(R.string.subscr_no_list);
             subscrPrice.setText("");
             subscrDescr.setText(R.string.subscr_try_later);
             subscrAutoRen.setText("");
         }
    }
    public void updateSubscrInfo(){
        if(ma.isSubscr){
            subscrName.setText(R.string.subscr_year_name);
            // The expiry date is formatted in the default locale's default date style, after the
            // "valid" label.
            String strList=getResources().getString(R.string.subscr_valid)+" "+DateFormat.getDateInstance().format(ma.subscriptionExpDate);
            subscrDescr.setText(strList);
            subscrPrice.setText("");
            subscrAutoRen.setText(R.string.auto_renwed);
            purchaseConstr.setOnClickListener(new View.OnClickListener() {



                @Override
                public void onClick(View view) {
                    ma.iapClient.editSubscription();
                }
            });

        }else{
            // Nothing on the card changes in this branch; the products are only requested here.
            ma.iapClient.getProducts();
        }
    }
}
