/*
 * Confirms a transfer and then tracks it in one dialog. It first shows the peer device name, file
 * count and total size with OK and Cancel, then switches to a progress panel. The caller sets
 * devName, count, sz, imgres, send and progr before showing it. Actions go through the static
 * MainActivity.ibinder. Progress comes in as local broadcasts on PROGRESS_ACTION, and ProgReceiver
 * uses them to update the file name, size, percent and bar. For an incoming transfer, a Timer asks
 * the binder for its countdown once a second and shows it on the Cancel button.
 */
package com.tallanor.fitra;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class SendDialog extends DialogFragment {
    String devName;
    int count;
    long sz;
    /**
     * True for an outgoing transfer and false for an incoming one. It picks the texts, decides
     * which binder call OK makes, and decides whether the countdown timer runs.
     */
    public boolean send;
    /**
     * If this is true when the dialog is created, the dialog opens directly on the progress panel
     * and skips the confirmation view.
     */
    public boolean progr=false;
    public static final String PROGRESS_ACTION = "progr_action";
    int imgres;
    Button btnCnlTransf;
    Button btnCnl;
    ProgressBar progressBar;
    TextView tvFile;
    TextView tvOpSz;
    TextView tvProgr;
    TextView tvProgrCapt;
    LocalBroadcastManager lbm;
    ProgReceiver progReciver;
    ConstraintLayout dlgConstr;
    ConstraintLayout progrConstr;
    DialogTimerTask dlgTimerTask;
    Timer timer;
    DialogInterface.OnCancelListener cleanup;
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.notification_layout, null);
        dlgConstr=view.findViewById(R.id.dlgConstr);
        ImageView imgView=view.findViewById(R.id.imageViewType);
        imgView.setImageResource(imgres);
        TextView tdevName=view.findViewById(R.id.textViewDev),
                tcount=view.findViewById(R.id.textViewFilesNum),
                tsz=view.findViewById(R.id.textViewSumSz),
                info=view.findViewById(R.id.textViewInfo);
        tdevName.setText(devName);
        tcount.setText(Integer.toString(count));
        tsz.setText(Formatter.formatShortFileSize(getContext(), sz));
        if(send){
            info.setText(R.string.notif_send_text);
        }else{
            info.setText(R.string.notif_receive_text);
            // Only an incoming transfer gets the countdown, and it starts as soon as the dialog is
            // built.
            startTimer(60,getActivity());
        }
        Button btnOK=view.findViewById(R.id.buttonOk);
        btnOK.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {
                if(send){
                    if (MainActivity.ibinder != null) {
                        MainActivity.ibinder.startTransfer();
                    }
                }else{
                    if (MainActivity.ibinder != null) {
                        MainActivity.ibinder.startRecive();
                    }
                    // Stops the countdown polling once the user accepts; timer is non-null here
                    // because the receive branch in onCreateDialog started it.
                    timer.cancel();
                }
                // Switches to the progress panel at once instead of waiting for a "start"
                // broadcast.
                showProgress(true);
            }
        });
        btnCnl=view.findViewById(R.id.buttonCancel);
        btnCnl.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {
                if (MainActivity.ibinder != null) {
                    // This button belongs to the confirmation view, so it declines before the
                    // transfer runs; once the progress panel is up, onCancel uses cancelTransf
                    // instead.
                    MainActivity.ibinder.cancelReceive(send);
                }
                getDialog().cancel();
            }
        });
        progrConstr=view.findViewById(R.id.progConstr);
        btnCnlTransf=view.findViewById(R.id.buttonCancelTrans);
        progressBar=view.findViewById(R.id.progressBar);
        tvFile=view.findViewById(R.id.textViewFile);
        tvOpSz=view.findViewById(R.id.textViewOperSz);
        tvProgr=view.findViewById(R.id.textViewProgr);
        tvProgrCapt=view.findViewById(R.id.textViewProgCapt);
        if(send){
            tvProgrCapt.setText(R.string.progress_caption_send);
        }else{
            tvProgrCapt.setText(R.string.progress_caption_receive);
        }
        btnCnlTransf.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {
                // Calls the fragment's own onCancel(), not the DialogInterface callback, so the
                // running transfer is aborted through the binder before the dialog closes.
                onCancel();
            }
        });
        lbm = LocalBroadcastManager.getInstance(getActivity());
        progReciver = new ProgReceiver();
        // A receiver is registered for each created dialog. It is unregistered only in the cancel
        // listener below, which onDismiss runs.
        lbm.registerReceiver( progReciver, new IntentFilter(PROGRESS_ACTION));
        // DialogFragment puts its own cancel and dismiss listeners on the dialog, so the builder's
        // are not called; the fragment's onDismiss runs the cancel listener's cleanup.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getDialog().cancel();
            }
        });
        builder.setOnCancelListener(cleanup = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The timer exists only for incoming transfers, so it is null when sending.
                if(timer!=null){
                    try{
                        timer.cancel();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                lbm.unregisterReceiver(progReciver);
            }
        });
        builder.setView(view);
        if(progr){
            showProgress(true);
        }else{
            progrConstr.setVisibility(View.GONE);
        }

        return builder.create();
    }
    public void onStart()
    {
        // The dim flag is added before super.onStart, which shows the dialog window.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        super.onStart();
    }
    public void onCancel(){
        if (MainActivity.ibinder != null) {
            MainActivity.ibinder.cancelTransf(send);                               
        }
                getDialog().cancel(); 
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // cleanup is assigned in onCreateDialog, so this relies on the dialog having been created
        // before it is dismissed.
        cleanup.onCancel(dialog);
    }

    public void onDone(){
                getDialog().cancel();
    }



    /**
     * Each intent is checked in a fixed order: "done", then "start", then "timer", and anything
     * else counts as a progress update, so an intent carrying several flags takes the first match.
     * The done case sets the bar to 100, which puts "progress" on the same 0–100 scale.
     */
    public class ProgReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent){
            if(intent.getBooleanExtra("done",false)){
                              progressBar.setProgress(100);
                btnCnlTransf.setText(R.string.ok);

                // Replaces the cancel action, so the same button now only closes the dialog and
                // does not cancel a transfer that has already finished.
                btnCnlTransf.setOnClickListener(new View.OnClickListener() {



                    @Override
                    public void onClick(View view) {
                        onDone();

                    }
                });
            }else if (intent.getBooleanExtra("start",false)){
                // Stops the receive countdown the same way the OK handler does; the timer is only
                // set when receiving.
                if(!send&&timer!=null){
                    timer.cancel();
                }
                showProgress(true);
            }else if(intent.getBooleanExtra("timer",false)){
                // Shows the "seconds" extra in the percent label; if the extra is missing, 0 is
                // shown.
                tvProgr.setText(Integer.toString(intent.getIntExtra("seconds",0)));
            }else{
                String fName=intent.getStringExtra("filename");
                // A missing size extra becomes 0 and is shown as a zero size; a missing filename
                // gives null, which TextView shows as empty.
                long fSize=intent.getLongExtra("size",0);
                String strSize=Formatter.formatShortFileSize(context,fSize);
            tvFile.setText(fName);
                tvOpSz.setText(strSize);
                int progress=intent.getIntExtra("progress",0);
                tvProgr.setText(Integer.toString(progress));
                progressBar.setProgress(progress);
            }
        }
    }
    /**
     * Runs the task at once (delay 0) and then every 1000 ms on the Timer's background thread. The
     * activity is kept so the task can post UI changes to the main thread.
     */
    public void startTimer(int timerSeconds, final Activity activ){
       timer=new Timer();
       dlgTimerTask=new DialogTimerTask();
       dlgTimerTask.activity=activ;
        timer.schedule(dlgTimerTask,0,1000);
    }
    public class DialogTimerTask extends TimerTask{
        Activity activity;
        @Override
        public void run() {
            // This runs off the UI thread, so the button text is set through runOnUiThread. A
            // count of 5 shows "Cancel 5"; a negative count such as -1 cancels the shared timer
            // and ends the polling.
            final int t=MainActivity.ibinder.getTimerCount();
            if(t>=0){
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      btnCnl.setText("Cancel "+t);

                  }
              });

            }else{
                timer.cancel();
            }

        }



    }
    /**
     * Switches between the confirmation panel and the progress panel so that exactly one of them
     * is visible.
     */
    public void showProgress(boolean prg){
        if(prg){
            dlgConstr.setVisibility(View.GONE);
            progrConstr.setVisibility(View.VISIBLE);
        }else{
            dlgConstr.setVisibility(View.VISIBLE);
            progrConstr.setVisibility(View.GONE);
        }
    }
}
