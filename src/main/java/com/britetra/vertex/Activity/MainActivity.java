/*
 * Hosts the main screen: a body container whose fragment is swapped by a bottom navigation bar,
 * and a record button that opens RecordActivity for the most recent user. onCreate loads the
 * dashboard, creates the preferences helper and database that the static getters expose, and asks
 * for permissions. When launched with isStarted, it also renews the session token over Retrofit
 * and logs out to the splash screen if the server returns an empty token. Back pops the fragment
 * back stack; once that is empty, it needs a second press within two seconds to exit. Image-crop
 * results are passed to a listener that a fragment registers.
 */
package com.britetra.vertex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.britetra.vertex.Connection.models.login.LoginModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.browser_fragment;
import com.britetra.vertex.Fragment.dashboard_fragment;
import com.britetra.vertex.Fragment.reports_list_fragment;
import com.britetra.vertex.Fragment.user_add_fragment;
import com.britetra.vertex.Fragment.user_list_fragment;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Interface.Interface_crop_image;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.exception.BleException;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.net.URL;

import org.andresoviedo.util.android.AndroidURLStreamHandlerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends FragmentActivity {
    /**
     * Package-visible and static; each onCreate replaces it, and getPrefTools hands it out.
     */
    static PreferenceTools mPref;
    private static AppDatabase db;
    private Service mTService;
    private BottomNavigationView mNavigation;
    /**
     * Stays true for two seconds after a first back press with an empty back stack.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Null until setCropImage_Listener is called; onActivityResult then skips forwarding.
     */
    private Interface_crop_image listener_cropImage=null;
    /**
     * Static so the static btn_record method can click it; null until initNavigation has run.
     */
    private static ImageView btn_record;

    public static PreferenceTools getPrefTools(){return mPref;}
    public static AppDatabase getDb() {return db;}

    static {
        System.setProperty("java.protocol.handler.pkgs", "org.andresoviedo.util.android");
        URL.setURLStreamHandlerFactory(new AndroidURLStreamHandlerFactory());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // commit only schedules the transaction, so the dashboard attaches after onCreate has set
        // mPref and db.
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_body, new dashboard_fragment()).commit();

        mPref=new PreferenceTools(this);
        db=AppDatabase.getInstance(this);
        mPref.askPermission();

        mNavigation=findViewById(R.id.navigation);
        initNavigation();

        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            // SplashScreenActivity sets this flag for a logged-in user with no recording in
            // progress.
            boolean isStarted=extras.getBoolean("isStarted",false);
            if(isStarted){
                mTService=new Provider().getTService();
                Log.e("Main","getToken: "+db.sysDao().getToken());
                // Sends the stored token and the device id. A non-empty token in a successful
                // reply replaces the stored one; an empty one logs out and restarts at the splash
                // screen. An unsuccessful reply or a network failure leaves the stored token
                // unchanged.
                mTService.Token(db.sysDao().getToken(),mPref.getDevice().getDeviceId()).enqueue(new Callback<LoginModel>() {
                    @Override
                    public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                        if(response.isSuccessful()) {
                            if (!TextUtils.isEmpty(response.body().getToken())) {
                                db.sysDao().setToken(response.body().getToken());
                            } else {
                                db.sysDao().setLogout();
                                startActivity(new Intent(MainActivity.this, SplashScreenActivity.class));
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginModel> call, Throwable t) {

                    }
                });
            }
        }
    }

    private void initNavigation() {
        mNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                FragmentManager supportFragmentManager=getSupportFragmentManager();
                // With a null name, POP_BACK_STACK_INCLUSIVE empties the whole back
                // stack before the tab's fragment replaces the body.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        supportFragmentManager.beginTransaction().replace(R.id.fm_body, new dashboard_fragment()).commit();
                        return true;
                    case R.id.nav_device:
                        supportFragmentManager.beginTransaction().replace(R.id.fm_body, new browser_fragment()).commit();
                        return true;
                    case R.id.nav_user:
                        // The tags "userList" and "reportList" let these fragments be found later
                        // by findFragmentByTag.
                        supportFragmentManager.beginTransaction().replace(R.id.fm_body,new user_list_fragment(),"userList").commit();
                        return true;
                    case R.id.nav_report:
                        supportFragmentManager.beginTransaction().replace(R.id.fm_body , new reports_list_fragment(),"reportList").commit();
                        return true;
                }
                // For an unknown item id, returning false leaves the bar's selection unchanged.
                return false;
            }
        });

        btn_record=findViewById(R.id.btn_record);
        btn_record.setOnClickListener(view -> {
            // lastUser below 1 means no user exists, which gives alarm 14; with a user but no
            // connected device, alarm 15 is shown instead.
            int lastUser = db.userDao().lastUser();

            if (lastUser < 1) {
                mPref.dialogAlarm(14,false,null);
            } else if (BSN_Application.getBLE().getAllConnectedDevice().size() < 1) {
                mPref.dialogAlarm(15,false,null);
            } else {
                Bundle b = new Bundle();
                b.putInt("userId", lastUser);
                // Recording needs an MTU of 392; change it before starting
                if(BSN_Service.getMTU()!= 392){
                    mPref.dialogLoading(10,null);
                    // The request is asynchronous, and RecordActivity starts only in onMtuChanged.
                    // Success stores 392 in BSN_Service so the next press skips the request;
                    // failure closes the loading dialog and shows an MTU error message.
                    BleManager.getInstance().setMtu(BSN_Application.getConnected_Vertex(), 392, new BleMtuChangedCallback() {
                        @Override
                        public void onSetMTUFailure(BleException exception) {
                            Log.e("BriteTra","onSetMTUFailure:"+exception.getDescription());
                            mPref.dialogLoading(0,null);
                            mPref.SnackMSG(getString(R.string.error_mtu),1);
                        }
                        @Override
                        public void onMtuChanged(int mtu) {
                            Log.e("BriteTra","onMtuChanged to Default Value:392");
                            BSN_Service.setMTU(392);
                            mPref.dialogLoading(0,null);
                            Fragment fragment1=getSupportFragmentManager().findFragmentByTag("report_fragment");
                            if(fragment1!=null){
                                getSupportFragmentManager().beginTransaction().remove(fragment1).commit();
                                Log.e("report_fragment","removed:)");
                            }else{
                                Log.e("report_fragment","NOT removed:|");
                            }
                            startActivity(new Intent(MainActivity.this, RecordActivity.class).putExtras(b));
                        }
                    });
                }else {
                    startActivity(new Intent(this, RecordActivity.class).putExtras(b));
                }
                // Runs in both paths right after the start or the MTU request is issued. It
                // removes any "report_fragment" and pops one back-stack entry.
                Fragment fragment=getSupportFragmentManager().findFragmentByTag("report_fragment");
                if(fragment!=null){
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    getSupportFragmentManager().popBackStack();
                    Log.e("report_fragment","removed:)");
                }else{
                    Log.e("report_fragment","NOT removed:|");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        int count=getSupportFragmentManager().getBackStackEntryCount();
        if(count==0) {
            Log.e("onBackPressed","fragment: no backStack fragment");
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            }else{
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

                // Resets the flag after 2000 ms. A second press at 1.5 s exits; at 2.5 s the toast
                // shows again instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
            }


        }else{
            Log.e("onBackPressed","backStack exist: "+count);
            getSupportFragmentManager().popBackStackImmediate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // The crop activity returns the image URI under "path". getBitmap is used only as a
            // read check: its bitmap is discarded, and an IOException skips the listener.
            case user_add_fragment.REQUEST_IMAGE: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = intent.getParcelableExtra("path");
                    try {
                        MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        if(listener_cropImage!=null)listener_cropImage.croppedImage(resultUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setCropImage_Listener(Interface_crop_image listener){
        listener_cropImage=listener;
    }

    /**
     * Clicks the record button of the most recently created MainActivity, running the same user,
     * device and MTU checks; it needs initNavigation to have run.
     */
    public static void btn_record(){
        Log.e("Mainactivity","btn_record()");
        btn_record.performClick();
    }

}
