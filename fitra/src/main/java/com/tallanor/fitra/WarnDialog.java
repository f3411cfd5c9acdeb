package com.tallanor.fitra;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shown when a sixth file is chosen without a subscription.
 */
public class WarnDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warn_title)
                .setMessage(R.string.warn_max_files)
                .setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
