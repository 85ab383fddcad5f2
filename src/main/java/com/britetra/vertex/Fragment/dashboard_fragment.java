/*
 * Shows a dashboard with user and record counts, storage, links to the profile, preferences,
 * website and mail, and manages a list of Bluetooth LE devices. The switch runs initBL, which
 * lists the devices already connected and then, after a 200 ms wait with GPS and Bluetooth on,
 * starts a scan whose named, validated results are added to the adapter. Tapping a row's connect
 * button cancels any running scan and asks BSN_Service to connect. Results come back as EventBus
 * events, delivered only between onResume and onPause, and as broadcast callbacks; both update the
 * remembered row through mPref.btn_connect. A disconnect seen while in the background is stored in
 * alarmType and replayed in onResume.
 */
package com.britetra.vertex.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.Fragment.DF.preference_df;
import com.britetra.vertex.Fragment.DF.profile_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.BLDeviceAdapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_BroadcastReceiver;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.eventbus.Event_battery;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets Bluetooth state-change and ACL-disconnect callbacks through the BSN_BroadcastReceiver
 * listener interface; the OTG status callback is left empty.
 */
public class dashboard_fragment extends Fragment implements BSN_BroadcastReceiver.BroadcastListener {
    public static final String TAG = "dashboard_fragment";
    /**
     * Kept across onCreateView calls, and used by initBLView to look up its widgets.
     */
    View view;
    private Activity mActivity;
    private AppDatabase db;
    private PreferenceTools mPref;

    //Bluetooth
    private final Handler mHandler = new Handler();
    private BleDevice bleConnected;
    private RecyclerView rv;
    private BLDeviceAdapter mAdapter;
    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    private SwitchCompat btn_switch;
    private TextView mBtn_scan;

    /**
     * True only between onResume and onPause; onBleDisconnect uses it to choose between reacting
     * now and deferring through alarmType.
     */
    private boolean isInFront;
    //1 = device disconnected, 2 = bluetooth turned off while in background
    private int alarmType = 0;

