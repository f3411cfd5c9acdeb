package com.tallanor.fitra;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tallanor.fitra.databinding.FirstRunLayoutBinding;

/**
 * The licence shown on first start. Accept writes the marker file and opens the main screen, Cancel
 * closes the app.
 */
public class licenseDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FirstRunLayoutBinding binding = FirstRunLayoutBinding.inflate(getActivity().getLayoutInflater());
        binding.textView12.setMovementMethod(new ScrollingMovementMethod());
        binding.btnStartRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity sa = (StartActivity) getActivity();
                dismiss();
                sa.copyLicense();
                sa.start();
            }
        });
        binding.btnCancelRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity sa = (StartActivity) getActivity();
                dismiss();
                sa.cancel();
            }
        });
        builder.setView(binding.getRoot());
        return builder.create();
    }
}
