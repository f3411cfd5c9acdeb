/*
 * Builds the About dialog: inflates about_layout, wires its exit button and its link text views,
 * fills in the installed version name and version code read from PackageManager, and returns an
 * AlertDialog that shows this view. All work happens in onCreateDialog, so the fragment must be
 * attached to an activity when the dialog is created.
 */
package com.tallanor.fitra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AboutFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog, not a layout container, becomes the
        // view's parent once setView is called below.
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.about_layout, null);

        Button btExit = dialogView.findViewById(R.id.buttonExit);
        btExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                getDialog().cancel();
            }
        });
        // LinkMovementMethod makes links inside these texts respond to taps; without it they are
        // displayed but do nothing when touched.
        TextView tv = dialogView.findViewById(R.id.tvSite);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv = dialogView.findViewById(R.id.tvForumMain);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv = dialogView.findViewById(R.id.tvForumAdd);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv = dialogView.findViewById(R.id.tvFitraPrivacy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv = dialogView.findViewById(R.id.tvAddPrivacy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        int build = 0;
        String version = "";
        // The lookup is for this app's own package; NameNotFoundException is rethrown unchecked,
        // so the dialog is not created at all and the defaults 0 and an empty string are never
        // shown.
        try
        {
            build = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionCode;
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }

        tv = dialogView.findViewById(R.id.tvVersion);
        tv.setText(getResources().getString(R.string.version) + " - " + version);

        tv = dialogView.findViewById(R.id.tvBuild);
        tv.setText(getResources().getString(R.string.build) + " - " + build);

        builder.setView(dialogView);
        return builder.create();
    }
}
