/*
 * Lets the app start only once a licence file exists in the app's data directory. If the file is
 * missing, a licenseDialog that cannot be cancelled is shown. Otherwise MainActivity is launched
 * with a "TV" extra taken from FiTraService.getDeviceType, and this activity finishes. copyLicense
 * writes the licence text into that file, so later starts skip the dialog; start and cancel are
 * the two ways out.
 */
package com.tallanor.fitra;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fenlanix.byteutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StartActivity extends AppCompatActivity {
    File licence;
    String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);



    }
    @Override
    protected void onStart(){
        super.onStart();
        path=getApplicationInfo().dataDir;
        licence=new File(path+"/licence.txt");
        if(!licence.exists()){
            licenseDialog ln=new licenseDialog();
            // Not cancelable, so neither back nor a touch outside can dismiss it without a choice.
            ln.setCancelable(false);
            ln.show(getSupportFragmentManager(),"license");
        }else{
            start();
        }
    }
    public void copyLicense(){
        try{
            licence.createNewFile();
            FileOutputStream fos = new FileOutputStream(licence);
            // The licence string is turned into bytes by byteutils and written in full before the
            // stream closes.
            fos.write(byteutils.convToBytes(getResources().getString(R.string.licence_text)));
            fos.close();
        }catch(IOException e){
            throw new RuntimeException(e);
        }

    }
    public void start(){
        int type= FiTraService.getDeviceType(this.getApplicationContext());
        Intent intent=new Intent(this,MainActivity.class);
        // A device type of 1 is passed as TV=true and any other value as false.
        intent.putExtra("TV",type==1);
        startActivity(intent);
        finish();
    }
    public void cancel(){
        finish();
    }
}
