/*
 * Lets the user switch Bluetooth on or off, scan for BLE devices and list connected and discovered
 * devices in a RecyclerView. Tapping a device hands the connect request to BSN_Service. Results
 * come back two ways: a broadcast receiver reports adapter shutdowns and dropped links through
 * onBleDisconnect, and EventBus delivers connection-status and battery events, but only between
 * onResume and onPause. Shared state ties these paths together: rowConnected is the row whose
 * button and battery display get updated, allowViewTracker gates opening DeviceActivity, and
 * alarmType holds back a disconnect alert until the fragment is in front again. initView must run
 * before initBL, because initBL reads the switch, the adapter and the list.
 */
package com.britetra.vertex.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.BLDeviceAdapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_BroadcastReceiver;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.eventbus.Event_battery;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class bluetooth_fragment extends Fragment implements BSN_BroadcastReceiver.BroadcastListener {

    private static final String DEBUG_TAG = "AppTag";
    // scan state code reported by the BLE manager when no scan is running
    private static final int SCAN_STATE_IDLE = -1;

    /**
     * Root view kept across onCreateView calls; any earlier instance is detached from its parent
     * before a new one is inflated and stored here.
     */
    private View view;
    private Activity mActivity;
    private PreferenceTools mPreferenceTools;

    private SwitchCompat btn_switch;
    private TextView mBtn_scan;

    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    /**
     * True only between onResume and onPause; onBleDisconnect uses it to choose between alerting
     * now and deferring the alert through alarmType.
     */
    private boolean isInFront;

    private LocationManager mLocationManager;
    private LinearLayout view_ble_loading, view_bl_off;

    /**
     * 0 means nothing pending, 1 a dropped device, 2 Bluetooth switched off; set by
     * onBleDisconnect while paused and cleared by onResume.
     */
    private int alarmType = 0;
    private boolean isBleActive = false;
    private boolean isGpsActive = false;
    /**
     * Set from check_currentDevices when any device is already connected, cleared by every
     * connection event and set again only by statuses 5 and 7.
     */
    private boolean allowViewTracker = false;

    private RecyclerView rv;
    private BLDeviceAdapter mAdapter;
    private View rowConnected;//row of the device being connected

    private boolean allowConnect = true;
    private List<BleDevice> rowList = new ArrayList<>();

    /**
     * Runs the delayed connect start and the 200 ms Bluetooth-state retries; onDestroyView removes
     * everything still pending.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, view keeps its previous value, which is null on first creation,
            // and that value is returned.
            view = inflater.inflate(R.layout.fragment_bluetooth, container, false);
        } catch (InflateException e) {
            Log.e(DEBUG_TAG, "onCreateView: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreferenceTools = MainActivity.getPrefTools();

        mPreferenceTools.askPermission();

        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        // Read before initView so the switch starts in the adapter's real state.
        isBleActive = BSN_Application.getBLE().isBlueEnable();

        // initBL reads btn_switch, mAdapter and rv, so initView has to create them first.
        initView();
        initBL();

        IntentFilter[] IntentFilters = {
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)};

        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroyView removes both registrations.
        mBSN_BroadcastReceiver = new BSN_BroadcastReceiver();
        mActivity.registerReceiver(mBSN_BroadcastReceiver, IntentFilters[0]);
        mActivity.registerReceiver(mBSN_BroadcastReceiver, IntentFilters[1]);

        mBSN_BroadcastReceiver.setOn_BroadcastListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means battery and connection events arriving in the
        // background are not delivered to this fragment.
        EventBus.getDefault().register(this);

        // Replays, once, a disconnect that happened while paused: 2 when Bluetooth was switched
        // off, 1 when a device dropped.
        if (alarmType > 0) {

            if (alarmType == 2) {
                mPreferenceTools.dialogAlarm(2, false, null);
            } else {
                // Example: a device drops while paused, so alarmType is 1; on return,
                // btn_connect(3, …) resets that row's button and the row is then forgotten.
                allowConnect = mPreferenceTools.btn_connect(3, rowConnected);
                rowConnected = null;
            }
            alarmType = 0;
        }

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
        Log.e(DEBUG_TAG, "onDestroyView: yes");
        // Stops a pending connect or retry from running after the views are gone.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        // A scan is cancelled only when the adapter is on and its scan state is not idle.
        if (BSN_Application.getBLE().isBlueEnable()) {
            if (BSN_Application.getBLE().getScanSate().getCode() != SCAN_STATE_IDLE)
                BSN_Application.getBLE().cancelScan();
        }

        mActivity.unregisterReceiver(mBSN_BroadcastReceiver);
    }

    private void initView() {

        view_bl_off = view.findViewById(R.id.ble_off);
        view_ble_loading = view.findViewById(R.id.ble_loading);

        btn_switch = view.findViewById(R.id.btn_switch);

        Log.e(DEBUG_TAG, "initView: isBleActive " + isBleActive);
        btn_switch.setChecked(isBleActive);
        // setChecked has already toggled the switch when the click arrives, so initBL sees the new
        // position.
        btn_switch.setOnClickListener(v -> initBL());

        mBtn_scan = view.findViewById(R.id.scanBtn);
        view.findViewById(R.id.scanBtn).setOnClickListener(v -> startBtn());

        rv = view.findViewById(R.id.list_device);

        mAdapter = new BLDeviceAdapter(mActivity, rowList, new BLDeviceAdapter.deviceEventHandler() {
            @Override
            public void onConnectBtn(String bleMac, BleDevice bleDevice, View row) {

                // Remembered so later battery and connection events update this row.
                bluetooth_fragment.this.rowConnected = row;

                // An unconnected device starts a connect through BSN_Service. A running scan is
                // cancelled first and the start is delayed 300 ms; when idle the delay is 0, but
                // the start is still posted.
                if (!BSN_Application.getBLE().isConnected(bleDevice)) {

                    int delay = 0;
                    if (BSN_Application.getBLE().getScanSate().getCode() != SCAN_STATE_IDLE) {
                        BSN_Application.getBLE().cancelScan();
                        delay = 300;

                        mBtn_scan.setText(R.string.BL_scan);
                        view_ble_loading.setVisibility(View.GONE);
                    }
                    mHandler.postDelayed(() -> {
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("bleDevice", bleDevice);

                        Intent mIntent = new Intent(mActivity, BSN_Service.class)
                                .putExtras(mBundle);
                        mIntent.setAction("Connect");
                        mActivity.startService(mIntent);
                    }, delay);

                } else {
                    // A tap on a connected device disconnects it and resets the row's button with
                    // code 3.
                    BSN_Application.getBLE().disconnect(bleDevice);
                    allowConnect = mPreferenceTools.btn_connect(3, row);
                }
            }

            @Override
            public void onPowerBtn(String bleMac, BleDevice bleDevice, View row) {
                Log.e(DEBUG_TAG, "onPowerBtn: True");
            }

            @Override
            public void viewDevice(BleDevice bleDevice) {

                // Only connected devices open DeviceActivity, and only while not recording and
                // after allowViewTracker is set; otherwise dialog 12 is shown.
                if (BSN_Application.getBLE().isConnected(bleDevice)) {

                    if (!mPreferenceTools.getRecording() && allowViewTracker) {
                        Intent mIntent = new Intent(mActivity, DeviceActivity.class);
                        mIntent.putExtra("deviceMac", bleDevice.getMac());
                        startActivity(mIntent);

                    } else {
                        mPreferenceTools.dialogAlarm(12, false, null);
                    }
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }

    private void initBL() {

        // On the UI thread runOnUiThread runs the block at once; from a retry it is the same
        // thread.
        mActivity.runOnUiThread(() -> {

            if (btn_switch.isChecked()) {

                BSN_Application.getBLE().enableBluetooth();
                view_bl_off.setVisibility(View.GONE);

                // Rebuilds the list from already-connected devices before any scan.
                check_currentDevices();

                // retry until the adapter reports Bluetooth as enabled
                mHandler.postDelayed(() -> {
                    // With GPS off, the check ends here without a scan or a further retry.
                    if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

                        if (BSN_Application.getBLE().isBlueEnable()) {
                            isBleActive = true;
                            isGpsActive = true;

                            Log.e(DEBUG_TAG, "BL => is on");
                            // A scan starts only when the list is empty; otherwise the connected
                            // row is taken over and allowConnect is set to false.
                            if (mAdapter.getItemCount() == 0) {
                                startScanBL();
                            } else {
                                rowConnected = mAdapter.getConnectedRow();
                                allowConnect = false;
                            }

                        } else {
                            // Re-enters initBL, which enables Bluetooth again, rebuilds the list
                            // and schedules another check 200 ms later; this repeats until the
                            // adapter reports enabled or the switch is off.
                            initBL();
                        }

                    } else {
                        Log.e(DEBUG_TAG, "initBL: GPS is Off");
                    }
                }, 200);

            } else {

                // Turning off reduces the list to devices the BLE manager still reports as
                // connected.
                if (mAdapter != null) {
                    mAdapter.clear();
                    rv.removeAllViewsInLayout();

                    List<BleDevice> list = BSN_Application.getBLE().getAllConnectedDevice();
                    for (int i = 0; i < list.size(); i++) {
                        mAdapter.addDevice(list.get(i));
                    }
                }

                // The scan is stopped before the adapter is disabled.
                if (BSN_Application.getBLE().getScanSate().getCode() != SCAN_STATE_IDLE)
                    BSN_Application.getBLE().cancelScan();

                BSN_Application.getBLE().disableBluetooth();
                isBleActive = false;

                Log.e(DEBUG_TAG, "BL => turn off");
                view_ble_loading.setVisibility(View.GONE);
                view_bl_off.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Toggles scanning. Example: Bluetooth and GPS on with an idle scanner starts a scan, and a
     * second tap cancels it. GPS off shows dialog 3, and Bluetooth off shows dialog 4.
     */
    private void startBtn() {

        if (BSN_Application.getBLE().isBlueEnable()) {

            isGpsActive = mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

            if (isGpsActive) {

                if (BSN_Application.getBLE().getScanSate().getCode() == SCAN_STATE_IDLE) {

                    Log.e(DEBUG_TAG, "startBtn: idle");
                    startScanBL();

                } else {

                    BSN_Application.getBLE().cancelScan();

                    Log.e(DEBUG_TAG, "startBtn: cancelScan");
                    mBtn_scan.setText(R.string.BL_scan);
                }

            } else {
                mPreferenceTools.dialogAlarm(3, false, null);
            }

        } else {
            mPreferenceTools.dialogAlarm(4, false, null);
        }
    }

    /**
     * Clears both adapter lists and the visible rows, then refills from the BLE manager's
     * connected devices and takes the connected row from the adapter.
     */
    private void check_currentDevices() {

        List<BleDevice> currentDevices = BSN_Application.getBLE().getAllConnectedDevice();
        Log.e(DEBUG_TAG, "check_currentDevices ->" + currentDevices.size());

        if (mAdapter != null) mAdapter.clear();

        rv.removeAllViewsInLayout();

        mAdapter.clearScanDevice();
        mAdapter.notifyDataSetChanged();

        allowViewTracker = currentDevices.size() > 0;

        mAdapter.updateAdapterData(currentDevices);
        rowConnected = mAdapter.getConnectedRow();
    }

    /**
     * Puts the UI into scanning state (Stop label, loading view) until onScanFinished restores it.
     */
    private void startScanBL() {
        Log.e(DEBUG_TAG, "BL => startScanBL()");

        mBtn_scan.setText(R.string.BL_stop);
        view_ble_loading.setVisibility(View.VISIBLE);

        BSN_Application.getBLE().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(DEBUG_TAG, "onScanStarted");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

                // Unnamed devices are skipped; named ones are listed only when
                // PreferenceTools.validation(name, 5) accepts them.
                if (bleDevice.getName() != null) {

                    if (PreferenceTools.validation(bleDevice.getName(), 5)) {
                        mAdapter.addDevice(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

                Log.e(DEBUG_TAG, "scanResultList:" + scanResultList.size() + " device(s)");

                mBtn_scan.setText(R.string.BL_scan);
                view_ble_loading.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_battery intentServiceResult) {
        int battery = intentServiceResult.getPercent();

        // Battery updates are dropped while no row is tracked.
        if (rowConnected != null)
            PreferenceTools.row_connect_UpdateBattery(battery, rowConnected);
    }

    /**
     * ble_isOff is true when the adapter itself went off. The tracked row is cleared (a dropped
     * device's row only after onResume's replay) and allowConnect ends up true.
     */
    @Override
    public void onBleDisconnect(@Nullable BleDevice device, boolean ble_isOff) {

        // setChecked does not fire the switch's click listener, so initBL is not rerun here.
        if (ble_isOff) {
            view_bl_off.setVisibility(View.VISIBLE);
            btn_switch.setChecked(false);
        }

        if (isInFront) {
            if (ble_isOff) {
                mPreferenceTools.dialogAlarm(2, false,null);
            } else {
                allowConnect = mPreferenceTools.btn_connect(3, rowConnected);
            }

        } else {
            // shown later in onResume
            alarmType = ble_isOff ? 2 : 1;
        }

        // The row is dropped now, or by onResume once it has replayed the button reset.
        if (isInFront || ble_isOff) rowConnected = null;
        allowConnect = true;
    }

    @Override
    public void onOTG_Status(boolean statusOTG) {
        // Shows the OTG status the receiver reports as a short toast.
        Toast.makeText(getContext(), "OTG isConnected: " + String.valueOf(statusOTG), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(Event_connectionBle intentServiceResult) {

        int case_connection = intentServiceResult.getStatus();
        Log.e(DEBUG_TAG, "notifyConnectingBle_status: " + case_connection);

        // Cleared for every status; only statuses 5 and 7 set it again.
        allowViewTracker = false;

        switch (case_connection) {

            // Status 0 is a shutdown result: the loading dialog closes, and the device's row is
            // reset and removed when isTurnedOff is true; otherwise a snackbar is shown. The scan
            // button is then clicked, which starts a scan when idle or cancels a running one.
            case 0: {
                BleDevice bleDevice = intentServiceResult.getBleDevice();
                Log.e(DEBUG_TAG, "notifyConnectingBle_shutdown: " + case_connection);

                mPreferenceTools.dialogLoading(0, null);

                if (intentServiceResult.isTurnedOff()) {
                    allowConnect = mPreferenceTools.btn_connect(3, rowConnected);
                    mAdapter.removeDevice(bleDevice);
                } else {

                    mPreferenceTools.SnackMSG(getString(R.string.shutdown_problem),1);
                }

                mBtn_scan.performClick();

                break;
            }
            // Statuses 2 and 4 set the row's button with code 2 and keep tracking the row.
            case 2:
            case 4: {

                allowConnect = mPreferenceTools.btn_connect(2, rowConnected);

                break;
            }
            // Statuses 3, 6 and 8 reset the row's button and stop tracking the row.
            case 3:
            case 6:
            case 8: {

                allowConnect = mPreferenceTools.btn_connect(3, rowConnected);
                rowConnected = null;

                break;
            }
            // Statuses 5 and 7 mark the row as connected (code 1) and allow opening
            // DeviceActivity; statuses not listed change nothing beyond allowViewTracker.
            case 5:
            case 7: {

                allowConnect = mPreferenceTools.btn_connect(1, rowConnected);
                allowViewTracker = true;

                break;
            }
        }
    }
}
