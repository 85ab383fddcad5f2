/*
 * Runs as a foreground Android service that owns the Bluetooth link to one tracker: activities
 * start it with an action string, and onStartCommand connects, starts or stops a recording, or
 * sends a command. BleConnect connects, raises the MTU, creates a fresh HW_interface parser,
 * subscribes to the command service's notifications and then writes the IMU configuration command,
 * whose reply in turn sends a status request. Every notified packet is parsed by the shared static
 * mHW_interface and, by its status flag and code, forwarded to the UI as EventBus events, written
 * to the raw file, or used to change the ongoing notification. Recording state lives both in the
 * isRecording field and in the "record_preference" shared preference so it outlives the process,
 * and saveRecord turns the digit runs of rawName into a Room row when a live or goniometer
 * recording ends. The makeNotification_ methods all post under foreground id 20, each replacing
 * the last, and record which one is showing in recordType.
 */
package com.britetra.vertex.Utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.SplashScreenActivity;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.eventbus.Event_ACK;
import com.britetra.vertex.Utility.eventbus.Event_accConfig;
import com.britetra.vertex.Utility.eventbus.Event_barometerOffset;
import com.britetra.vertex.Utility.eventbus.Event_battery;
import com.britetra.vertex.Utility.eventbus.Event_calibration;
import com.britetra.vertex.Utility.eventbus.Event_captureStatus;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;
import com.britetra.vertex.Utility.eventbus.Event_data;
import com.britetra.vertex.Utility.eventbus.Event_deviceInfo;
import com.britetra.vertex.Utility.eventbus.Event_goniometer;
import com.britetra.vertex.Utility.eventbus.Event_heartRate;
import com.britetra.vertex.Utility.eventbus.Event_sd;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class BSN_Service extends Service implements BSN_BroadcastReceiver.BroadcastListener {
    /**
     * Set true on each onStartCommand; nothing in this class sets it back to false.
     */
    public static boolean isRunning = false;
    /**
     * Status code of the last packet handled by the notify callback. Every path through
     * onCharacteristicChanged updates it, and the BAD_COMMUNICATION case compares against it so
     * that only the first of a run of such packets acts.
     */
    public static int lastStatus = 0;
    public String TAG = BSN_Service.class.getSimpleName();
    /**
     * True once setGoniometerValue has stored a result; saveRecord only writes a goniometer row
     * while this holds, and setGoniometer_clear resets it.
     */
    public static boolean isGoniometer_set = false;

    public static String getRawName() {
        return rawName;
    }

    /**
     * Name of the current recording, set by the start intents. saveRecord and
     * makeNotification_trackerOffline parse its runs of digits, and it is also the raw file name
     * written on each data packet. Being static, it is lost with the process.
     */
    private static String rawName = "";

    private NotificationManagerCompat notificationManager;
    private BSN_BroadcastReceiver mBSN_BroadcastReceiver;
    private Context mContext;
    /**
     * In-memory copy of the recording flag. GET_DATA uses it to decide whether to write the raw
     * file, while the other paths read the persisted preference through getRecording.
     */
    private boolean isRecording = false;
    private boolean isGoniometer = false;
    /**
     * Start time handed in with LIVE_START or Goniometer_Start and used as the chronometer base in
     * the live and goniometer notifications; makeNotification_trackerOffline(true) resets it to
     * the current wall-clock time.
     */
    private long rawTime = 0;
    /**
     * Which notification is showing: each makeNotification_ method sets it (0 live, 1 offline, 2
     * goniometer, 5 connected), and resetValues sets 5. saveRecord and updateBattery branch on it,
     * so the order of notification calls and saves matters. It starts at 4, which matches none of
     * those branches.
     */
    private static int recordType = 4;
    /**
     * Latches true the first time updateHR sees a positive heart-rate value, and decides whether
     * the live notification shows the heart-rate frame.
     */
    private boolean hasHR = false;
    /**
     * Last heart-rate value shown; updateHR only posts and redraws when a new value differs from
     * it.
     */
    private int hr = 40;
    /**
     * Last battery level put into a notification. It is reset to 0 by resetValues and on battery
     * notify success, so the next nonzero reading counts as a change and redraws.
     */
    private static int battery = 0;
    /**
     * MTU stored by onMtuChanged; it stays 0 until the first connection reaches that callback.
     */
    private static int MTU;

    public static int getBattery() {
        return battery;
    }

    public static int getMTU() {
        return MTU;
    }

    public static void setMTU(int newMTU) {
        MTU = newMTU;
    }

    public static int getRecordType() {
        return recordType;
    }

    private static float goniometer_angle_roll = 0;
    private static float goniometer_angle_pitch = 0;
    private static float goniometer_angle_yaw = 0;
    private static float goniometer_speed_roll = 0;
    private static float goniometer_speed_pitch = 0;
    private static float goniometer_speed_yaw = 0;
    private static int Notification_LIVE = 1;
    private static boolean isAllowDraw = false;
    /**
     * Fifteen IMU configuration coefficients. Each IMU_CONFIGURATION reply replaces them with the
     * tracker's values, and HW_interface_init_main feeds them into new parsers.
     */
    private static double[] IMU_CONFIG = new double[15];
    /**
     * Shared packet parser and command builder for the connected tracker. It is replaced on each
     * successful MTU change and by the two init methods, and code that builds commands from it,
     * such as the Service_Vertex_Start action, needs it to exist first.
     */
    static HW_interface mHW_interface;
    /**
     * Tracker that commands go to, set from the Connect and Service_Vertex_Start intents. The
     * connected notification reads its name, so it must be set before that notification is built.
     */
    static BleDevice mBleDevice;
    /**
     * Handler created with the service on its main thread. It delays the connect, the MTU request,
     * the notify subscription and the IMU configuration write.
     */
    final Handler mHandler = new Handler();

    /**
     * Stores a goniometer result for the next saveRecord, which joins the three angles and the
     * three speeds into comma-separated strings.
     */
    public static void setGoniometerValue(float _goniometer_angle_roll, float _goniometer_angle_pitch, float _goniometer_angle_yaw, float _goniometer_speed_roll, float _goniometer_speed_pitch, float _goniometer_speed_yaw) {
        goniometer_angle_roll = _goniometer_angle_roll;
        goniometer_angle_pitch = _goniometer_angle_pitch;
        goniometer_angle_yaw = _goniometer_angle_yaw;
        goniometer_speed_roll = _goniometer_speed_roll;
        goniometer_speed_pitch = _goniometer_speed_pitch;
        goniometer_speed_yaw = _goniometer_speed_yaw;
        isGoniometer_set = true;
    }

    /**
     * Zeroes the stored goniometer result and clears isGoniometer_set, so saveRecord writes no
     * goniometer row until setGoniometerValue runs again.
     */
    public static void setGoniometer_clear() {
        goniometer_angle_roll = 0;
        goniometer_angle_pitch = 0;
        goniometer_angle_yaw = 0;
        goniometer_speed_roll = 0;
        goniometer_speed_pitch = 0;
        goniometer_speed_yaw = 0;
        isGoniometer_set = false;
    }

    /**
     * Registers one receiver for four broadcasts: Bluetooth state, ACL disconnect, and USB attach
     * and detach. The single unregisterReceiver in onDestroy removes all four filters. The
     * listener routes the receiver's callbacks into onBleDisconnect and onOTG_Status.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filterBLE = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter filterBLE_ACL = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter filterUSB_Attached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        IntentFilter filterUSB_Detached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

        mBSN_BroadcastReceiver = new BSN_BroadcastReceiver();
        registerReceiver(mBSN_BroadcastReceiver, filterBLE);
        registerReceiver(mBSN_BroadcastReceiver, filterBLE_ACL);
        registerReceiver(mBSN_BroadcastReceiver, filterUSB_Attached);
        registerReceiver(mBSN_BroadcastReceiver, filterUSB_Detached);
        mBSN_BroadcastReceiver.setOn_BroadcastListener(this);
    }

    /**
     * Writes the flag to the preference file as well as the field, so a recording state survives a
     * restart of the process; apply() saves asynchronously.
     */
    private void setRecording(boolean status) {
        Log.e(TAG, "setRecording: " + status);
        getSharedPreferences("record_preference", MODE_PRIVATE).edit().putBoolean("isRecording", status).apply();
        isRecording = status;
    }

    /**
     * Reads only the persisted flag, not the field, and defaults to false when nothing was ever
     * written.
     */
    private boolean getRecording() {
        boolean isRecording = getSharedPreferences("record_preference", MODE_PRIVATE).getBoolean("isRecording", false);
        Log.e(TAG, "getRecording: " + isRecording);
        return isRecording;
    }

    /**
     * Dispatches on the intent action and returns START_STICKY, so the system restarts the service
     * after a kill. Each call refreshes mContext and the notification manager, and an action not
     * listed below does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        mContext = this;
        notificationManager = NotificationManagerCompat.from(this);
        // A sticky restart after the process was killed brings no intent, and so no action.
        String action = intent == null ? "" : intent.getAction();
        switch (action) {
            case "Connect":
                Log.e("onStartCommand", "getAction => Connect");
                mBleDevice = intent.getParcelableExtra("bleDevice");
                // The connect is posted 10 ms later on the main handler rather than run inside
                // onStartCommand.
                mHandler.postDelayed(() -> BleConnect(mBleDevice), 10);
                break;
            case "Service_Vertex_Start":
                Log.e("onStartCommand", "getAction => Service_Vertex_Start");
                mBleDevice = intent.getParcelableExtra("bleDevice");
                // Builds the status command with the shared parser, which must already exist from
                // an earlier connection, then shows the connected notification, which needs the
                // device just read.
                bleWrite_CMD(mBleDevice, mHW_interface.getStatus_CMD(), 0);
                makeNotification_trackerConnected();
                break;
            case "LIVE_START":
                Log.e("onStartCommand", "getAction => LIVE_START");
                rawName = intent.getStringExtra("rawName");
                rawTime = intent.getLongExtra("rawTime", 0);
                // The live notification sets recordType to 0, which saveRecord needs in order to
                // write a live row when the recording ends.
                makeNotification_trackerLive();
                setRecording(true);
                break;
            case "Goniometer_Start":
                Log.e("onStartCommand", "getAction => Goniometer_START");
                rawName = intent.getStringExtra("rawName");
                rawTime = intent.getLongExtra("rawTime", 0);
                // With this set, GET_DATA packets go to Event_goniometer instead of the raw file,
                // because that check comes before isRecording.
                isGoniometer = true;
                makeNotification_goniometer();
                setRecording(true);
                break;
            case "OFFLINE_START":
                Log.e("onStartCommand", "getAction => OFFLINE_START");
                rawName = intent.getStringExtra("rawName");
                // Only the name is stored here. makeNotification_trackerOffline(true) later reads
                // its third digit run as the body location when the tracker acknowledges the
                // offline start.
                break;
            case "STOPFOREGROUND_ACTION":
                Log.i("Notify", "Received Stop Foreground Intent");
                // Removes the notification and ends the service. onDestroy then saves any
                // recording that the preference still marks as active.
                stopForeground(true);
                stopSelf();
                break;
            case "NOTIFICATION_LIVE_DONE":
                Log.e("onStartCommand", "getAction => NOTIFICATION_LIVE_DONE");
                // Ends a recording without saving a row and without sending Stop to the tracker.
                makeNotification_trackerConnected();
                setRecording(false);
                resetValues();
                break;
            case "BTN_LIVE_STOP":
                Log.e("onStartCommand", "getAction => BTN_LIVE_STOP");
                Bundle extras = intent.getExtras();
                // A missing bundle or key counts as stopped by the device. So Stop is only sent
                // when stopped_byDevice is explicitly false, as from the live notification's stop
                // button and the bad-communication path.
                boolean stopped_byDevice = extras == null || extras.getBoolean("stopped_byDevice", true);
                // Reads the flag from shared preferences rather than the isRecording field, so a
                // recording started before the process was recreated is still stopped (its row is
                // not saved, since its name went with the process).
                if (getRecording()) {
                    Log.e(TAG, "stopped_byDevice = " + stopped_byDevice);
                    if (!stopped_byDevice) {
                        Log.e(TAG, "Cmd_Stop => SENT");
                        bleWrite_CMD(mBleDevice, getHW_interface().Stop(), 2);
                    }
                    // saveRecord runs while recordType still names the live or goniometer
                    // notification. The connected notification afterwards sets it to 5, so
                    // swapping these steps would skip the save. saveRecord(false) briefly reshows
                    // the live notification before the connected one replaces it.
                    saveRecord(false);
                    setRecording(false);
                    isGoniometer = false;
                    EventBus.getDefault().post(new Event_ACK(true, 730));
                }
                makeNotification_trackerConnected();
                resetValues();
                break;
            case "BTN_Goniometer_Stop":
                Log.e("onStartCommand", "getAction => BTN_Goniometer_STOP");
                if (getRecording()) {
                    Log.e(TAG, "Cmd_Stop => SENT");
                    // Unlike BTN_LIVE_STOP, the goniometer stop always sends the Stop command.
                    bleWrite_CMD(mBleDevice, getHW_interface().Stop(), 2);
                    saveRecord(false);
                    setRecording(false);
                    isGoniometer = false;
                    EventBus.getDefault().post(new Event_ACK(true, 730));
                }
                makeNotification_trackerConnected();
                resetValues();
                break;
            case "BTN_OFFLINE_STOP":
                Log.e("onStartCommand", "getAction => BTN_OFFLINE_STOP");
                // Only sends Stop; the offline status and notification change when the tracker's
                // reply is parsed.
                bleWrite_CMD(mBleDevice, getHW_interface().Stop(), 2);
                break;
            case "BTN_LIVE_ERROR":
                Log.e("onStartCommand", "getAction => BTN_LIVE_ERROR");
                // Saves and clears the recording without sending Stop or posting an
                // acknowledgement event.
                if (getRecording()) {
                    Log.e("liveActivity", "isDestroyed");
                    saveRecord(false);
                    setRecording(false);
                    isGoniometer = false;
                }
                makeNotification_trackerConnected();
                resetValues();
                break;
        }
        return START_STICKY;
    }

    /**
     * Returns the session state to the connected defaults. Setting battery to 0 makes the next
     * nonzero battery reading redraw the notification.
     */
    private void resetValues() {
        recordType = 5;
        hasHR = false;
        isRecording = false;
        battery = 0;
        Log.e("resetValues", "hasHR = " + hasHR + " isRecording = " + isRecording);
    }

    /**
     * Binding is not supported, so the service is used only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A recording still marked active in preferences is saved with onDisconnect true, so no
     * notification is rebuilt while the service is going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBSN_BroadcastReceiver);
        if (getRecording()) {
            saveRecord(true);
        }
        stopSelf();
    }

    //////////////////////RoomDatabase Functions////////////////////////////
    public void saveRecord(boolean onDisconnect) {
        // rawName must hold at least four runs of digits: devices, start timestamp, body location
        // and mode, in that order. Extra runs past the fourth do not fit the four-slot array.
        // Fewer runs (rawName is empty when the process was recreated during a recording) name no
        // record, so nothing is saved.
        Pattern p = Pattern.compile("[0-9]+");
        // Each find() takes the next run of digits. For example, digit runs 3, 1000, 2 and 0 give
        // devices 3, timestamp 1000, body location 2 and mode 0.
        Matcher m = p.matcher(rawName);
        int i = 0;
        String[] rawRecord = new String[4];
        while (m.find()) {
            rawRecord[i] = m.group(0);
            i++;
        }
        if (i < 4) return;
        int devices = Integer.parseInt(rawRecord[0]);
        long timestamp = Long.parseLong(rawRecord[1]);
        int location = Integer.parseInt(rawRecord[2]);
        // The duration is now minus the name's timestamp, on the currentTimeMillis scale: a
        // timestamp of 1000 with the clock at 61000 gives 60000.
        long time = System.currentTimeMillis() - timestamp;
        int mode = Integer.parseInt(rawRecord[3]);

        AppDatabase db = BSN_Application.getDB();
        recordEntity mRecordEntity = new recordEntity();
        // Only two cases write a row. Goniometer needs recordType 2 and a stored result, and
        // passes second argument 1 with angles and speeds as strings, e.g. angles 10, 20.5 and -3
        // become "10.0,20.5,-3.0". Live needs recordType 0 and passes 0 with empty strings. The
        // offline and connected states save nothing.
        if (recordType == 2 && isGoniometer_set) {
            String sp = goniometer_speed_roll + "," + goniometer_speed_pitch + "," + goniometer_speed_yaw;
            String ag = goniometer_angle_roll + "," + goniometer_angle_pitch + "," + goniometer_angle_yaw;
            mRecordEntity.newRecord(devices, 1, location, ag, sp, rawName, mode, time);
            db.recordDao().add(mRecordEntity);
            Log.e(TAG, "Goniometer Record Saved :)");
        } else if (recordType == 0) {
            mRecordEntity.newRecord(devices, 0, location, "", "", rawName, mode, time);
            db.recordDao().add(mRecordEntity);
            Log.e(TAG, "Live Record Saved :)");
        }

        // The stop paths pass false and reshow the live notification, which sets recordType back
        // to 0. The disconnect paths pass true and leave the notification alone.
        if (!onDisconnect) {
            makeNotification_trackerLive();
        }
    }

    ////////////////////////Handler Service Function///////////////////////////
    public static HW_interface getHW_interface() {
        // May return null until a connection reaches onMtuChanged or an init method runs.
        return mHW_interface;
    }

    /**
     * Replaces the shared parser with a new one seeded with the cached IMU_CONFIG coefficients, so
     * values read from the tracker carry over. Any other state held by the old parser is dropped.
     */
    public static void HW_interface_init_main() {
        mHW_interface = null;
        mHW_interface = new HW_interface(1.0f, 6.0f);
        mHW_interface.setIMU_CONFIG_COEF(IMU_CONFIG);
    }

    /**
     * Same as HW_interface_init_main, but without the cached coefficients.
     */
    public static void HW_interface_init() {
        mHW_interface = null;
        mHW_interface = new HW_interface(1.0f, 6.0f);
    }

    /**
     * Returns the last device set by a Connect or Service_Vertex_Start intent, which may be null
     * before either.
     */
    public static BleDevice getBLE() {
        return mBleDevice;
    }

    /////////Notify ///////////////////////////
    final void notifyService(BleDevice bleDevice, boolean isRegistered) {
        // With false, this drops the callback registered for the command service. With true, it
        // subscribes to that service's notify characteristic and routes every packet through the
        // parser below; bleWrite_CMD writes to its sibling characteristic.
        if (!isRegistered) {
            BSN_Application.getBLE().removeNotifyCallback(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        } else {
            BSN_Application.getBLE().notify(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e", new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    // 订阅成功
                    Log.e("BriteTra", "notifyService => Success");
                }

                @Override
                public void onNotifyFailure(final BleException exception) {
                    // 订阅失败
                    Log.e("BriteTra", "notifyService Failure: " + exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // Parses the packet into the shared parser first, because every branch below
                    // reads Status, Status_CODE and the parsed fields from it.
                    mHW_interface.Extract_Step1_data(data);
                    Log.e("status code", "" + mHW_interface.Status_CODE);

                    // Dispatch the parsed packet by its status code
                    if (mHW_interface.Status) {
                        Log.d(TAG, "Status ==> true");
                        // Successful replies. Most cases only forward the parser's result as an
                        // EventBus event; a few also change notifications, the recording state or
                        // the link.
                        switch (mHW_interface.Status_CODE) {
                            ///////////////OFFLINE MODE////////////////////////
                            case HW_interface.START_OFFLINE:
                                Log.e(TAG, "Transmit ACK => START_OFFLINE");
                                // Marks the offline capture active in the parser.
                                // makeNotification_trackerOffline(true) then reads its body
                                // location from rawName, so OFFLINE_START must have set a name
                                // with at least three digit runs.
                                mHW_interface.set_Offline_Capture_Status(true);
                                EventBus.getDefault().post(new Event_ACK(true, mHW_interface.Status_CODE));
                                recordType = 1;
                                makeNotification_trackerOffline(true);
                                break;
                            case HW_interface.GET_DEVICE_STATUS:
                                Log.e("Status_CODE", "GET_DEVICE_STATUS");
                                // Posts the battery first. The capture name stays null, and
                                // duration and location stay 0, when no offline capture is
                                // running, and the status event is posted either way.
                                updateBattery();
                                String capture_name = null;
                                long duration = 0;
                                int body_location = 0;
                                if (mHW_interface.get_Offline_Capture_Status()) {
                                    Log.e("offline mode", "Capture_Name: " + mHW_interface.get_Offline_Capture_Name() + " bodyLocation: " + mHW_interface.get_Offline_Capture_BodyLocation() + " duration: " + mHW_interface.get_Offline_Capture_Duration());
                                    capture_name = mHW_interface.get_Offline_Capture_Name();
                                    duration = mHW_interface.get_Offline_Capture_Duration();
                                    body_location = mHW_interface.get_Offline_Capture_BodyLocation();
                                    // Shows the offline notification, backdated by the tracker's
                                    // reported duration, only if it is not already showing.
                                    if (recordType != 1) {
                                        makeNotification_trackerOffline(false);
                                    }
                                    EventBus.getDefault().post(new Event_connectionBle(11));
                                } else if (recordType == 1) {
                                    makeNotification_trackerConnected();
                                }
                                EventBus.getDefault().post(new Event_captureStatus(capture_name, body_location, duration));
                                break;
                            case 50:
                                Log.e("Status_CODE", "ACK_StopBtn_Offline");
                                mHW_interface.set_Offline_Capture_Status(false);
                                EventBus.getDefault().post(new Event_ACK(true, 50));
                                makeNotification_trackerConnected();
                                break;
                            case HW_interface.BAROMETER_OFFSET:
                                Log.e(TAG, "BAROMETER_OFFSET -> Done");
                                EventBus.getDefault().post(new Event_barometerOffset(true));
                                break;
                            ///////////////GENERAL////////////////////////
                            case HW_interface.GET_INFO:
                                Log.e(TAG, "GET_INFO -> size: " + mHW_interface.get_info().size());
                                EventBus.getDefault().post(new Event_deviceInfo( mHW_interface.get_info()));
                                mHW_interface.Clear_list_file();
                                break;
                            case HW_interface.GET_ALL_DIR_NAME:
                                // In this case and the two around it, the parser's file list is
                                // cleared only after its event has been posted.
                                List<String> list_dir = mHW_interface.getDir_List();
                                Log.e(TAG, "GET_ALL_DIR_NAME -> size: " + list_dir.size());

                                for (int i = 0; i < list_dir.size(); i++) {
                                    Log.d("file", "name: " + list_dir.get(i));
                                }
                                EventBus.getDefault().post(new Event_sd(90, list_dir));
                                mHW_interface.Clear_list_file();
                                break;
                            case HW_interface.GET_ALL_FILE_NAME:
                                Log.e(TAG, "GET_ALL_FILE_NAME -> size: " + mHW_interface.get_File_name_list().size());
                                EventBus.getDefault().post(new Event_sd(87, mHW_interface.get_File_name_list()));
                                mHW_interface.Clear_list_file();
                                break;
                            case HW_interface.GET_FILE_BLOCK:
                                Log.e(TAG, "GET_FILE_BLOCK -> write");
                                // Each block reply posts the parser's current file buffer; no list
                                // is cleared here.
                                EventBus.getDefault().post(new Event_sd(93, mHW_interface.get_File_Buffer()));
                                break;
                            case HW_interface.CLEAR_SD:
                                Log.e(TAG, "CLEAR_SD");
                                EventBus.getDefault().post(new Event_sd(94));
                                break;
                            case HW_interface.REMOVE_DIR:
                                Log.e(TAG, "REMOVE_DIR");
                                EventBus.getDefault().post(new Event_sd(83));
                                break;
                            case HW_interface.REMOVE_FILE:
                                Log.e(TAG, "REMOVE_FILE");
                                EventBus.getDefault().post(new Event_sd(99));
                                break;
                            case HW_interface.GET_ALL_TRIAL_COMPLETED:
                                Log.e(TAG, "GET_ALL_TRIAL_COMPLETED");
                                EventBus.getDefault().post(new Event_sd(54));
                                break;
                            case HW_interface.DOWNLOAD_COMPLETED:
                                Log.e(TAG, "DOWNLOAD_COMPLETED");
                                EventBus.getDefault().post(new Event_sd(52));
                                break;
                            case HW_interface.IMU_ACC_RANGE:
                                Log.e(TAG, "IMU_ACC_RANGE -> Done");
                                EventBus.getDefault().post(new Event_accConfig(1));
                                break;
                            case HW_interface.IMU_CONFIGURATION:
                                Log.e(TAG, "IMU_CONFIGURATION -> Done");
                                // Caches the coefficients statically for HW_interface_init_main
                                // and stores accRange in the database. This is the reply to the
                                // IMU configuration write that BleConnect sends 1200 ms after the
                                // MTU change.
                                IMU_CONFIG = mHW_interface.getIMU_CONFIG_COEF();
                                EventBus.getDefault().post(new Event_connectionBle(7));
                                EventBus.getDefault().post(new Event_accConfig(2));
                                Log.e(TAG, "GET_INFO => accRange:" + mHW_interface.accRange);
                                BSN_Application.getDB().sysDao().setAcc(mHW_interface.accRange);
                                makeNotification_trackerConnected();
                                // The status reply brings the battery and the tracker's capture state.
                                bleWrite_CMD(bleDevice, mHW_interface.getStatus_CMD(), 0);
                                break;
                            case HW_interface.CAL1_DONE:
                                Log.e(TAG, "CAL1_DONE");
                                // Moves calibration from its first step to the second, in which
                                // GET_DATA packets feed add_2_Maglist.
                                mHW_interface.step1_calibration = false;
                                mHW_interface.step2_calibration = true;
                                EventBus.getDefault().post(new Event_calibration(1));
                                break;
                            case HW_interface.SHUTDOWN:
                                Log.e(TAG, "SHUTDOWN -> Done");
                                // Posts the disconnect event with the device and true, and drops
                                // the foreground notification; the service itself keeps running.
                                EventBus.getDefault().post(new Event_connectionBle(0, bleDevice, true));
                                stopForeground(true);
                                break;
                            case 84:
                                Log.e(TAG, "ACK_SD_USB");
                                EventBus.getDefault().post(new Event_ACK(true, 84));
                                break;
                            case HW_interface.START_UPLOAD:
                                Log.e(TAG, "START_UPLOAD");
                                EventBus.getDefault().post(new Event_sd(74));
                                break;
                            /////////////LIVE MODE////////////////////////
                            case HW_interface.START_ONLINE:
                            case HW_interface.START_BOTH:
                                Log.e(TAG, "Transmit ACK => START_ONLINE || START_BOTH");
                                EventBus.getDefault().post(new Event_ACK(true, mHW_interface.Status_CODE));
                                break;
                            case 51:
                                Log.e("Status_CODE", "ACK_StopBtn_Online");
                                EventBus.getDefault().post(new Event_ACK(true, 51));
                                break;
                            case HW_interface.START_STOP:
                                Log.e("Status_CODE", "ACK_Stop_Live");
                                // During a recording, the stop is routed through BTN_LIVE_STOP
                                // with no extras, so it counts as stopped by the device and no
                                // Stop is sent back. The break inside the if skips the plain
                                // acknowledgement.
                                if (getRecording()) {
                                    Intent newIntent = new Intent(mContext, BSN_Service.class);
                                    newIntent.setAction("BTN_LIVE_STOP");
                                    startService(newIntent);
                                    break;
                                }
                                EventBus.getDefault().post(new Event_ACK(true, 73));
                                break;
                            case HW_interface.GET_DATA:
                                Log.e("Status_CODE", "GET_DATA");
                                // Calibration takes priority over goniometer and recording. Step 3
                                // only signals. Step 2 takes elements 7, 8 and 9 of each IMU row,
                                // adds them to the parser's list and posts each one. Step 1 alone
                                // posts nothing.
                                if (mHW_interface.calibration_mode) {
                                    Log.e("calibration_mode", "true");
                                    if (mHW_interface.step3_calibration) {
                                        EventBus.getDefault().post(new Event_calibration(3));
                                    } else if (mHW_interface.step2_calibration) {
                                        List<double[]> imuList = mHW_interface.get_IMU();
                                        for (int i = 0; i < imuList.size(); i++) {
                                            double[] d = new double[]{imuList.get(i)[7], imuList.get(i)[8], imuList.get(i)[9]};
                                            mHW_interface.add_2_Maglist(d);
                                            EventBus.getDefault().post(new Event_calibration(2, d));
                                        }
                                    }
                                } else {
                                    // Goniometer mode posts the quaternion and trigger status
                                    // without writing a file. While recording, the parsed bytes
                                    // are copied into an array and written under "RAW" with
                                    // rawName, then the parser is posted and the heart rate
                                    // checked. The battery is checked in every non-calibration
                                    // case.
                                    if (isGoniometer) {
                                        EventBus.getDefault().post(new Event_goniometer(mHW_interface.get_quaternion(), mHW_interface.TRIGGER_STATUS()));
                                    } else if (isRecording) {
                                        List<Byte> g_data = mHW_interface.get_bin_data();
                                        byte[] buffer = new byte[g_data.size()];
                                        for (int i = 0; i < g_data.size(); i++) {
                                            buffer[i] = g_data.get(i);
                                        }
                                        PreferenceTools.writeFileBIN("RAW", rawName, buffer, mContext);
                                        EventBus.getDefault().post(new Event_data(mHW_interface));
                                        updateHR();
                                    }
                                    updateBattery();
                                }

                                break;
                            case 81:
                                Log.e(TAG, "ACK_Calibration_Done");
                                mHW_interface.step1_calibration = false;
                                mHW_interface.step2_calibration = false;
                                mHW_interface.step3_calibration = false;
                                mHW_interface.calibration_mode = false;
                                EventBus.getDefault().post(new Event_calibration(4));
                                // After the final calibration acknowledgement, all four flags are
                                // cleared and the link is dropped.
                                BSN_Application.getBLE().disconnect(bleDevice);

                                break;
                            default:
                                // Any other successful code forwards the whole parser as a data
                                // event.
                                EventBus.getDefault().post(new Event_data(mHW_interface));
                                break;
                        }
                    } else {
                        // Failure replies. A failed DOWNLOAD_COMPLETED is ignored, each listed
                        // code posts its own failure event, and any other code posts a failed
                        // acknowledgement carrying that code.
                        Log.e("Status", "false" + " => Status_CODE: " + mHW_interface.Status_CODE);
                        switch (mHW_interface.Status_CODE) {
                            case 84:
                                Log.e(TAG, "Failed SD_USB");
                                EventBus.getDefault().post(new Event_ACK(false, 84));
                                break;
                            case HW_interface.DOWNLOAD_COMPLETED:
                                break;
                            case HW_interface.BAROMETER_OFFSET:
                                Log.e(TAG, "Failed BAROMETER_OFFSET");
                                EventBus.getDefault().post(new Event_barometerOffset(false));
                                break;
                            case HW_interface.IMU_ACC_RANGE: {
                                Log.e(TAG, "Failed IMU_ACC_RANGE");
                                EventBus.getDefault().post(new Event_accConfig(0));
                                break;
                            }
                            case 13:
                                Log.d(TAG, "Error_LowPower");
                                // Routes a running recording through BTN_LIVE_STOP as stopped by
                                // the device. lastStatus is set before the early return, because
                                // the shared assignment at the end is skipped.
                                if (getRecording()) {
                                    Intent newIntent = new Intent(mContext, BSN_Service.class);
                                    newIntent.setAction("BTN_LIVE_STOP");
                                    startService(newIntent);
                                }
                                EventBus.getDefault().post(new Event_ACK(false, 13));
                                lastStatus = mHW_interface.Status_CODE;
                                return;
                            case HW_interface.BAD_COMMUNICATION:
                                // Only the first of consecutive bad-communication packets acts:
                                // for codes A, BAD, BAD, the second BAD just logs. The stop it
                                // triggers carries stopped_byDevice false, so BTN_LIVE_STOP sends
                                // Stop to the tracker.
                                if (lastStatus == HW_interface.BAD_COMMUNICATION) {
                                    Log.e(TAG, "duplicated Bad Communication");
                                } else {
                                    if (getRecording()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("stopped_byDevice", false);
                                        Intent newIntent = new Intent(mContext, BSN_Service.class).putExtras(bundle);
                                        newIntent.setAction("BTN_LIVE_STOP");
                                        startService(newIntent);
                                    }
                                    EventBus.getDefault().post(new Event_ACK(false, 14));
                                    EventBus.getDefault().post(new Event_sd(14));
                                }
                                lastStatus = mHW_interface.Status_CODE;
                                return;
                            default:
                                EventBus.getDefault().post(new Event_ACK(false, mHW_interface.Status_CODE));
                                break;
                        }
                    }
                    // Recorded for every other packet, successful or not.
                    lastStatus = mHW_interface.Status_CODE;
                }
            });
        }
    }

    /**
     * Posts the parser's battery value on each call, but rebuilds the notification only when the
     * value changed, choosing the one that matches recordType. In states 1 and 4, only the stored
     * value changes.
     */
    private void updateBattery() {
        EventBus.getDefault().post(new Event_battery(mHW_interface.getBattery()));
        if (mHW_interface.getBattery() != battery) {
            battery = mHW_interface.getBattery();
            Log.d(TAG, "battery: " + battery);
            switch (recordType) {
                case 5:
                    makeNotification_trackerConnected();
                    break;
                case 0:
                    makeNotification_trackerLive();
                    break;
                case 2:
                    makeNotification_goniometer();
                    break;
            }
        }
    }

    /**
     * Posts and redraws only on a change. hr starts at 40, so a first value of 40 posts nothing.
     * The persisted recording flag, not recordType, picks which notification is rebuilt.
     */
    private void updateHR() {
        if (!hasHR) {
            hasHR = mHW_interface.getHR_value() > 0;
        }

        if (mHW_interface.getHR_value() != hr) {
            EventBus.getDefault().post(new Event_heartRate(mHW_interface.getHR_value()));
            hr = mHW_interface.getHR_value();
            Log.d(TAG, "hr: " + hr);
            if (getRecording()) {
                makeNotification_trackerLive();
            } else {
                makeNotification_trackerConnected();
            }
        }

    }
    ///////////////////Write BLE (CMD) ///////////////////////////////

    public static void bleWrite_CMD2(byte[] CMD) {
        // Static variant that writes to the stored mBleDevice with no per-type handling in its
        // callbacks.
        BSN_Application.getBLE().write(mBleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                CMD,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        // 写入成功
                        Log.e("Service", " Write Success");
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        // 写入失败
                        Log.e("Service Write Failure", exception.getDescription());
                    }
                });
    }

    /**
     * Writes CMD to the command characteristic. type only changes the callbacks: 2 logs the stop
     * result, and 17 (the IMU configuration write from BleConnect) posts a connection event and
     * disconnects on failure. Other values, such as 0 and 18, only log.
     */
    final void bleWrite_CMD(BleDevice bleDevice, byte[] CMD, final int type) {
        BSN_Application.getBLE().write(bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                CMD,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        // 写入成功
                        Log.e(TAG, " Write Success");

                        if (type == 2) {
                            Log.e("Cmd_Stop", "Success");
                        }
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        // 写入失败
                        Log.e("Service Write Failure", exception.getDescription());
                        if (type == 2) {
                            Log.e("Cmd_Stop", "Failure");
                        }
                        if (type == 17) {
                            EventBus.getDefault().post(new Event_connectionBle(8));
                            BSN_Application.getBLE().disconnect(bleDevice);
                        }
                    }
                });
    }

    /**
     * Subscribes to the standard Bluetooth battery level characteristic, the same pair that
     * stopNotify clears for types 0 and 3.
     */
    private void notifyBattery(BleDevice mBleDevice) {
        BSN_Application.getBLE().notify(mBleDevice,
                "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Log.e("Battery Notify", "Success");
                        // Zeroed so that any first reading above 0 counts as a change.
                        battery = 0;
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        // 打开通知操作失败
                        Log.e("Battery Notify", "Failure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 特征值发生改变，收到设备推送的通知
                        int bat = data[0] & 0xff;
                        // The level is the first byte read unsigned, 0 to 255. A reading that
                        // differs from the last one redraws the notification.
                        EventBus.getDefault().post(new Event_battery(bat));
                        if (bat != battery) {
                            battery = bat;
                            Log.e(TAG, "battery: " + battery);
                            if (getRecording()) {
                                makeNotification_trackerLive();
                            } else {
                                makeNotification_trackerConnected();
                                // Outside a recording, the persisted flag is rewritten as false on
                                // each change.
                                setRecording(false);
                            }
                        }
                    }
                });
    }

    /**
     * Shows the goniometer notification and sets recordType 2. Its stop button sends
     * BTN_Goniometer_Stop, and tapping the notification opens the splash screen.
     */
    private void makeNotification_goniometer() {
        recordType = 2;
        RemoteViews layoutNotification = new RemoteViews(getPackageName(), R.layout.statusbar_goniometer);
        Intent backToMain = new Intent(this, SplashScreenActivity.class);
        backToMain.setAction("LIVE_START");
        backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_main =
                PendingIntent.getActivity(this, 0, backToMain, 0);

        Intent backTostopIntent = new Intent(this, BSN_Service.class);
        backTostopIntent.setAction("BTN_Goniometer_Stop");
        PendingIntent btnstop_Intent =
                PendingIntent.getService(this, 0, backTostopIntent, 0);

        Intent btnRecord_Intent = new Intent(this, BSN_Service.class);
        btnRecord_Intent.setAction("STOPFOREGROUND_ACTION");
        PendingIntent btnRecord_pendingIntent =
                PendingIntent.getService(this, 0, btnRecord_Intent, 0);

        layoutNotification.setOnClickPendingIntent(R.id.btn_stop, btnstop_Intent);
        // The two elapsedRealtime reads nearly cancel, so the chronometer base is about rawTime as
        // received with the start intent.
        long timer = SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - rawTime);
        layoutNotification.setChronometer(R.id.timer, timer, "Duration: %s", true);

        layoutNotification.setTextViewText(R.id.battery, battery + "%");
        // A battery of 70 or more shows full, 20 to 69 medium, and below 20 low; for example, 65
        // shows medium.
        if (battery < 20) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_low);
        } else if (battery < 70) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_medium);
        } else {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_full);
        }

        Notification notification = new NotificationCompat.Builder(this, "vertex_channel").build();
        notification.contentView = layoutNotification;
        // Ongoing and alert-once, so the redraws on each battery or heart-rate change replace the
        // notification without alerting again.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_statusbar;
        notification.contentIntent = pendingIntent_main;

        // Every notification uses id 20, so each call replaces whichever one was showing.
        startForeground(20, notification);
        Log.e("makeNotification", "trackerLiveRecord -> updated");
    }

    /**
     * With vertexLive true, the capture has just started from this app: the body location comes
     * from rawName and the timer starts now. With false, both come from the tracker's status, and
     * the timer is backdated by the reported duration.
     */
    private void makeNotification_trackerOffline(boolean vertexLive) {
        recordType = 1;
        RemoteViews layoutNotification = new RemoteViews(getPackageName(), R.layout.statusbar_offline);
        Intent backToMain = new Intent(this, SplashScreenActivity.class);
        backToMain.setAction("LIVE_START");
        backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_main =
                PendingIntent.getActivity(this, 0, backToMain, 0);

        Intent backTostopIntent = new Intent(this, BSN_Service.class);
        backTostopIntent.setAction("BTN_OFFLINE_STOP");
        PendingIntent btnstop_Intent =
                PendingIntent.getService(this, 0, backTostopIntent, 0);
        layoutNotification.setOnClickPendingIntent(R.id.btn_stop, btnstop_Intent);
        long startTime = 0;
        String bodyLoc = "";
        if (vertexLive) {
            Pattern p = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(rawName);
            int i = 0;
            String[] rawRecord = new String[4];
            while (m.find()) {
                rawRecord[i] = m.group(0);
                i++;
            }
            // The third digit run must be a valid index into the bodyLocations string array.
            int location = Integer.parseInt(rawRecord[2]);
            rawTime = System.currentTimeMillis();
            startTime = SystemClock.elapsedRealtime();
            bodyLoc = getResources().getStringArray(R.array.bodyLocations)[location];
        } else {
            startTime = SystemClock.elapsedRealtime() - mHW_interface.get_Offline_Capture_Duration();
            bodyLoc = getResources().getStringArray(R.array.bodyLocations)[mHW_interface.get_Offline_Capture_BodyLocation()];
        }
        layoutNotification.setTextViewText(R.id.body_location, bodyLoc);
        layoutNotification.setChronometer(R.id.timer, startTime, "Duration: %s", true);

        Notification notification = new NotificationCompat.Builder(this, "vertex_channel").build();
        notification.contentView = layoutNotification;
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_statusbar;
        notification.contentIntent = pendingIntent_main;

        startForeground(20, notification);
        Log.e("makeNotification", "trackerLiveRecord -> updated");
    }

    /**
     * Live notification with recordType 0. Its stop button sends BTN_LIVE_STOP with
     * stopped_byDevice false, so pressing it makes the service send Stop to the tracker.
     */
    private void makeNotification_trackerLive() {
        recordType = 0;
        RemoteViews layoutNotification = new RemoteViews(getPackageName(), R.layout.statusbar_live);
        Intent backToMain = new Intent(this, SplashScreenActivity.class);
        backToMain.setAction("LIVE_START");
        backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_main =
                PendingIntent.getActivity(this, 0, backToMain, 0);

        Bundle bundle = new Bundle();
        bundle.putBoolean("stopped_byDevice", false);
        Intent backTostopIntent = new Intent(this, BSN_Service.class).putExtras(bundle);
        backTostopIntent.setAction("BTN_LIVE_STOP");

        PendingIntent btnstop_Intent =
                PendingIntent.getService(this, 0, backTostopIntent, 0);
        layoutNotification.setOnClickPendingIntent(R.id.btn_stop, btnstop_Intent);
        long startTime = SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - rawTime);
        layoutNotification.setChronometer(R.id.timer, startTime, "Duration: %s", true);

        // The heart-rate frame appears only once updateHR has seen a positive value.
        if (hasHR) {
            layoutNotification.setViewVisibility(R.id.frame_hr, View.VISIBLE);
            layoutNotification.setTextViewText(R.id.hr, hr + " bpm");
        } else {
            layoutNotification.setViewVisibility(R.id.frame_hr, View.GONE);
        }
        layoutNotification.setTextViewText(R.id.battery, battery + "%");
        if (battery < 20) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_low);
        } else if (battery < 70) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_medium);
        } else {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_full);
        }
        Notification notification = new NotificationCompat.Builder(this, "vertex_channel").build();
        notification.contentView = layoutNotification;
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_statusbar;
        notification.contentIntent = pendingIntent_main;

        startForeground(20, notification);
        Log.e("makeNotification", "trackerLiveRecord -> updated");
    }

    /**
     * Idle state with recordType 5; tapping it opens MainActivity. The device name comes from
     * mBleDevice, so that must be set.
     */
    private void makeNotification_trackerConnected() {
        recordType = 5;
        RemoteViews layoutNotification = new RemoteViews(getPackageName(), R.layout.statusbar_connected);
        Intent backToMain = new Intent(this, MainActivity.class);
        backToMain.setAction("LIVE_START");
        backToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_main =
                PendingIntent.getActivity(this, 0, backToMain, 0);

        layoutNotification.setTextViewText(R.id.vertex_name, mBleDevice.getName());
        layoutNotification.setTextViewText(R.id.battery, battery + "%");
        // The thresholds here are 20 and 50, not 20 and 70: a battery of 60 shows medium in the
        // live and goniometer notifications but full here.
        if (battery < 20) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_low);
        } else if (battery < 50) {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_medium);
        } else {
            layoutNotification.setImageViewResource(R.id.battery_icon, R.drawable.ic_battery_full);
        }

        Notification notification = new NotificationCompat.Builder(this, "vertex_channel").build();
        notification.contentView = layoutNotification;
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_statusbar;
        notification.contentIntent = pendingIntent_main;

        startForeground(20, notification);
    }

    ////////////////////Vertex Connection/////////////////////////////
    private void BleConnect(BleDevice bleDevice) {
        // Connects by MAC and posts a connection event at each stage. On success it asks for high
        // priority and a 392-byte MTU. Only after the MTU changes does it create a fresh parser,
        // subscribe to notifications and, 1200 ms later, write the IMU configuration command whose
        // reply drives the rest of the setup.
        final String TAG2 = "BriteTra";
        BSN_Application.getBLE().connect(bleDevice.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG2, "onStartConnect: onStartConnect");
                EventBus.getDefault().post(new Event_connectionBle(2));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG2, "onStartConnect: onConnectFail:" + exception.getDescription());
                EventBus.getDefault().post(new Event_connectionBle(3));
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, final BluetoothGatt gatt, int status) {
                Log.e(TAG2, "onStartConnect: onConnectSuccess");
                BSN_Application.getBLE().requestConnectionPriority(bleDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                EventBus.getDefault().post(new Event_connectionBle(4));

                mHandler.postDelayed(() -> BleManager.getInstance().setMtu(bleDevice, 392, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        Log.e(TAG, "onSetMTUFailure");
                        EventBus.getDefault().post(new Event_connectionBle(6));
                        // Without the MTU change the link is not used: an event is posted and the
                        // device is dropped.
                        BleManager.getInstance().disconnect(mBleDevice);
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        Log.e("BriteTra", "onMtuChanged: " + mtu);
                        // Records the device as connected and stores the MTU. The new parser then
                        // replaces any previous one, discarding its state.
                        BSN_Application.setConnected_Vertex(mBleDevice);
                        setMTU(mtu);
                        EventBus.getDefault().post(new Event_connectionBle(5));
                        ////IMU Data Receiver Notify
                        if (mHW_interface != null) {
                            mHW_interface = null;
                        }
                        mHW_interface = new HW_interface(1.0f, 6.0f);

                        mHandler.postDelayed(() -> notifyService(mBleDevice, true), 0);
                        mHandler.postDelayed(() -> bleWrite_CMD(mBleDevice, getHW_interface().get_IMU_config_cmd(), 17), 1200);
                    }
                }), 0);
            }

            @Override
            public void onDisConnected(final boolean isActiveDisConnected, final BleDevice device, BluetoothGatt gatt, int status) {
                // isActiveDisConnected separates a disconnect this app requested from any other,
                // and each gets its own event.
                Log.e(TAG, "device => Disconnected" + " " + device.getName() + " | " + device.getMac());
                if (isActiveDisConnected) {
                    EventBus.getDefault().post(new Event_connectionBle(10));
                } else {
                    EventBus.getDefault().post(new Event_connectionBle(9));
                }
            }
        });
    }

    /**
     * type 0 stops the battery notification, 1 the 180d/2a37 pair, 2 the command notification and
     * 3 all three; any other type does nothing.
     */
    public void stopNotify(BleDevice bleDevice, int type) {
        switch (type) {
            case 3:
                BSN_Application.getBLE().stopNotify(bleDevice, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
                BSN_Application.getBLE().stopNotify(bleDevice, "0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
                BSN_Application.getBLE().stopNotify(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
            case 2:
                BSN_Application.getBLE().stopNotify(bleDevice, "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                break;
            case 1:
                BSN_Application.getBLE().stopNotify(bleDevice, "0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
                break;
            case 0:
                BSN_Application.getBLE().stopNotify(bleDevice, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
                break;
        }
    }

    /**
     * Called by the broadcast receiver. Saves a recording still marked active with onDisconnect
     * true, clears the flag and drops the foreground notification; the service keeps running.
     */
    @Override
    public void onBleDisconnect(BleDevice bleDevice, boolean onOff) {
        Log.e("service interface", bleDevice == null ? "turned off" : bleDevice.getDevice().getName());
        EventBus.getDefault().post(new Event_connectionBle(1, bleDevice, onOff));
        if (getRecording()) {
            saveRecord(true);
        }
        setRecording(false);
        stopForeground(true);
    }

    /**
     * Shows a toast, then sends the tracker the OTG state with write type 18, which gets no
     * special handling. Uses mContext, which onStartCommand sets.
     */
    @Override
    public void onOTG_Status(boolean isConnected) {
        Toast.makeText(mContext, "OTG is " + (isConnected ? "Connected" : "Disconnected"), Toast.LENGTH_SHORT).show();
        bleWrite_CMD(mBleDevice, mHW_interface.otg_cmd(isConnected), 18);
    }
}
