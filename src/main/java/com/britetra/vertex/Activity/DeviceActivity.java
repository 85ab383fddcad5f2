/*
 * Shows one connected BLE device. onCreate matches the MAC from the launching intent against the
 * devices connected now, fills in the name and MAC views, and starts BSN_Service with that device;
 * if nothing matches it shows an error and finishes. initView then builds the Data and Calibration
 * tabs and the device-info and close buttons. While resumed, the activity takes battery,
 * connection and hardware-data events from the default EventBus, which repaint the battery arc,
 * raise disconnect alarms and close the loading dialog. Preferences, database, hardware data and
 * pager sit in static fields so that static getters and setPagingEnabled can reach them.
 */
package com.britetra.vertex.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.britetra.vertex.Fragment.DF_BottomSheet.deviceInfo_df;
import com.britetra.vertex.Fragment.Device.calibration_fragment;
import com.britetra.vertex.Fragment.Device.data_fragment;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.ViewPagerAdapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_BroadcastReceiver;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.CustomViewPager;
import com.britetra.vertex.Utility.HW_interface;
import com.britetra.vertex.Utility.Interface.yesnoHandler;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.eventbus.Event_battery;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;
import com.britetra.vertex.Utility.eventbus.Event_data;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceActivity extends AppCompatActivity {
    public String TAG = "DeviceActivity";
    /**
     * True only between the end of onResume and onPause; notifyBleConnection uses it to choose
     * between showing an alarm now and keeping it in alarmType.
     */
    private boolean isInFront;
    private Context mContext;
    /**
     * Static and null until onCreate finds a match; every status-1 connection event clears it
     * again, so readers such as the device-info button must allow for null.
     */
    public static BleDevice bleConnected;
    private BleManager mBleManager;
    private List<BleDevice> bleConnected_List;
    private TextView mBattery_tv;
    private CircleProgress mBattery;
    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    private int file_line = 0;
    /**
     * 0 means no pending alarm; otherwise it holds the dialogAlarm kind (2 when the device
     * reported it was turned off, 1 otherwise) until the next onResume shows it.
     */
    private int alarmType = 0;
    private Handler mHandler = new Handler();
    /**
     * These statics hold the values set by the most recent onCreate, initView or data event, and
     * stay null until then.
     */
    private static PreferenceTools mPref;
    private static AppDatabase db;
    /**
     * Last hardware state delivered by Event_data, and null before the first one; it is cleared
     * when the activity finishes.
     */
    private static HW_interface mHW_interface;
    private static CustomViewPager viewPager;

    public static PreferenceTools getPref() {
        return mPref;
    }

    public static AppDatabase getDb() {
        return db;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        mContext=DeviceActivity.this;
        mPref=new PreferenceTools(mContext);
        db=AppDatabase.getInstance(mContext);
        // Looks up the device whose MAC came in the "deviceMac" extra among the devices connected
        // now. With no extras or no connected devices the activity finishes. The device of an
        // earlier screen is dropped first, so a MAC not connected now finds none.
        bleConnected=null;
        bleConnected_List=BSN_Application.getBLE().getAllConnectedDevice();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null && bleConnected_List.size()>0){
            String mac=bundle.getString("deviceMac");
            for(int i=0;i<bleConnected_List.size();i++){
                // A missing deviceMac extra gives null, which equals no MAC, so that case ends in
                // the error toast below.
                if(bleConnected_List.get(i).getMac().equals(mac)) {
                    bleConnected = bleConnected_List.get(i);
                    Log.e("bleConnected", bleConnected.getMac());
                    break;
                }
            }
            if(bleConnected==null){
                Toast.makeText(this, R.string.err_vertex, Toast.LENGTH_SHORT).show();
                finish();
            }else{
                TextView tv_name=findViewById(R.id.vertex_name);tv_name.setText(bleConnected.getName());
                TextView textView=findViewById(R.id.tracker_mac);  textView.setText(bleConnected.getMac());
                // The matched device goes into the same bundle under "bleDevice", so the service
                // gets both the MAC string and the parcelled device.
                bundle.putParcelable("bleDevice",bleConnected);

                Intent serviceIntent=new Intent(this,BSN_Service.class).putExtras(bundle);
                serviceIntent.setAction("Service_Vertex_Start");
                startService(serviceIntent);
            }
        }else{
            Toast.makeText(this, R.string.err_vertex, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Also runs on the error paths: finish only schedules the close, and the views from
        // setContentView still exist.
        initView();
    }



    /**
     * Does nothing until initView has stored the pager.
     */
    public static void setPagingEnabled(boolean status) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(status);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume: ","yes");
        // Registration lasts until onPause, so the subscriber methods below run only while the
        // activity is resumed.
        EventBus.getDefault().register(this);
        // Shows, once, an alarm that arrived while the activity was in the background.
        if (alarmType>0) {
            mPref.dialogAlarm(alarmType,true,null);
            alarmType=0;
        }
        isInFront=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront=false;
        EventBus.getDefault().unregister(this);
        // Cleanup happens only when the activity is leaving for good; a plain pause, such as
        // another screen on top, keeps the loading dialog, pending handler messages and hardware
        // variables.
        if(isFinishing()) {
            mPref.dialogLoading(0,null);
            mHandler.removeCallbacksAndMessages(null);
            if(mHW_interface!=null){mHW_interface.Clear_all_var();}
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Only the visible tab's fragment is resumed. The addFragment order fixes the positions,
        // Data at 0 and Calibration at 1, and onBackPressed relies on index 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new data_fragment(), "Data");
        adapter.addFragment(new calibration_fragment(), "Calibration");
        viewPager.setAdapter(adapter);
    }
    private void initView(){
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        TabLayout tabContainer =findViewById(R.id.tab_layout);
        tabContainer.setupWithViewPager(viewPager);

        mBattery=findViewById(R.id.battery_progress);
        mBattery_tv=findViewById(R.id.battery_tv);

        // The dialog gets whatever bleConnected holds at click time, which is null after a
        // disconnect event.
        findViewById(R.id.btn_device_info).setOnClickListener(view->new deviceInfo_df(mContext,bleConnected).show(getSupportFragmentManager(),"bodyLocation_dialogFragment"));
        findViewById(R.id.btn_close).setOnClickListener(view->onBackPressed());

    }

    @Override
    public void onBackPressed() {
        // While calibration step 2 runs, back asks yes/no (dialog 11). Accepting sends the Stop
        // command, clears the flag and calls onBackPressed again, which then takes the else
        // branch; cancelling leaves the screen as it is.
        if(BSN_Service.getHW_interface().step2_calibration) {
            mPref.dialogYesNo(11,false, new yesnoHandler() {
                @Override
                public void onAccept() {
                    BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Stop());
                    BSN_Service.getHW_interface().step2_calibration=false;
                    onBackPressed();
                }

                @Override
                public void onCancel() {
                }
            });
        }else{
            // On the Calibration tab, back closes the activity at once; on other tabs it pops the
            // fragment back stack first.
            if (viewPager.getCurrentItem() == 1) {
                finish();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBattery(Event_battery intentServiceResult){
        int percent=intentServiceResult.getPercent();
        // Colour bands: below 20 is low, 20 to 69 medium, 70 and up full. For example, 45 gives
        // the medium colours and 70 gives full.
        if(percent<20){
            mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_low));
        }else if(percent<70) {
            mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_med));
        }else{
            mBattery.setGradientColors(getResources().getIntArray(R.array.arcBattery_full));
        }
        mBattery_tv.setText(String.format(getString(R.string.ble_battery),percent));
        mBattery.setValue(percent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult){
        int status=intentServiceResult.getStatus();
        // Other statuses are ignored. Status 1 drops the matched device, re-reads the connected
        // list and raises the alarm.
        if(status==1) {
            BleDevice bleDevice = intentServiceResult.getBleDevice();
            boolean Flag_turnedOff=intentServiceResult.isTurnedOff();
            // The event's device may be null, so the log guards it.
            Log.e("service interface",bleDevice==null ?  "turned off" : bleDevice.getDevice().getName());
            bleConnected=null;
            bleConnected_List=BSN_Application.getBLE().getAllConnectedDevice();
            // Show the alarm now, or keep it until the activity is resumed
            if(isInFront){
                mPref.dialogAlarm(Flag_turnedOff ? 2 : 1,true,null);
            }else{
                alarmType=Flag_turnedOff ? 2 : 1;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyData_HW(Event_data intentServiceResult){
        // The event's object replaces the shared one. A true Status is logged and reset to false;
        // a false Status closes the loading dialog.
        mHW_interface=intentServiceResult.getData();
        if(mHW_interface.Status){
            Log.e("TrackerActivity","CMD Status => true");
            mHW_interface.Status=false;
        }else{
            mPref.dialogLoading(0,null);
            Log.e("mHW_interface.Status","=> false");
        }
    }

}
