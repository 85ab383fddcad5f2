/*
 * Full-screen splash that, 800 ms after each resume, adds a settings row if the first-run value
 * isn't 1, then opens exactly one next screen and finishes. WelcomeActivity opens when isFirstRun
 * is still not above zero, and LoginActivity when the user isn't logged in. RecordActivity opens
 * when the recording flag is set and a BLE device is connected; otherwise MainActivity opens, with
 * isStarted set unless the flag had to be cleared.
 */
package com.britetra.vertex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;

public class SplashScreenActivity extends Activity {
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        View decorView = getWindow().getDecorView();
        // Lays out the content behind the system bars, with stable insets.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume and posts a new delayed route; onPause drops it.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending route is dropped at every pause; the next resume posts a new one.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    private void init(){
        AppDatabase db=AppDatabase.getInstance(this);
        // Each init makes a new Handler, and onPause clears only the latest one.
        mHandler = new Handler();
        mHandler.postDelayed(()->{
            // Any value other than 1, including 0, adds a new row built by insertSystemSetting.
            if(db.sysDao().isFirstRun()!=1){
                sysEntity sysEntity=new sysEntity();
                sysEntity.insertSystemSetting();
                db.sysDao().add(sysEntity);
            }
            Intent intent;
            if(db.sysDao().isFirstRun()>0){
                if(db.sysDao().isLogin()) {
                    // The flag lives in the "record_preference" shared preferences and defaults to
                    // false when absent.
                    if(getSharedPreferences("record_preference",MODE_PRIVATE).getBoolean("isRecording",false)){
                        if(BSN_Application.getBLE().getAllConnectedDevice().size()>0){
                            intent=new Intent(this,RecordActivity.class);
                            // If RecordActivity is already in the task, the activities above it
                            // are cleared and the existing instance receives the intent instead of
                            // a new one being created.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }else{// recording flag left set without a connected device
                            getSharedPreferences("record_preference",MODE_PRIVATE).edit().putBoolean("isRecording",false).apply();
                            intent=new Intent(this,MainActivity.class);
                        }
                    }else {
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("isStarted",true);
                        intent = new Intent(this, MainActivity.class).putExtras(bundle);
                    }
                }else {
                    intent= new Intent(this, LoginActivity.class);
                }
            }else{
                intent= new Intent(this, WelcomeActivity.class);
            }
            startActivity(intent);
            // Finishing keeps back on the next screen from returning to the splash.
            finish();
        }, 800);
    }

}