    private boolean isBleActive = false;
    private boolean isGpsActive = false;
    /**
     * Holds the last value returned by mPref.btn_connect, or a value set directly after a
     * disconnect or a removal.
     */
    private boolean allowConnect = true;
    private LocationManager mLocationManager;
    /**
     * Row view of the device whose connect button was last pressed, or that was found connected.
     * Button states and battery updates go to this row, and it is cleared when the device drops.
     */
    private View rowConnected;
    /**
     * Backing list handed to the adapter when it is built.
     */
    private List<BleDevice> rowList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting here requires the host context to be an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated over the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // Passing attachToRoot as false leaves it to the fragment manager to attach the view
            // to the container.
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        } catch (InflateException e) {
            // On failure the field keeps its previous value, which may be null, and that value is
            // returned.
            Log.e(TAG, "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPref = new PreferenceTools(getContext());
        db = AppDatabase.getInstance(getContext());

        TextView user = view.findViewById(R.id.count_users);
        TextView record = view.findViewById(R.id.count_records);
        TextView storage = view.findViewById(R.id.count_storage);
        // Both counts are read from the Room DAOs once, when the view is created.
        user.setText(String.valueOf(db.userDao().getCount()));
        record.setText(String.valueOf(db.recordDao().getCount()));
        storage.setText(mPref.getStorage());

        // The change listener has an empty body, so the counts are not refreshed after the profile
        // is edited.
        view.findViewById(R.id.frame_profile).setOnClickListener(v -> new profile_df(mActivity, new profile_df.ProfileChangeListener() {//==================profile
            @Override
            public void onChange() {

            }
        }).show(getFragmentManager(), "profile_dialogFragment"));

        view.findViewById(R.id.btn_config).setOnClickListener(v -> new preference_df(mActivity).show(getFragmentManager(), "preference_dialogFragment"));

        view.findViewById(R.id.btn_website).setOnClickListener(v -> {//===============================================================Website
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://acmedevices.example/"));
            startActivity(browserIntent);
        });

        view.findViewById(R.id.btn_mail).setOnClickListener(v -> {//=========================================================================Mail
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@acmedevices.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "From Vertex App");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Acme Devices\n");
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        });

        //get App version name
        TextView version_txt = view.findViewById(R.id.app_version);
        // Inserts the version name into the string resource's format template.
        version_txt.setText(String.format(getString(R.string.setting_update_desc), mPref.appVersionName()));

        // Hides the notification button while the preferences report that a recording is running.
        if (mPref.getRecording()) {
            view.findViewById(R.id.btn_notification).setVisibility(View.GONE);
        }

        //==============================================================================================Bluetooth
        mPref.askPermission();

        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        // Read before initBLView so that the switch starts out matching the adapter's real state.
        isBleActive = BSN_Application.getBLE().isBlueEnable();
        initBLView();
        // Brings Bluetooth in line with the switch: if checked, it enables and scans; if
        // unchecked, it disables Bluetooth.
        initBL();
        // The same receiver is registered once for each filter. The listener is set afterwards,
        // and the receiver is unregistered in onDestroyView.
        IntentFilter[] intentFilters = {new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)};
        mBSN_BroadcastReceiver = new BSN_BroadcastReceiver();
        mActivity.registerReceiver(mBSN_BroadcastReceiver, intentFilters[0]);
        mActivity.registerReceiver(mBSN_BroadcastReceiver, intentFilters[1]);
        mBSN_BroadcastReceiver.setOn_BroadcastListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering and unregistering in onResume and onPause means battery and connection
        // events reach this fragment only while it is resumed.
        EventBus.getDefault().register(this);
        // Replays a disconnect that happened in the background. 2 shows the Bluetooth-off alarm; 1
        // resets the row's button to state 3 and drops the row. Each one is replayed once.
        if (alarmType > 0) {
            if (2 == alarmType) {
                mPref.dialogAlarm(2, false, null);
            } else {
                allowConnect = mPref.btn_connect(3, rowConnected);
                rowConnected = null;
            }
            alarmType = 0;
        }
        // Set after the replay, so a disconnect arriving later is handled at once instead of being
        // stored.
        isInFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed connects and initBL checks, so they don't run against a destroyed
        // view.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        // A scan state code other than -1 means a scan is running, the same test startBtn uses for
        // idle.
        if (BSN_Application.getBLE().isBlueEnable() && BSN_Application.getBLE().getScanSate().getCode() != -1)
            BSN_Application.getBLE().cancelScan();

        // Pairs with the registrations made in onViewCreated.
        mActivity.unregisterReceiver(mBSN_BroadcastReceiver);
    }

    @Override
    public void onOTG_Status(boolean connect) {
    }

    private void initBLView() {
        btn_switch = view.findViewById(R.id.btn_switch);
        Log.e(TAG, "initView: isBleActive " + isBleActive);
        btn_switch.setChecked(isBleActive);
        // Every click re-runs initBL, which reads the switch's new checked state.
        btn_switch.setOnClickListener(view -> initBL());

        mBtn_scan = view.findViewById(R.id.scanBtn);
        mBtn_scan.setOnClickListener(view -> startBtn());
        rv = view.findViewById(R.id.list_device);
        mAdapter = new BLDeviceAdapter(mActivity, rowList, new BLDeviceAdapter.deviceEventHandler() {
            @Override
            public void onConnectBtn(String bleMac, BleDevice bleDevice, View row) {
                // Remembered so that later connection events can update this row's button.
                rowConnected = row;
                if (!BSN_Application.getBLE().isConnected(bleDevice)) {
                    //==========================================================connect
                    int delay = 0;
                    // For example, if a scan is running it is cancelled, the connect waits 300 ms
                    // and the button text is reset; if the scanner is idle, the delay stays 0.
                    if (BSN_Application.getBLE().getScanSate().getCode() != -1) {
                        BSN_Application.getBLE().cancelScan();
                        delay = 300;
                        mBtn_scan.setText(R.string.BL_scan);
                    }
                    // BSN_Service performs the connection from the "Connect" action and the
                    // "bleDevice" parcel; its outcome returns as an Event_connectionBle.
                    mHandler.postDelayed(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bleDevice", bleDevice);
                        Intent intentService = new Intent(mActivity, BSN_Service.class).putExtras(bundle);
                        intentService.setAction("Connect");
                        mActivity.startService(intentService);
                    }, delay);
                } else {
                    //============================================================disconnect
                    BSN_Application.getBLE().disconnect(bleDevice);
                    allowConnect = mPref.btn_connect(3, row);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPowerBtn(String bleMac, BleDevice bleDevice, View row) {
                //==========================================================shutdown
                if (!BSN_Service.getHW_interface().get_Offline_Capture_Status() && !mPref.getRecording()) {
                    mPref.dialogLoading(14, null);
                    BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Shutdown_cmd());
                } else {
                    mPref.dialogAlarm(13, false, null);
                }
            }

            @Override
            public void viewDevice(BleDevice bleDevice) {
                //==========================================================go to device
                if (BSN_Application.getBLE().isConnected(bleDevice)) {
                    // Opens DeviceActivity only for a connected device whose record type is 5.
                    // Other record types show alarm 13, and a device that is not connected gets no
                    // response.
                    if (BSN_Service.getRecordType() == 5) {
                        Intent intent = new Intent(mActivity, DeviceActivity.class);
                        intent.putExtra("deviceMac", bleDevice.getMac());
                        startActivity(intent);
                    } else {
                        mPref.dialogAlarm(13, false, null);
                    }
                }
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);

    }

    private void initBL() {
        // Posted to the UI thread because it reads the switch and changes the list.
        mActivity.runOnUiThread(() -> {
            if (btn_switch.isChecked()) {
                BSN_Application.getBLE().enableBluetooth();
                // Rebuilds the list from the devices already connected before any scan begins.
                check_currentDevices();

                // Waits 200 ms, then checks GPS and Bluetooth. If Bluetooth is still off, initBL
                // calls itself, which enables it again and schedules another check. While the
                // switch stays checked, it polls about every 200 ms until the adapter is on. With
                // GPS off, it only logs.
                mHandler.postDelayed(() -> {
                    if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (BSN_Application.getBLE().isBlueEnable()) {
                            isBleActive = true;
                            isGpsActive = true;
                            Log.e(TAG, "BL => is on");
                            // An empty list starts a scan. Otherwise the connected row is taken
                            // from the adapter and allowConnect is set to false.
                            if (mAdapter.getItemCount() == 0) {
                                startScanBL();
                            } else {
                                rowConnected = mAdapter.getConnectedRow();
                                allowConnect = false;
                            }
                        } else {
                            initBL();
                        }
                    } else {
                        Log.e(TAG, "initBL: GPS is Off");
                    }
                }, 200);
            } else {
                // On turning off, the list is reset to the devices still connected, any scan is
                // cancelled, and then Bluetooth is disabled.
                if (mAdapter != null) {
                    mAdapter.clear();
                    rv.removeAllViewsInLayout();
                    List<BleDevice> deviceList_current = BSN_Application.getBLE().getAllConnectedDevice();
                    for (int i = 0; i < deviceList_current.size(); i++)
                        mAdapter.addDevice(deviceList_current.get(i));
                }
                if (BSN_Application.getBLE().getScanSate().getCode() != -1) {
                    BSN_Application.getBLE().cancelScan();
                }
                BSN_Application.getBLE().disableBluetooth();
                isBleActive = false;
                Log.e(TAG, "BL => turn off");
            }
        });

    }

    /*bluetooth scan*/
    private void startBtn() {
        // Toggles scanning. Bluetooth off shows alarm 4 and GPS off shows alarm 3; otherwise an
        // idle scanner (code -1) starts a scan and a running one is cancelled.
        if (BSN_Application.getBLE().isBlueEnable()) {
            isGpsActive = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGpsActive) {
                if (BSN_Application.getBLE().getScanSate().getCode() == -1) {
                    Log.e(TAG, "startBtn: idle");
                    startScanBL();
                } else {
                    BSN_Application.getBLE().cancelScan();
                    Log.e(TAG, "startBtn: cancelScan");
                    mBtn_scan.setText(R.string.BL_scan);
                }
            } else {
                mPref.dialogAlarm(3, false, null);
            }
        } else {
            mPref.dialogAlarm(4, false, null);
        }
    }

    /**
     * Clears the rows and scan results, loads the devices that are currently connected, and takes
     * the connected row from the adapter.
     */
    private void check_currentDevices() {
        List<BleDevice> deviceList_current = BSN_Application.getBLE().getAllConnectedDevice();

        Log.e(TAG, "check_currentDevices ->" + deviceList_current.size());
        if (mAdapter != null) {
            mAdapter.clear();
        }
        rv.removeAllViewsInLayout();
        mAdapter.clearScanDevice();
        mAdapter.notifyDataSetChanged();
        mAdapter.updateAdapterData(deviceList_current);
        rowConnected = mAdapter.getConnectedRow();
    }

    private void startScanBL() {//scan devices and show on list
        Log.e(TAG, "BL => startScanBL()");
        // The text switches to stop here and goes back to scan in onScanFinished, in startBtn or
        // when a connect cancels the scan.
        mBtn_scan.setText(R.string.BL_stop);
        BSN_Application.getBLE().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(TAG, "onScanStarted");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Devices without a name, or whose name fails validation rule 5, are never listed.
                if ((bleDevice.getName() != null) && PreferenceTools.validation(bleDevice.getName(), 5)) {
                    mAdapter.addDevice(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e(TAG, "scanResultList:" + scanResultList.size() + " device(s)");
                mBtn_scan.setText(R.string.BL_scan);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_battery intentServiceResult) {
        int battery = intentServiceResult.getPercent();
        // Applies the battery percentage to the remembered row, except when no row is set or the
        // record type is 1.
        if (rowConnected != null && BSN_Service.getRecordType() != 1) {
            PreferenceTools.row_connect_UpdateBattery(battery, rowConnected);
        }
    }

    /*BroadCast*/
    @Override
    public void onBleDisconnect(BleDevice connected_device, boolean ble_isOff) {
        // If the adapter went off, the switch is unchecked and the list is cleared. Otherwise a
        // device dropped, and clicking the scan button runs startBtn, which starts a scan if idle
        // or cancels a running one.
        if (ble_isOff) {
            btn_switch.setChecked(false);
            mAdapter.clear();
        } else {
            //toggle scan through the scan button
            mBtn_scan.performClick();
        }

        // In the foreground the alarm or button reset happens now; in the background, 2 (Bluetooth
        // off) or 1 (device dropped) is stored for onResume.
        if (isInFront) {
            if (ble_isOff) {
                mPref.dialogAlarm(2, false, null);
            } else {
                allowConnect = mPref.btn_connect(3, rowConnected);
            }
        } else {
            alarmType = ble_isOff ? 2 : 1;
        }
        // The row is dropped now, or by onResume once it has replayed the button reset;
        // allowConnect ends true either way, overriding the value set above.
        if (isInFront || ble_isOff) rowConnected = null;
        allowConnect = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult) {
        // Maps service status codes to button states: 2, 4 and 5 to state 2; 3, 6 and 8 to state
        // 3, dropping the row; 7 to 1; and 11 to 4.
        int connectionCase = intentServiceResult.getStatus();
        Log.e(TAG, "notifyConnectingBle_status: " + connectionCase);
        switch (connectionCase) {
            // Shutdown result: the loading dialog from onPowerBtn is dismissed through
            // dialogLoading(0, null).
            case 0:
                BleDevice Connected_device = intentServiceResult.getBleDevice();
                Log.e(TAG, "notifyConnectingBle_shutdown: " + connectionCase);
                mPref.dialogLoading(0, null);
                // A confirmed power-off resets the button and removes the device; otherwise a
                // warning snack is shown. In both cases the scan button is clicked afterwards.
                if (intentServiceResult.isTurnedOff()) {
                    allowConnect = mPref.btn_connect(3, rowConnected);
                    mAdapter.removeDevice(Connected_device);
                } else {
                    mPref.SnackMSG(getString(R.string.shutdown_problem), 1);
                }
                //toggle scan through the scan button
                mBtn_scan.performClick();
                break;
            case 2:
            case 4:
            case 5:
                allowConnect = mPref.btn_connect(2, rowConnected);
                break;
            case 3:
            case 6:
            case 8:
                allowConnect = mPref.btn_connect(3, rowConnected);
                rowConnected = null;
                break;
            case 7:
                allowConnect = mPref.btn_connect(1, rowConnected);
                break;
            case 11:
                allowConnect = mPref.btn_connect(4, rowConnected);
                break;
            // Removes the device the application reports as connected and frees the row.
            case 9:
                allowConnect = true;
                rowConnected = null;
                mAdapter.removeDevice(BSN_Application.getConnected_Vertex());
                break;
            // Resets the button to state 3, then forces allowConnect to true whatever btn_connect
            // returned, and falls into the empty default.
            case 10:
                allowConnect = mPref.btn_connect(3, rowConnected);
                allowConnect = true;
                rowConnected = null;
            default:
        }
    }
}
