/*
 * Drives a screen that records data from a Bluetooth tracker in one of three modes chosen by
 * record_type: 0 streams live data, 1 records offline and needs an SD card reported by the device,
 * and 2 measures a goniometer angle between two captured orientations. User taps send commands
 * through bleWrite_CMD. Results come back asynchronously as EventBus events (ACK codes, capture
 * status, sensor data, battery, connection), which arrive only between onResume and onPause. The
 * ACK and status handlers move shared flags such as allowRecord, isRecording, isVertex_config and
 * statusDetect, and start or stop BSN_Service with action intents. Incoming data is throttled and
 * drawn into line charts, a map track and an optional 3D model, and resetRecording returns every
 * view and flag to the idle state.
 */
package com.britetra.vertex.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.britetra.vertex.Fragment.DF_BottomSheet.bodyLocation_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.preferenceRecord_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.recordType_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.selectUser_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.BLDeviceAdapter;
import com.britetra.vertex.Utility.Adapter.SpinnerBleAdapter;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.CustomMapFragment;
import com.britetra.vertex.Utility.HW_interface;
import com.britetra.vertex.Utility.ModelViewerGUI;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.Utility.eventbus.Event_ACK;
import com.britetra.vertex.Utility.eventbus.Event_battery;
import com.britetra.vertex.Utility.eventbus.Event_captureStatus;
import com.britetra.vertex.Utility.eventbus.Event_connectionBle;
import com.britetra.vertex.Utility.eventbus.Event_data;
import com.britetra.vertex.Utility.eventbus.Event_goniometer;
import com.britetra.vertex.Utility.eventbus.Event_heartRate;
import com.britetra.vertex.Utility.model3D.TrackerLoaderTask;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import ir.map.sdk_map.maps.MapView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andresoviedo.android_3d_model_engine.camera.CameraController;
import org.andresoviedo.android_3d_model_engine.collision.CollisionController;
import org.andresoviedo.android_3d_model_engine.controller.TouchController;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.andresoviedo.android_3d_model_engine.view.ModelRenderer;
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView;
import org.andresoviedo.util.event.EventListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements EventListener only so the 3D surface and touch controller can report surface changes
 * to onEvent.
 */
public class RecordActivity extends AppCompatActivity implements EventListener {
    public String TAG = "recordActivity";

    /**
     * Created while the activity is constructed on the main thread, so posted commands run on the
     * UI thread and onPause can cancel them.
     */
    private final Handler mHandler = new Handler();
    /**
     * Clear color for the 3D surface as four RGBA floats, fully opaque.
     */
    private final float[] backgroundColor = {1f, 1f, 1f, 1f};
    /**
     * Whole seconds between a restored recording's start time and the moment the page was rebuilt;
     * set by reDraw_page and reDraw_goniometer.
     */
    private float reDraw_Xn = 0f;

    //sys config
    private sysEntity sysConfig;
    /**
     * Active user; updateUser dereferences it, so it must be loaded before that call.
     */
    private userEntity user;
    /**
     * Id placed first in raw file names; onRecord_btn copies it from user before any start.
     */
    private int userId = 0;
    /**
     * Device picked in the spinner. It is null before a selection and again after a disconnect
     * event, and onRecord_btn then treats the tracker as unconnected.
     */
    private BleDevice bleConnected;
    /**
     * Last goniometer and magnetometer angles shown, so the circle progress views are redrawn only
     * when a value changes.
     */
    private float prevGoniometer = 0;
    private float prevMg = 0;
    /**
     * Index into the three-value array from Get_Goniometer_value, set by the radio group: 0 roll,
     * 1 pitch, 2 yaw.
     */
    private int goniometerType = 0;

    /**
     * Copied from the hardware interface on each capture status event; an offline start is refused
     * while isSD_available is false.
     */
    private boolean isSD_available = false;
    private boolean isSD_selected = false;
    private boolean isUSB_available = false;
    private boolean isUSB_selected = false;

    private LineChart chart_hr, chart_bar, chart_acc, chart_gr, chart_mg;
    /**
     * Series that the update methods append to. The HR and BR lists hold one series and the others
     * three (X, Y, Z); initChart replaces all of them.
     */
    private List<LineDataSet> lineDataHR, lineDataBR, lineDataAcc, lineDataGr, lineDataMg;

    /**
     * isReDraw marks a page rebuilt for a recording that is already running; while set, the
     * spinner listener sends no status request.
     */
    private boolean isReDraw = false;
    /**
     * allowRecord gates onRecord_btn; it turns true once the device status is known or a running
     * recording is restored.
     */
    private boolean allowRecord = false;
    /**
     * statusDetect records that the store place has been settled, either from a status reply or
     * from an accepted store command.
     */
    private boolean statusDetect = false;
    /**
     * isInit3D keeps init3DView from building the scene a second time when getConfig runs again.
     */
    private boolean isInit3D = false;
    private boolean show3D = false;
    /**
     * accurateGPS turns true after the first usable fix; until then fixes only move userLocation
     * and draw no track.
     */
    private boolean accurateGPS = false;
    private boolean showGPS = false;
    private boolean showHR = true;
    private boolean showBR = true;
    private boolean showAcc = true;
    private boolean showGr = true;
    private boolean showMg = true;
    private boolean sensor_imu = false;
    private boolean sensors_ecg = false;
    private boolean sensors_gps = false;
    private boolean sensors_hr = false;
    private boolean sensors_br = false;
    /**
     * Alarm code held while the screen is in the background and shown by onResume; 0 means none is
     * pending.
     */
    private int alarmType = 0;
    private int record_type = 0; // Live | Offline | Goniometer
    /**
     * Index into Constant.STORE_CMD; getConfig sends the matching store command to the hardware
     * interface.
     */
    private int store_type = 1;
    /**
     * Value that store_type takes when the device accepts a store-place command (ACK 84).
     */
    private int store_type_temp = 0;
    /**
     * Index into the bodyLocations string array; starts at entry 2.
     */
    private int bodySelected = 2;
    /**
     * Start time in milliseconds, used in raw file names and for the elapsed-time display.
     */
    private long rawDate = 0;
    /**
     * The sample rate is a 1-based index (getConfig reads sample_rate[rate - 1]); the acc range is
     * the index returned by PreferenceTools.acc_valueTo_i.
     */
    private int tracker_sample_rate, tracker_acc_range;
    private SpinnerBleAdapter bleAdapter;
    /**
     * Minimum gap, in device milliseconds, between two map updates.
     */
    private float locationRate = 1000f;
    private float batteryRate = 2000f;

    //view
    private TextView mBle_battery, mBle_update, mRecord_type, mUser_fullname, mUser_type, mUser_age, mBody_selected, mHR, mBR, mSatellite;
    private ImageView mUser_image, mBody_img, mUser_type_img;
    private Spinner mSpinner_devices;
    private Chronometer mRecord_Time;
    private LinearLayout frame_help, frame_live, frame_offline, frame_goniometer, frame_record, frame_type;
    private LinearLayout frame_dashboard, frame_heart_rate, frame_br, frame_acc, frame_gr, frame_mg;
    private TextView btn_record;
    private LottieAnimationView mHeart;

    private CheckBox mGoniometer_value1, mGoniometer_value2;
    private TextView mGoniometer_result;
    private CircleProgress mGoniometer_progress, mg_progress;
    /**
     * Static so getPref can hand it to other classes; each new instance replaces it in onCreate.
     */
    private static PreferenceTools mPref;
    private AppDatabase db;
    private NestedScrollView mNestedScrollView;
    private AlertDialog dialogUser;
    private Marker mMarker;
    private Style mapStyle;
    /**
     * Last accepted map position and the start of the next drawn segment; it starts at a fixed
     * default point.
     */
    private LatLng userLocation;

    //control device
    private BleManager mBleManager;
    private BLDeviceAdapter mAdapter;

    //foreground state
    private boolean isInFront;
    /**
     * Turned on only by the tap counter on the first goniometer value; notifyGoniometer reads it.
     */
    private boolean showMag = false;

    //record
    private boolean isRecording = false;
    /**
     * Goniometer steps: step1 waits for the first trigger and step2 for the second; when both are
     * false, the next trigger resets.
     */
    private boolean isGoniometer_step1 = true;
    private boolean isGoniometer_step2 = false;
    /**
     * Records whether the last settling capture status found an SD card.
     */
    private boolean storeType_selected = false;
    /**
     * True once sample rate and acc range have been applied. onRecord_btn configures first while
     * it is false, and a failed config write clears it.
     */
    private boolean isVertex_config = false;
    /**
     * Makes sure the offline layout is built only once per recording.
     */
    private boolean isOffline_style = false;
    /**
     * Name of the current raw recording; its digit runs encode user id, start time, body index and
     * a fourth number.
     */
    private String rawName;

    //3D
    private TouchController touchController;
    /**
     * 3D view parts built by init3DView; onEvent and notifyData_HW use them afterwards.
     */
    private ModelSurfaceView gLView;
    private int paramType;
    private URI paramUri;
    private SceneLoader scene;
    private ModelViewerGUI gui;
    private CardView frame_tracker_3d, frame_map;

    //map
    private MapboxMap mMap;
    private MapView mapView;
    private List<BleDevice> rowList = new ArrayList<>();
    /**
     * Device timestamps (ms) of the last drawn IMU, map, HR and barometer points, used to throttle
     * redraws.
     */
    private double prevTime = 0;
    private double prevTimeLocation = 0;
    private double prevTimeHR = 0;
    private double prevTimeBR = 0;
    /**
     * Last battery percent shown, so the label and icon change only on a new value.
     */
    private int batteryValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Rebuilt for each instance and also published through the static field for getPref.
        mPref = new PreferenceTools(this);
        db = BSN_Application.getDB();
        // fixHeader only posts its work, so it runs after the first layout pass has measured the
        // header.
        fixHeader();
        initView();
        // Chart series must exist before any data event reaches the update methods.
        initChart(false);
        // Applies stored settings, including record_type from the database; the branch below
        // replaces record_type if a recording is still running.
        getConfig();

        // A recording flag in preferences plus a valid raw name from the service means a recording
        // outlived the previous screen, so the page is rebuilt from that name instead of starting
        // fresh.
        if (mPref.getRecording() && PreferenceTools.validation(BSN_Service.getRawName(), 1)) {
            rawName = BSN_Service.getRawName();
            record_type = BSN_Service.getRecordType();
            Log.e(TAG, "isRecording => Record Type: " + record_type + " reDraw: " + rawName);

            // Only live (0) and goniometer (2) sessions have a redraw path here.
            switch (record_type) {
                case 0:
                    reDraw_page(rawName);
                    break;
                case 2:
                    reDraw_goniometer(rawName);
                    break;
            }
        } else {
            // No recording to restore, so the service's hardware interface is initialized for a
            // new session.
            BSN_Service.HW_interface_init_main();

            Bundle bundle = getIntent().getExtras();
            // An explicit userId extra picks the user; otherwise the most recently stored user is
            // used.
            if (bundle != null) {
                userId = bundle.getInt("userId");
                user = db.userDao().getUser(userId);
                Log.e("bundle", "has userId = " + userId);
            } else {
                user = db.userDao().getLastUser();
                Log.e("bundle", "without userId => get last user");
            }
        }
        // Fills the header from user, which the branches above load from the database.
        updateUser();

    }

    /**
     * Rebuilds the live layout for a recording that is still running, taking user, start time and
     * body location from the digit runs of its raw name. Runs 7, 5000, 2 and 10 give user 7, a
     * start at 5000 ms and body entry 2. Setting allowRecord and isVertex_config lets the stop
     * button work without another status or config round.
     */
    private void reDraw_page(String file_name) {
        isReDraw = true;
        isVertex_config = true;
        allowRecord = true;
        // Each run of decimal digits is one field, whatever separators lie between them.
        Matcher matcher = Pattern.compile("[0-9]+").matcher(file_name);
        Log.e(TAG, "reDraw_page file_name: " + file_name);

        String[] mRaw = new String[4];
        int count = 0;
        while (matcher.find()) {
            mRaw[count] = matcher.group(0);
            count++;
        }

        userId = Integer.parseInt(mRaw[0]);
        int bodyIndex = Integer.parseInt(mRaw[2]);
        String bodyLocation = getResources().getStringArray(R.array.bodyLocations)[bodyIndex];
        rawDate = Long.parseLong(mRaw[1]);
        int freq = Integer.parseInt(mRaw[3]);
        long startDate = rawDate;
        Log.e("timeStarted: ", System.currentTimeMillis() - startDate + "");
        // The long division runs before the float conversion and drops the fraction: a start
        // 90,500 ms ago gives 90.
        reDraw_Xn = (System.currentTimeMillis() - startDate) / 1000;
        Log.e("reDraw_Xn: ", reDraw_Xn + "");
        user = db.userDao().getUser(userId);
        mBody_selected.setText(bodyLocation);

        mRecord_Time.setText(PreferenceTools.showTime(startDate));
        // The tick listener shows time since the saved start rather than since the chronometer
        // base, so after the screen is recreated the display continues from the real start.
        mRecord_Time.setOnChronometerTickListener(c -> c.setText(PreferenceTools.milliToTime(PreferenceTools.showDuration(startDate))));
        // The base only starts the ticking; the text comes from the listener above.
        mRecord_Time.setBase(SystemClock.elapsedRealtime());
        mRecord_Time.start();
        frame_live.setVisibility(View.VISIBLE);
        frame_record.setVisibility(View.VISIBLE);

        frame_offline.setVisibility(View.GONE);
        frame_goniometer.setVisibility(View.GONE);
        frame_help.setVisibility(View.GONE);

        // Marks the session as running, which locks the setting dialogs and turns the record
        // button into a stop button.
        isRecording = true;
        mSpinner_devices.setEnabled(false);
        btn_record.setText(R.string.record_btn_stop);
        mRecord_type.setText(getResources().getStringArray(R.array.recordingType)[0]);


    }

    /**
     * The goniometer name is read in the order ACK 70 builds it: user id, start time in ms, then
     * body index. Only the first three digit runs are used.
     */
    private void reDraw_goniometer(String file_name) {
        isReDraw = true;
        isVertex_config = true;
        allowRecord = true;

        Matcher matcher = Pattern.compile("[0-9]+").matcher(file_name);

        String[] mRaw = new String[4];
        int count = 0;
        while (matcher.find()) {
            mRaw[count] = matcher.group(0);
            count++;
        }

        userId = Integer.parseInt(mRaw[0]);
        int bodyIndex = Integer.parseInt(mRaw[2]);
        String bodyLocation = getResources().getStringArray(R.array.bodyLocations)[bodyIndex];
        rawDate = Long.parseLong(mRaw[1]);
        long startDate = rawDate;
        Log.e("timeStarted: ", System.currentTimeMillis() - startDate + "");
        reDraw_Xn = (System.currentTimeMillis() - startDate) / 1000;
        Log.e("reDraw_Xn: ", reDraw_Xn + "");
        user = db.userDao().getUser(userId);
        mBody_selected.setText(bodyLocation);

        mRecord_Time.setText(PreferenceTools.showTime(startDate));
        mRecord_Time.setOnChronometerTickListener(c -> c.setText(PreferenceTools.milliToTime(PreferenceTools.showDuration(startDate))));
        mRecord_Time.setBase(SystemClock.elapsedRealtime());
        mRecord_Time.start();
        // Unlike reDraw_page, the live frame stays hidden and the goniometer frame is shown.
        frame_live.setVisibility(View.GONE);
        frame_record.setVisibility(View.VISIBLE);

        frame_offline.setVisibility(View.GONE);
        frame_goniometer.setVisibility(View.VISIBLE);
        frame_help.setVisibility(View.GONE);

        isRecording = true;
        mSpinner_devices.setEnabled(false);
        btn_record.setText(R.string.record_btn_stop);
        // The label uses record_type, which onCreate took from the service before calling this.
        mRecord_type.setText(getResources().getStringArray(R.array.recordingType)[record_type]);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "yes");
        // Writes isActive false to the default shared preferences, the same key that onResume and
        // onPause set.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("isActive", false)
                .apply();
        // Calls both dialog helpers with code 0, the code this class passes once a waiting step
        // has finished.
        mPref.dialogLoading(0, null);
        mPref.dialogVertAlarm(0, false, null);

    }

    /**
     * Looks up every view, wires the click and selection listeners and starts loading the map
     * asynchronously. It runs before getConfig, which uses the frames and labels found here.
     */
    private void initView() {
        // tapping the first goniometer value five times reveals the magnetometer frame
        findViewById(R.id.goniometer_value1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter goes back to 0 on every fifth tap; showMag is only ever switched on
                // here.
                mag_i++;
                if (mag_i == 5) {
                    mag_i = 0;
                    if (!showMag) {
                        showMag = true;
                        findViewById(R.id.mag_frame).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // mMap is still null at creation, so the map is requested once; onMapReady fills it later,
        // and map code elsewhere checks mapStyle before drawing.
        if (mMap == null) {

            CustomMapFragment mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    mMap = mapboxMap;
                    // Logo and attribution are hidden from the map UI.
                    mMap.getUiSettings().setLogoEnabled(false);
                    mMap.getUiSettings().setAttributionEnabled(false);
                    String mapUrl = "https://map.ir/vector/styles/main/main_mobile_style.json";
                    mMap.setStyle(
                            new Style.Builder().fromUri(mapUrl),
                            new Style.OnStyleLoaded() {
                                @Override
                                public void onStyleLoaded(Style style) {
                                    // mapStyle stays null until here; drawing track segments and
                                    // removing them both need it.
                                    mapStyle = style;
                                    // Fixed starting position used until the first GPS fix
                                    // replaces it; resetRecording restores the same point.
                                    userLocation = new LatLng(37.2929, 49.591);
                                    // Zoom is limited to 6–20 and the camera opens at 16.
                                    mapboxMap.setMaxZoomPreference(20);
                                    mapboxMap.setMinZoomPreference(6);
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 16));

                                }
                            }
                    );

                    CustomMapFragment fragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
                    // The fragment's listener asks the scroll view not to intercept the current
                    // touch stream, so gestures on the map are not taken as page scrolls.
                    fragment.setListener(() -> {
                        mNestedScrollView.requestDisallowInterceptTouchEvent(true);
                    });

                }
            });
        }


        mSatellite = findViewById(R.id.satellite);

        frame_dashboard = findViewById(R.id.frame_dashboard);
        frame_help = findViewById(R.id.frame_help);
        frame_live = findViewById(R.id.frame_live);
        frame_offline = findViewById(R.id.frame_offline);
        frame_goniometer = findViewById(R.id.frame_goniometer);
        frame_tracker_3d = findViewById(R.id.tracker_3d);
        frame_map = findViewById(R.id.frame_map);
        frame_heart_rate = findViewById(R.id.frame_heart_rate);
        frame_br = findViewById(R.id.frame_barometer);
        frame_acc = findViewById(R.id.frame_acc);
        frame_gr = findViewById(R.id.frame_gr);
        frame_mg = findViewById(R.id.frame_mg);

        // Idle layout: only the help frame shows until a recording starts.
        frame_live.setVisibility(View.GONE);
        frame_offline.setVisibility(View.GONE);
        frame_goniometer.setVisibility(View.GONE);
        frame_help.setVisibility(View.VISIBLE);

        mGoniometer_value1 = findViewById(R.id.goniometer_value1);
        mGoniometer_value2 = findViewById(R.id.goniometer_value2);
        mGoniometer_result = findViewById(R.id.goniometer_result);
        mGoniometer_progress = findViewById(R.id.goniometer_progress);
        mg_progress = findViewById(R.id.mg_progress);

        // Needs the goniometer views found just above.
        resetGoniometer();

        updateToolbar();

        chart_hr = findViewById(R.id.chart_hr);
        chart_bar = findViewById(R.id.chart_bar);
        chart_acc = findViewById(R.id.chart_acc);
        chart_gr = findViewById(R.id.chart_gr);
        chart_mg = findViewById(R.id.chart_mg);

        mSpinner_devices = findViewById(R.id.spinner_devices);
        mSpinner_devices.setEnabled(false);

        frame_record = findViewById(R.id.frame_record);
        frame_record.setVisibility(View.GONE);

        mBle_battery = findViewById(R.id.ble_battery);
        mBle_update = findViewById(R.id.ble_update);

        mRecord_Time = findViewById(R.id.ble_time);
        mRecord_type = findViewById(R.id.record_type);

        mBody_selected = findViewById(R.id.body_selected);
        String[] bodyLocations = getResources().getStringArray(R.array.bodyLocations);
        // Shows the default body location, entry 2 of the array.
        mBody_selected.setText(bodyLocations[bodySelected]);

        mUser_image = findViewById(R.id.user_image);
        mBody_img = findViewById(R.id.body_location);

        mUser_type_img = findViewById(R.id.user_typeImg);
        mUser_fullname = findViewById(R.id.user_fullname);
        mUser_type = findViewById(R.id.user_type);
        mUser_age = findViewById(R.id.user_age);
        mBR = findViewById(R.id.br_value);
        mHR = findViewById(R.id.hr_value);
        mHeart = findViewById(R.id.heart);

        mSpinner_devices.setOnItemSelectedListener(mSpinner_devices_listener);
        // The adapter is filled from the devices already connected at creation; disconnect events
        // refresh it through bleAdapter.update.
        bleAdapter = new SpinnerBleAdapter(this, BSN_Application.getBLE().getAllConnectedDevice());
        mSpinner_devices.setAdapter(bleAdapter);

        frame_type = findViewById(R.id.frame_type);

        btn_record = findViewById(R.id.btn_record);
        frame_type.setOnClickListener(v -> {
            dialogRecordType();

        });
        btn_record.setOnClickListener(v -> {
            onRecord_btn();
        });

        RadioGroup radioGroup = findViewById(R.id.goniometer_type);
        // The checked button picks which of the three goniometer values is displayed.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.goniometer_roll) {
                goniometerType = 0;
            } else if (checkedId == R.id.goniometer_pitch) {
                goniometerType = 1;
            } else if (checkedId == R.id.goniometer_yaw) {
                goniometerType = 2;
            }
        });

        findViewById(R.id.btn_config).setOnClickListener(v -> {
            dialogPreference();
        });

        findViewById(R.id.frame_body).setOnClickListener(v -> {
            dialogBodyLocation();
        });
        findViewById(R.id.frame_user).setOnClickListener(v -> {
            dialogUser();
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // The close button goes through onBackPressed, so during live and goniometer
            // recordings it is blocked just like the back key.
            onBackPressed();
        });

    }

    /**
     * Offsets the page under a header whose height is only known after layout. The three spacer
     * frames become twice the header height, and the scroll view is pulled up by one header height
     * with a negative top margin. For a 120 px header the spacers are 240 px and the margin is
     * -120 px.
     */
    private void fixHeader() {
        mNestedScrollView = findViewById(R.id.mNestedScrollView);
        // post delays the work until after layout, when getHeight returns the measured size
        // instead of 0.
        mNestedScrollView.post(() -> {
            View hideToolbar = findViewById(R.id.header);
            int height = hideToolbar.getHeight();
            FrameLayout framePading_live = findViewById(R.id.fix_live);
            FrameLayout framePading_offline = findViewById(R.id.fix_offline);
            FrameLayout framePading_goniometer = findViewById(R.id.fix_goniometer);
            ViewGroup.LayoutParams params = framePading_live.getLayoutParams();
            // The offline and goniometer spacers copy the live spacer's height.
            params.height = height * 2;
            framePading_offline.getLayoutParams().height = params.height;
            framePading_goniometer.getLayoutParams().height = params.height;

            // requestLayout is needed because the layout params were changed in place.
            framePading_live.requestLayout();
            framePading_offline.requestLayout();
            framePading_goniometer.requestLayout();

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mNestedScrollView.getLayoutParams();
            layoutParams.setMargins(0, -height, 0, 0);
            mNestedScrollView.setLayoutParams(layoutParams);
        });
    }


    /**
     * Creates empty series for every chart and binds them through makeCharts. With withReset true,
     * the old series are dropped and the charts cleared first; resetRecording uses this so the
     * next recording starts from empty charts.
     */
    private void initChart(boolean withReset) {


        if (withReset) {
            lineDataHR = null;
            lineDataBR = null;
            lineDataAcc = null;
            lineDataGr = null;
            lineDataMg = null;

            chart_hr.notifyDataSetChanged();
            chart_hr.clear();

            chart_bar.notifyDataSetChanged();
            chart_bar.clear();

            chart_acc.notifyDataSetChanged();
            chart_acc.clear();

            chart_gr.notifyDataSetChanged();
            chart_gr.clear();

            chart_mg.notifyDataSetChanged();
            chart_mg.clear();
        }


        ArrayList<Entry> values_hr = new ArrayList<>();
        ArrayList<Entry> values_br = new ArrayList<>();

        ArrayList<Entry> values_acc1 = new ArrayList<>();
        ArrayList<Entry> values_acc2 = new ArrayList<>();
        ArrayList<Entry> values_acc3 = new ArrayList<>();

        ArrayList<Entry> values_gr1 = new ArrayList<>();
        ArrayList<Entry> values_gr2 = new ArrayList<>();
        ArrayList<Entry> values_gr3 = new ArrayList<>();

        ArrayList<Entry> values_mg1 = new ArrayList<>();
        ArrayList<Entry> values_mg2 = new ArrayList<>();
        ArrayList<Entry> values_mg3 = new ArrayList<>();


        // Arrays.asList returns fixed-size lists; points are added to the LineDataSet objects,
        // never to these lists.
        lineDataHR = Arrays.asList(
                new LineDataSet(values_hr, "Heart Rate")
        );

        lineDataBR = Arrays.asList(
                new LineDataSet(values_br, "Barometer")
        );

        // Three-axis charts need three series in X, Y, Z order, because updateChart writes to
        // indices 0, 1 and 2.
        lineDataAcc = Arrays.asList(
                new LineDataSet(values_acc1, "X"),
                new LineDataSet(values_acc2, "Y"),
                new LineDataSet(values_acc3, "Z")
        );

        lineDataGr = Arrays.asList(
                new LineDataSet(values_gr1, "X"),
                new LineDataSet(values_gr2, "Y"),
                new LineDataSet(values_gr3, "Z")
        );

        lineDataMg = Arrays.asList(
                new LineDataSet(values_mg1, "X"),
                new LineDataSet(values_mg2, "Y"),
                new LineDataSet(values_mg3, "Z")
        );

        List<ILineDataSet> dataSets_hr = new ArrayList<>();
        List<ILineDataSet> dataSets_br = new ArrayList<>();
        List<ILineDataSet> dataSets_acc = new ArrayList<>();
        List<ILineDataSet> dataSets_gr = new ArrayList<>();
        List<ILineDataSet> dataSets_mg = new ArrayList<>();


        // Only the heart-rate chart is pinned to a zero minimum; the others pass true and keep
        // their default scaling.
        makeCharts(chart_hr, lineDataHR, dataSets_hr, false);
        makeCharts(chart_bar, lineDataBR, dataSets_br, true);
        makeCharts(chart_acc, lineDataAcc, dataSets_acc, true);
        makeCharts(chart_gr, lineDataGr, dataSets_gr, true);
        makeCharts(chart_mg, lineDataMg, dataSets_mg, true);

    }

    /**
     * Styles each series, adds it to mILineData and sets that list as the chart's data, so the
     * objects in mLineData remain the ones the update methods append to.
     */
    private void makeCharts(LineChart chart, List<LineDataSet> mLineData, List<ILineDataSet> mILineData, boolean autoScale) {
        for (int i = 0; i < mLineData.size(); i++) {
            // A lone series is drawn with width 2 and a group of three with width 1.
            mLineData.get(i).setLineWidth(mLineData.size() == 1 ? 2f : 1f);
            mLineData.get(i).setDrawCircles(false);
            mLineData.get(i).setDrawValues(false);
            // Colors come from Constant.ACC_COLORS by series index, so the array needs an entry
            // for each series (three at most here).
            int color_check = Constant.ACC_COLORS[i];
            mLineData.get(i).setColor(color_check);
            mLineData.get(i).setCircleColor(color_check);
            mILineData.add(mLineData.get(i));
        }


        chart.getLegend().setEnabled(false);
        // false fixes the left axis at 0 and turns off automatic min/max scaling.
        if (!autoScale) {
            chart.setAutoScaleMinMaxEnabled(false);
            chart.getAxisLeft().setAxisMinimum(0f);
        }

        chart.getAxisRight().setDrawLabels(false);
        chart.getXAxis().setDrawLabels(true);
        chart.getAxisLeft().setTextColor(getColor(R.color.white));
        chart.getXAxis().setTextColor(getColor(R.color.white));
        chart.getXAxis().setLabelCount(5);
        chart.getXAxis().setGranularityEnabled(true);
        // X values are seconds. Below 1 they keep the fraction (0.5 gives "0.5 s"), below 60 they
        // are truncated (42.7 gives "42 s"), below an hour they become mm:ss (75 gives "01:15"),
        // and from an hour on hh:mm:ss (3725 gives "01:02:05").
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value < 1)
                    return value + " s";
                if (value < 60) {
                    return (int) value + " s";
                } else if (value < 3600) {
                    // The cast binds before %, so the remainder is taken on whole seconds.
                    int ss = ((int) value % 3600) % 60;
                    int mms = (int) Math.floor((value % 3600) / 60);
                    return (mms < 10 ? "0" : "") + mms + ":" + (ss < 10 ? "0" : "") + ss;
                }

                int ss = ((int) value % 3600) % 60;
                int mms = (int) Math.floor((value % 3600) / 60);
                int hhs = (int) Math.floor(value / 3600);
                return (hhs < 10 ? "0" : "") + hhs + ":" + (mms < 10 ? "0" : "") + mms + ":" + (ss < 10 ? "0" : "") + ss;
            }
        });
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0f, 0f, 0f, 10f);

        LineData data = new LineData(mILineData);
        chart.setData(data);

        chart.invalidate();
    }


    /**
     * Builds the 3D tracker view when show3D is on: a scene loader fed by TrackerLoaderTask, a
     * surface view that renders it, and touch, collision, camera and GUI controllers chained as
     * listeners. Each wiring step has its own try block, so a failure is logged and the remaining
     * steps still run. scene.init() and isInit3D = true come after all of them.
     */
    private void init3DView() {

        if (!show3D) {
            frame_tracker_3d.setVisibility(View.GONE);
        } else {
            frame_tracker_3d.setVisibility(View.VISIBLE);
            scene = new SceneLoader(this, null, paramType, false, gLView);
            // Model loading starts asynchronously before the surface view is created.
            new TrackerLoaderTask(this, paramUri, scene).execute();

            try {
                // The surface view renders scene and reports surface changes to this activity's
                // onEvent.
                gLView = new ModelSurfaceView(this, backgroundColor, scene);
                gLView.addListener(this);
                frame_tracker_3d.addView(gLView);
                scene.setView(gLView);
            } catch (Exception e) {
                Log.e("3D part", e.getMessage(), e);
            }
            try {

                // touchController must exist before the collision and camera steps, which both
                // register with it.
                touchController = new TouchController(this);
                touchController.addListener(this);
            } catch (Exception e) {
                Log.e("3D part", e.getMessage(), e);
            }

            try {
                CollisionController collisionController = new CollisionController(gLView, scene);
                // Collision results go to the scene, while touches reach collision, scene, camera
                // and GUI through the single touch controller.
                collisionController.addListener(scene);
                touchController.addListener(collisionController);
                touchController.addListener(scene);
            } catch (Exception e) {
                Log.e("3D part", e.getMessage(), e);
            }

            try {
                CameraController cameraController = new CameraController(scene.getCamera());
                gLView.getModelRenderer().addListener(cameraController);
                touchController.addListener(cameraController);
            } catch (Exception e) {
                Log.e("3D part", e.getMessage(), e);
            }

            try {
                Log.i("3D part", "Loading GUI...");
                gui = new ModelViewerGUI(gLView, scene);
                touchController.addListener(gui);
                gLView.addListener(gui);
                scene.addGUIObject(gui);
            } catch (Exception e) {
                Log.e("3D part", e.getMessage(), e);
            }

            // If show3D is off, isInit3D stays false, so a later getConfig with 3D turned on
            // builds the view then.
            scene.init();
            isInit3D = true;
        }

    }

    /**
     * Tap counter for the hidden magnetometer frame.
     */
    private int mag_i = 0;

    /**
     * Handles the record button. It checks connection, user and allowRecord, then branches:
     * offline needs an SD card, an unconfigured tracker is configured first, a running session is
     * stopped and an idle one is started. A start only sends a command and opens a waiting dialog;
     * the screen switches to recording when the device's ACK 70 (live, goniometer) or 71 (offline)
     * reaches notifyACK.
     */
    private void onRecord_btn() {

        // BluetoothGatt.connect() reports whether a connection request could be made; with no
        // device selected the tracker counts as not connected.
        boolean isConnected = bleConnected != null && BleManager.getInstance().getBluetoothGatt(bleConnected).connect();
        // Only a stored user with a positive id counts.
        boolean hasUser = user != null && user.getId() > 0;


        Log.e(TAG, "onRecord_btn: allowRecord:" + allowRecord + " | hasUser:" + hasUser + " | isConnected: " + isConnected);
        if (isConnected && hasUser && allowRecord) {

            userId = user.getId();
            // Offline recording (type 1) is refused without an SD card reported by the last
            // capture status.
            if (!isSD_available && record_type == 1) {
                Log.d(TAG, "onRecord_btn -> need set storeType");
                mPref.SnackMSG("Please check SD Card", 1);

            } else if (!isVertex_config) {
                Log.d(TAG, "onRecord_btn -> need configVertex()");
                mPref.dialogLoading(7, null);
                configVertex();
                btn_record.performClick();
            } else {
                ((AppBarLayout.LayoutParams) ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout)).getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

                Log.e(TAG, "onRecord_btn -> isVertex_config");
                // Live (0) and goniometer (2) share this path; offline falls through to the else
                // branch.
                if (record_type == 0 || record_type == 2) {
                    frame_record.setVisibility(View.VISIBLE);
                    if (isRecording) {
                        // Stop is written with tag 2; the device's ACK 730 then updates the
                        // screen.
                        bleWrite_CMD(bleConnected, BSN_Service.getHW_interface().Stop(), 2);
                    } else {

                        // Sensors are set for the current type right before the start command.
                        configSensors();
                        // freezeTime is set only on the first tap, so repeated taps measure the
                        // wait from that tap.
                        if (freezeTime == 0) {
                            freezeTime = System.currentTimeMillis();
                        }
                        // The dialog's callback checks the 10 s window. At 3.2 s after freezeTime
                        // it shows "Please wait (6 secs)" (integer division of 6,800 ms). After 10
                        // s it closes the dialog, clears freezeTime and calls
                        // startRecord_Live(false, false), which sends the stop action to the
                        // service.
                        mPref.dialogLoading(12, () -> {
                            if ((freezeTime + 10000) < System.currentTimeMillis()) {
                                mPref.dialogLoading(0, null);
                                freezeTime = 0;
                                startRecord_Live(false, false);
                            } else {
                                Toast.makeText(this, "Please wait (" + ((freezeTime + 10000) - System.currentTimeMillis()) / 1000 + " secs) ...", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Start is written after the dialog appears, with tag 3.
                        bleWrite_CMD(bleConnected, BSN_Service.getHW_interface().Start(false), 3);
                    }


                } else {


                    if (!isRecording) {
                        if (isSD_available) {
                            // Service and device get the same user, start time and body index,
                            // with '-' separators in the service name and '&' in the device file
                            // name.
                            rawDate = System.currentTimeMillis();
                            rawName = userId + "-" + rawDate + "-" + bodySelected;
                            String file_name = userId + "&" + rawDate + "&" + bodySelected;

                            Bundle bundle = new Bundle();
                            bundle.putString("rawName", rawName);
                            Intent intent = new Intent(getApplicationContext(), BSN_Service.class).putExtras(bundle);
                            intent.setAction("OFFLINE_START");
                            // The service is told to start its offline session before the device
                            // command is sent.
                            startService(intent);
                            if (freezeTime == 0) {
                                freezeTime = System.currentTimeMillis();
                            }
                            // Same waiting dialog as live mode, with a 5 s window.
                            mPref.dialogLoading(12, () -> {
                                if ((freezeTime + 5000) < System.currentTimeMillis()) {
                                    mPref.dialogLoading(0, null);
                                    freezeTime = 0;
                                    startRecord_Offline(false, null, false, false);
                                } else {

                                    Toast.makeText(this, "Please wait (" + ((freezeTime + 5000) - System.currentTimeMillis()) / 1000 + " secs) ...", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e("offline_record", "Start_SD_cmd -> file name: " + file_name);

                            // Tag 4 marks the SD start write in the logs.
                            bleWrite_CMD(bleConnected, BSN_Service.getHW_interface().Start_SD_cmd(file_name), 4);

                        } else if (isInFront)
                            mPref.dialogAlarm(16, false, null);
                        else
                            alarmType = 16;

                    } else {
                        // A tap while recording offline asks for a stop; byUser false makes
                        // startRecord_Offline post the Stop command.
                        startRecord_Offline(false, null, false, false);
                    }


                }
            }
        } else if (!hasUser) {
            // A missing user is reported before a missing connection; when only allowRecord is
            // false, nothing is shown.
            mPref.dialogAlarm(14, false, null);

        } else if (!isConnected) {
            mPref.dialogAlarm(15, false, null);
        }
    }

    /**
     * Selecting a device makes it bleConnected; on a fresh screen it also asks the device for its
     * status, and the reply arrives as a capture status event.
     */
    private AdapterView.OnItemSelectedListener mSpinner_devices_listener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same connected-device list the adapter was built from; an empty
            // list leaves bleConnected unchanged.
            if (BSN_Application.getBLE().getAllConnectedDevice().size() > 0) {
                bleConnected = BSN_Application.getBLE().getAllConnectedDevice().get(position);

                // Only a fresh screen with no status yet and recording not yet allowed asks; a
                // restored session, or one whose status is known, sends nothing.
                if (!isReDraw && !statusDetect && !allowRecord) {
                    // If the dialog's callback fires, the screen closes with a toast.
                    mPref.dialogLoading(6, () -> {
                        Toast.makeText(RecordActivity.this, "Problem in preparing connection ...", Toast.LENGTH_SHORT).show();
                        finish();
                    });

                    // The status request goes out 500 ms later through the handler, with tag 0;
                    // onPause removes it if the screen is finishing.
                    mHandler.postDelayed(() -> {
                                bleWrite_CMD(bleConnected, BSN_Service.getHW_interface().getStatus_CMD(), 0);
                            }
                            , 500);

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //fragment

    public void dialogPreference() {
        // Setting dialogs open only while idle; on success getConfig reloads and reapplies every
        // setting.
        if (!isRecording) {
            new preferenceRecord_df(RecordActivity.this, success -> getConfig())
                    .show(getSupportFragmentManager(), "preference_dialogFragment");
        }
    }

    public void dialogRecordType() {
        if (!isRecording) {

            // Saves the chosen type both in the field and in the system table, so getConfig keeps
            // it on the next load.
            new recordType_df(RecordActivity.this, record_type, (r_type) -> {
                RecordActivity.this.record_type = r_type;
                db.sysDao().setRecord_type(r_type);
                mRecord_type.setText(getResources().getStringArray(R.array.recordingType)[record_type]);
                Log.e(TAG, "dialogRecordType -> recordType: " + r_type);
                updateToolbar();

            }).show(getSupportFragmentManager(), "recordType_dialogFragment");
        }
    }

    public void dialogBodyLocation() {
        if (!isRecording) {
            // bodyLoc is an index into bodyLocations and becomes part of the next raw name.
            new bodyLocation_df(RecordActivity.this, bodySelected, (bodyLoc) -> {
                bodySelected = bodyLoc;
                mBody_selected.setText(getResources().getStringArray(R.array.bodyLocations)[bodyLoc]);

            }).show(getSupportFragmentManager(), "bodyLocation_dialogFragment");
        }
    }

    public void dialogUser() {

        if (!isRecording) {
            // Replaces user and refreshes the header; onRecord_btn copies userId from it when a
            // recording starts.
            new selectUser_df(RecordActivity.this, (user) -> {
                RecordActivity.this.user = user;
                updateUser();

            }).show(getSupportFragmentManager(), "selectUser_dialogFragment");
        }

    }


    //end fragment

    private void updateUser() {
        // Header text and images come from user. Type 0 shows the athlete icon and any other type
        // the patient icon, and the type also indexes the userType array.
        String[] userType_list = getResources().getStringArray(R.array.userType);
        PreferenceTools.getUserImage(user.getImage(), user.getGender(), mUser_image, RecordActivity.this);
        mUser_type_img.setImageResource(user.getType() == 0 ? R.drawable.ic_athlete : R.drawable.ic_patient);
        mUser_fullname.setText(String.format(getString(R.string.user_full_name), user.getFirstName(), user.getLastName()));
        mUser_type.setText(userType_list[user.getType()]);
        mUser_age.setText(String.format(getString(R.string.user_age), PreferenceTools.showAge(user.getBirthday())));
    }

    /**
     * Loads the stored preferences row and applies it: visibility flags, sensor set, store place
     * and record type. It then pushes store and sensor settings to the hardware interface and
     * shows or hides each frame. It runs at creation, after the preference dialog, and after each
     * capture status that settles the store place.
     */
    private void getConfig() {

        sysConfig = db.sysDao().getPreference();
        show3D = sysConfig.isShow_3d();
        showHR = sysConfig.isShow_hr();
        showBR = sysConfig.isShow_br();
        showAcc = sysConfig.isShow_acc();
        showGr = sysConfig.isShow_gr();
        showMg = sysConfig.isShow_mg();
        showGPS = sysConfig.isShow_gps();

        sensor_imu = sysConfig.isSensor_imu();
        sensors_ecg = sysConfig.isSensor_ecg();
        sensors_gps = sysConfig.isSensor_gps();
        sensors_hr = sysConfig.isSensor_heart_rate();
        sensors_br = sysConfig.isSensor_barometer();
        store_type = sysConfig.getStore_type();
        // record_type comes from the database; onCreate overrides it when restoring a running
        // session.
        record_type = sysConfig.getRecord_type();


        mRecord_type.setText(getResources().getStringArray(R.array.recordingType)[record_type]);
        // Resets the goniometer steps before updateToolbar, so the loaded type starts from step 1.
        resetGoniometer();
        updateToolbar();

        // store_type picks the matching entry of Constant.STORE_CMD and must be a valid index into
        // it.
        BSN_Service.getHW_interface().set_SD_USB(Constant.STORE_CMD[store_type]);
        tracker_sample_rate = sysConfig.getTracker_sample_rate();
        tracker_acc_range = PreferenceTools.acc_valueTo_i(sysConfig.getAcc_range());
        configSensors();

        // The sample rate is 1-based: rate 1 shows the first entry of sample_rate, so a stored 0
        // would be out of range.
        mBle_update.setText(getResources().getStringArray(R.array.sample_rate)[tracker_sample_rate - 1]);

        // 3D is built on first need and afterwards only shown or hidden.
        if (show3D) {
            if (isInit3D) {
                frame_tracker_3d.setVisibility(View.VISIBLE);
            } else {
                init3DView();
            }
        } else {
            frame_tracker_3d.setVisibility(View.GONE);
        }

        // A chart frame shows only if its sensor is enabled and its display option is on; the
        // three IMU charts share sensor_imu.
        frame_heart_rate.setVisibility(sensors_hr && showHR ? View.VISIBLE : View.GONE);
        frame_br.setVisibility(sensors_br && showBR ? View.VISIBLE : View.GONE);
        frame_acc.setVisibility(sensor_imu && showAcc ? View.VISIBLE : View.GONE);
        frame_gr.setVisibility(sensor_imu && showGr ? View.VISIBLE : View.GONE);
        frame_mg.setVisibility(sensor_imu && showMg ? View.VISIBLE : View.GONE);
        if (sensors_gps) {
            frame_map.setVisibility(showGPS ? View.VISIBLE : View.GONE);
        } else {
            frame_map.setVisibility(View.GONE);
        }
        // Keep-screen-on follows the stored display setting each time the config is applied.
        if (sysConfig.isDisplay_alwaysOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    /**
     * Chooses the active sensor set and IMU rate on the hardware interface. Goniometer mode turns
     * on only the first sensor flag (the one the other branch fills from sensor_imu) at rate index
     * 3; other modes use the configured sensors and sample rate. Resolution is reset to default
     * first in both cases.
     */
    private void configSensors() {
        BSN_Service.getHW_interface().set_resolution_default();
        Log.e(TAG, "configSensors: Done");
        if (record_type == 2) {
            BSN_Service.getHW_interface().set_active_sensor(true, false, false, false, false);
            BSN_Service.getHW_interface().Set_IMU_sample_rate(3);
        } else {
            BSN_Service.getHW_interface().set_active_sensor(sensor_imu, sensors_gps, sensors_br, sensors_hr, sensors_ecg);
            BSN_Service.getHW_interface().Set_IMU_sample_rate(tracker_sample_rate);

        }
    }

    /**
     * Applies the tracker sample rate and acc range, closes the loading dialog that onRecord_btn
     * opened and marks the tracker as configured.
     */
    private void configVertex() {
        BSN_Service.getHW_interface().Set_IMU_sample_rate(tracker_sample_rate);
        BSN_Service.getHW_interface().Set_Acc_range(tracker_acc_range);
        mPref.dialogLoading(0, null);
        isVertex_config = true;
    }

    /**
     * Appends one point per axis at timeStamp / 1000 seconds (12,345 ms becomes 12.345) and
     * scrolls the chart to it. The count is taken before adding; once it reaches 100 (count * 0.1
     * >= 10), the oldest point of each axis is dropped, so each series holds at most 100 points.
     * The list needs three series, as initChart builds for acc, gr and mg.
     */
    private void updateChart(List<LineDataSet> mLineData, LineChart mChart, int timeStamp, double x, double y, double z) {

        int count = mLineData.get(0).getEntryCount();
        mLineData.get(0).addEntry(new Entry(((float) timeStamp) / 1000, (float) x));
        mLineData.get(1).addEntry(new Entry(((float) timeStamp) / 1000, (float) y));
        mLineData.get(2).addEntry(new Entry(((float) timeStamp) / 1000, (float) z));

        if (count * 0.1f >= 10) {
            mLineData.get(0).removeFirst();
            mLineData.get(1).removeFirst();
            mLineData.get(2).removeFirst();
        }
        // Data and chart are both notified so the new bounds are recalculated before moveViewToX.
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.moveViewToX(((float) timeStamp) / 1000);

    }

    /**
     * Same sliding window as updateChart for one series, capped at 400 points; it also writes the
     * rate into the label.
     */
    private void updateHR(int timeStamp, double hr) {
        int count = lineDataHR.get(0).getEntryCount();
        lineDataHR.get(0).addEntry(new Entry(((float) timeStamp) / 1000, (float) hr));
        if (count >= 400) {
            lineDataHR.get(0).removeFirst();
        }
        chart_hr.getData().notifyDataChanged();
        chart_hr.notifyDataSetChanged();
        chart_hr.moveViewToX(((float) timeStamp) / 1000);
        // The (int) cast truncates: 72.9 shows as 72.
        mHR.setText(String.format(getString(R.string.ble_hr), (int) hr));
    }

    /**
     * Barometer counterpart of updateHR with the same 400-point cap; the label formats the raw
     * double with the altimeter string.
     */
    private void updateBR(int timeStamp, double br) {
        int count = lineDataBR.get(0).getEntryCount();
        lineDataBR.get(0).addEntry(new Entry(((float) timeStamp) / 1000, (float) br));
        if (count >= 400) {
            lineDataBR.get(0).removeFirst();
        }
        chart_bar.getData().notifyDataChanged();
        chart_bar.notifyDataSetChanged();
        chart_bar.moveViewToX(((float) timeStamp) / 1000);
        mBR.setText(String.format(getString(R.string.altimeter), br));
    }

    /**
     * Writes a command to the selected device on a fixed service and characteristic UUID pair.
     * type only tags log lines, except that failures of types 6, 7 and 8 count as a failed tracker
     * configuration: the loading dialog closes, isVertex_config is cleared so the next record tap
     * configures again, and a snackbar appears. Success means only that the write went through;
     * device results arrive later as ACK events.
     */
    private void bleWrite_CMD(BleDevice mDevice, byte[] bytes, int type) {
        BleManager.getInstance().write(
                mDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                bytes, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "Write CMD Success -> type: " + type);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "Write CMD Failure -code: " + type + " - " + exception.getDescription());
                        if (type == 7 || type == 6 || type == 8) {
                            Log.e("Tracker Config", "Failed");
                            mPref.dialogLoading(0, null);
                            isVertex_config = false;
                            mPref.SnackMSG("Problem in Config Tracker", 0);
                        }
                    }
                }
        );
    }

    /**
     * During a live or goniometer recording, back shows alarm 5 and stays on the screen; an
     * offline recording does not block leaving.
     */
    @Override
    public void onBackPressed() {
        if (isRecording) {
            if (record_type == 0 || record_type == 2) {
                mPref.dialogAlarm(5, false, null);
                return;
            }
        }
        super.onBackPressed();
        finish();

    }


    /**
     * On SURFACE_CHANGED, sizes the touch controller and GUI to the new surface and attaches the
     * controller to the view. It returns true for every event.
     */
    @Override
    public boolean onEvent(EventObject event) {
        if (event instanceof ModelRenderer.ViewEvent) {
            ModelRenderer.ViewEvent ev = (ModelRenderer.ViewEvent) event;
            if (ev.getCode() == ModelRenderer.ViewEvent.Code.SURFACE_CHANGED) {
                touchController.setSize(ev.getWidth(), ev.getHeight());
                gLView.setTouchController(touchController);
                if (gui != null) {
                    gui.setSize(ev.getWidth(), ev.getHeight());
                    gui.setVisible(true);
                }
            }
        }
        return true;
    }

    /**
     * Keeps a single marker on the map by removing the previous one before adding a marker at
     * latLng with the default icon.
     */
    private void addMarker(LatLng latLng) {
        Log.e(TAG, "addMarker: location:" + userLocation.getLongitude() + "," + userLocation.getLatitude());

        IconFactory iconFactory = IconFactory.getInstance(RecordActivity.this);
        Icon icon = iconFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mapbox_marker_icon_default));
        if (mMarker != null) {
            mMap.removeMarker(mMarker);
        }
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(icon));
    }

    /**
     * Counter for the id suffix of track segments; resetRecording removes ids from its value down
     * to 0 and sets it back to 0.
     */
    int layer = 0;

    /**
     * Draws one track segment from the previous position to the new one as its own GeoJSON source
     * and line layer, named with the counter. With layer 3 the ids are source_id3 and layer_id3,
     * and the counter then becomes 4. Ids must be unique within the style, which is why the
     * counter only rises until a reset. mapStyle must already be loaded.
     */
    private void drawUserMovement(LatLng myPrevious, LatLng myNew) {
        Log.e(TAG, "dddd lastLocation: " + myPrevious.getLongitude() + " | " + myPrevious.getLatitude());
        Log.e(TAG, "dddd newLocation: " + myNew.getLongitude() + " | " + myNew.getLatitude());

        List<Point> routeCoordinates = new ArrayList<>();
        // GeoJSON points take longitude first.
        routeCoordinates.add(Point.fromLngLat(myPrevious.getLongitude(), myPrevious.getLatitude()));
        routeCoordinates.add(Point.fromLngLat(myNew.getLongitude(), myNew.getLatitude()));
        FeatureCollection featureCollection = FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(routeCoordinates)));

        GeoJsonSource lineLayerSource = new GeoJsonSource("source_id" + layer, featureCollection);
        mapStyle.addSource(lineLayerSource);
        LineLayer lineLayer = new LineLayer("layer_id" + layer, "source_id" + layer);
        lineLayer.setProperties(
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineColor("#ff5252"),
                PropertyFactory.lineJoin("bevel")
        );
        mapStyle.addLayer(lineLayer);
        layer++;

    }

    /**
     * With isCapturing true, starts the service's goniometer session with the raw name and the
     * current elapsed-realtime and switches the screen to goniometer recording. With false, it
     * sends the same BTN_LIVE_STOP action as live mode, passing byDevice as stopped_byDevice.
     */
    private void startRecord_Goniometer(boolean isCapturing, boolean byDevice) {
        if (isCapturing) {
            Bundle bundle = new Bundle();
            bundle.putString("rawName", rawName);
            bundle.putLong("rawTime", SystemClock.elapsedRealtime());
            bundle.putBoolean("isGoniometer", true);
            Intent intent = new Intent(getApplicationContext(), BSN_Service.class).putExtras(bundle);
            intent.setAction("Goniometer_Start");
            startService(intent);
            // Timer text is the time since the base set on the next line.
            mRecord_Time.setOnChronometerTickListener(c -> c.setText(PreferenceTools.milliToTime(SystemClock.elapsedRealtime() - c.getBase())));
            mRecord_Time.setBase(SystemClock.elapsedRealtime());
            mRecord_Time.start();
            btn_record.setText(R.string.record_btn_stop);
            isRecording = true;
            mSpinner_devices.setEnabled(false);
            mNestedScrollView.setBackgroundColor(getResources().getColor(R.color.bg));
            frame_goniometer.setVisibility(View.VISIBLE);
            frame_help.setVisibility(View.GONE);

        } else {

            Bundle bundle = new Bundle();
            bundle.putBoolean("stopped_byDevice", byDevice);
            Intent intent = new Intent(this, BSN_Service.class).putExtras(bundle);
            intent.setAction("BTN_LIVE_STOP");
            startService(intent);
        }

    }

    /**
     * Live counterpart. true sends LIVE_START with rawName and the start elapsed time and shows
     * the live frame; false sends BTN_LIVE_STOP with byDevice.
     */
    private void startRecord_Live(boolean isCapturing, boolean byDevice) {
        if (isCapturing) {
            Bundle bundle = new Bundle();
            // rawName must already hold the name built in ACK 70.
            bundle.putString("rawName", rawName);
            bundle.putLong("rawTime", SystemClock.elapsedRealtime());
            Intent intent = new Intent(getApplicationContext(), BSN_Service.class).putExtras(bundle);
            intent.setAction("LIVE_START");
            startService(intent);

            mRecord_Time.setOnChronometerTickListener(c -> c.setText(PreferenceTools.milliToTime(SystemClock.elapsedRealtime() - c.getBase())));
            mRecord_Time.setBase(SystemClock.elapsedRealtime());
            mRecord_Time.start();


            btn_record.setText(R.string.record_btn_stop);
            isRecording = true;
            mSpinner_devices.setEnabled(false);
            mNestedScrollView.setBackgroundColor(getColor(R.color.bg));

            frame_live.setVisibility(View.VISIBLE);
            frame_help.setVisibility(View.GONE);

        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("stopped_byDevice", byDevice);
            Intent intent = new Intent(this, BSN_Service.class).putExtras(bundle);
            intent.setAction("BTN_LIVE_STOP");
            startService(intent);
        }
    }

    /**
     * Time in ms of the first start tap of a pending start; 0 means no wait is running. The
     * waiting dialogs compare against it, and resetRecording clears it.
     */
    private long freezeTime = 0;

    /**
     * With isCapturing true, switches the screen to the offline layout for the recording named by
     * file_name. With false, it either asks the device to stop (byUser false) or, after the
     * device's stop ACK (byUser true), shows the finished alarm and resets.
     */
    @SuppressLint("SetTextI18n")
    private void startRecord_Offline(boolean isCapturing, String file_name, boolean byDevice, boolean byUser) {

        if (isCapturing) {
            // Repeated capture events or ACK 71 do not rebuild the layout; resetRecording clears
            // the guard.
            if (!isOffline_style) {
                isOffline_style = true;
                Log.e(TAG, "make offline style");

                frame_dashboard.setVisibility(View.GONE);
                Log.d(TAG, "startRecord_Offline -> " + file_name);
                // Without a valid name, the dashboard is still hidden and the session still marked
                // as offline, but no details are filled in.
                if (PreferenceTools.validation(file_name, 1)) {
                    // The four digit runs are user id, start ms, body index and duration:
                    // "7&5000&2-30" gives user "#7", start 5000, body entry 2 and duration 30.
                    Matcher matcher = Pattern.compile("[0-9]+").matcher(file_name);

                    String[] mRaw = new String[4];
                    int count = 0;
                    while (matcher.find()) {
                        mRaw[count] = matcher.group(0);
                        count++;
                    }
                    // These are locals; the userId and rawDate fields keep their values.
                    String userId = "#" + mRaw[0];
                    long rawDate = Long.parseLong(mRaw[1]);
                    int bodyLocation = Integer.parseInt(mRaw[2]);
                    long duration = Long.parseLong(mRaw[3]);
                    String bodyLocation_str = getResources().getStringArray(R.array.bodyLocations)[bodyLocation];
                    ((TextView) findViewById(R.id.offline_user_id)).setText(userId);
                    ((TextView) findViewById(R.id.offline_body_location)).setText(bodyLocation_str);
                    userEntity user = db.userDao().getUser(Integer.parseInt(mRaw[0]));
                    // A user id that is not in the database shows as Unknown.
                    if (user == null) {
                        ((TextView) findViewById(R.id.offline_username)).setText("Unknown");
                    } else {
                        ((TextView) findViewById(R.id.offline_username)).setText(user.getFirstName() + " " + user.getLastName());
                    }

                    mPref.bodySelector(getWindow().getDecorView(), bodyLocation);

                    // The timer counts from the start time in the name, so an offline recording
                    // already running on the device shows its real length.
                    mRecord_Time.setOnChronometerTickListener(c -> c.setText(PreferenceTools.milliToTime(PreferenceTools.showDuration(rawDate))));
                    mRecord_Time.setBase(SystemClock.elapsedRealtime());
                    mRecord_Time.start();

                    frame_record.setVisibility(View.VISIBLE);
                    frame_offline.setVisibility(View.VISIBLE);
                    frame_live.setVisibility(View.GONE);
                    frame_help.setVisibility(View.GONE);

                }
                // record_type is forced to offline, so stop and back handling follow offline rules
                // whatever type was selected.
                record_type = 1;
                isRecording = true;
                mSpinner_devices.setEnabled(false);
                btn_record.setText(R.string.record_btn_stop);
                mRecord_type.setText(getResources().getStringArray(R.array.recordingType)[1]);
            }
        } else {
            if (!byUser)
                mHandler.postDelayed(() -> {
                    bleWrite_CMD(bleConnected, BSN_Service.getHW_interface().Stop(), 2);
                }, 10);
            else {
                // The device confirmed the stop: the finished alarm shows now or is parked in
                // alarmType for onResume, then the screen is reset.
                btn_record.setText(R.string.record_btn_start);
                isRecording = false;
                allowRecord = false;
                if (isInFront)
                    mPref.dialogAlarm(7, false, null);
                else
                    alarmType = 7;
                resetRecording();
            }

        }
    }

    /**
     * Returns the screen to idle. It clears the recording flags and pending alarm, removes the
     * marker and every track layer, resets the map position and GPS state, rebuilds empty charts,
     * zeroes the timer and shows the dashboard and help frames. allowRecord is set true, so a new
     * recording can start without another status request.
     */
    private void resetRecording() {
        isRecording = false;
        allowRecord = true;
        freezeTime = 0;
        alarmType = 0;

        if (mMarker != null) {
            mMap.removeMarker(mMarker);
        }

        userLocation = new LatLng(37.2929, 49.591);
        if (mapStyle != null) {
            // Removes every segment drawn since the last reset, ids from layer down to 0.
            for (int i = layer; i >= 0; i--) {
                mapStyle.removeLayer("layer_id" + i);
                mapStyle.removeSource("source_id" + i);
            }
        }
        layer = 0;
        // With accurateGPS false, the next fix only sets the position, so no line is drawn from
        // the default point.
        accurateGPS = false;
        BSN_Service.getHW_interface().get_IMU();
        // Charts are rebuilt empty with withReset true.
        initChart(true);

        mRecord_Time.setBase(SystemClock.elapsedRealtime());
        mRecord_Time.setText("00:00:00");
        mRecord_Time.stop();
        isOffline_style = false;
        btn_record.setText("Start");
        mBR.setText("--");
        mHR.setText("--");
        frame_live.setVisibility(View.GONE);
        frame_offline.setVisibility(View.GONE);
        frame_goniometer.setVisibility(View.GONE);
        frame_dashboard.setVisibility(View.VISIBLE);
        frame_help.setVisibility(View.VISIBLE);

        resetGoniometer();
        updateToolbar();

        ((AppBarLayout.LayoutParams) ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout)).getLayoutParams()).setScrollFlags(0);
    }

    /**
     * Clears the service's goniometer result and returns the steps to step 1, highlighting the
     * first value as the next one to capture and unchecking both.
     */
    private void resetGoniometer() {
        Log.e(TAG, "resetGoniometer");
        BSN_Service.setGoniometer_clear();
        isGoniometer_step1 = true;
        mGoniometer_result.setTextColor(getColor(R.color.white));
        mGoniometer_value1.setTextColor(getColor(R.color.textTitle));
        mGoniometer_value2.setTextColor(getColor(R.color.white));

        mGoniometer_value1.setChecked(false);
        mGoniometer_value2.setChecked(false);

        mGoniometer_result.setText(getString(R.string.goniometer_degree_empty));


    }

    /**
     * Shows step5 only for offline and the goniometer axis chooser only for goniometer; a
     * record_type outside 0–2 leaves both as they were.
     */
    private void updateToolbar() {
        if (record_type == 1) {
            findViewById(R.id.step5).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_goniometer_type).setVisibility(View.GONE);

        } else if (record_type == 0) {
            findViewById(R.id.step5).setVisibility(View.GONE);
            findViewById(R.id.frame_goniometer_type).setVisibility(View.GONE);


        } else if (record_type == 2) {
            findViewById(R.id.step5).setVisibility(View.GONE);
            findViewById(R.id.frame_goniometer_type).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns the PreferenceTools of the most recently created instance of this screen.
     */
    public static PreferenceTools getPref() {
        return mPref;
    }

    /**
     * Registers for events, shows any alarm parked while the screen was in the background
     * (resetting when it is dismissed) and marks the screen active and in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume: ", "yes alarmType=> " + alarmType);
        EventBus.getDefault().register(this);

        // The callback's resetRecording clears alarmType, so the same alarm is not shown again on
        // the next resume.
        if (alarmType > 0) {
            mPref.dialogAlarm(alarmType, false, () -> {
                resetRecording();
            });
        }
        isInFront = true;
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("isActive", true)
                .apply();


    }

    /**
     * Leaving the foreground: later alarms are parked, events stop arriving, and isActive stays
     * true unless the activity is finishing.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause: ", "yes");
        isInFront = false;
        EventBus.getDefault().unregister(this);

        if (isFinishing()) {
            // Drops pending handler work, such as the 500 ms status request and the 10 ms stop
            // post, when the screen is going away.
            mHandler.removeCallbacksAndMessages(null);
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("isActive", false)
                    .apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("isActive", true)
                    .apply();
        }

    }

    /**
     * Handles the device's capture status reply. It refreshes the SD flags, settles the store
     * place and allowRecord while not yet settled, picks up an offline recording the device
     * reports by file name, and ends the offline layout when no file name comes back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyCapture_status(Event_captureStatus intentServiceResult) {


        // A local rawName hides the field; slashes are removed so the digit parse sees only the
        // name, and it is null when the event has no file name.
        String rawName = intentServiceResult.getFile_name() != null ? intentServiceResult.getFile_name().replace("/", "") : null;

        int bodyLocation = intentServiceResult.getBodyLocation();
        long duration = intentServiceResult.getDuration();

        Log.d(TAG, "onCaptureStatus => statusDetect: " + statusDetect + " | SD: " + BSN_Service.getHW_interface().SD_isSelected() + " - " + BSN_Service.getHW_interface().SD_isAvailable() + " -  | file_name:" + rawName + " | bodyLocation:" + bodyLocation + " | duration:" + duration);
        isSD_available = BSN_Service.getHW_interface().SD_isAvailable();
        isSD_selected = BSN_Service.getHW_interface().SD_isSelected();

        // Losing the SD card forces the store place to be settled again below.
        if (!isSD_available) {
            statusDetect = false;

        }

        if (!statusDetect) {
            Log.d(TAG, "onSD_Status => statusDetect: Done");
            mPref.dialogLoading(0, null);
            // Store and permission decisions are made only while idle; during a recording only the
            // SD flags change.
            if (!isRecording) {
                allowRecord = true;
                // Store type becomes 0 without SD, otherwise 1 when SD is selected and 2 when it
                // is not; getConfig then sends the matching store command.
                if (!isSD_available) {
                    statusDetect = false;
                    storeType_selected = false;
                    db.sysDao().setStore_type(0);

                } else {
                    statusDetect = storeType_selected = true;
                    db.sysDao().setStore_type(isSD_selected ? 1 : 2);
                }
                getConfig();
            }

        }

        if (isSD_available) {
            if (rawName != null) {
                // Strips ".dat" and appends the duration so startRecord_Offline finds four digit
                // runs: "/7&5000&2.dat" with duration 30 becomes "7&5000&2-30".
                rawName = rawName.replace(".dat", "") + "-" + duration;
                Log.e(TAG, "onReceive_CS: " + rawName);
                // A recording already running on the device needs no config pass, so
                // isVertex_config is set before the layout switch.
                isVertex_config = true;
                startRecord_Offline(true, rawName, true, false);
            }
        }
        // The offline layout is shown but the status has no file name, so the session is stopped
        // as if by the device, and alarm 50 resets the screen when dismissed.
        if (isOffline_style && rawName == null) {
            startRecord_Offline(false, null, true, false);
            mPref.dialogVertAlarm(50, false, this::resetRecording);
        }

    }

    /**
     * Runs the two-step goniometer on the service's orientation samples. Each trigger advances one
     * step: the first stores the latest quaternion as the start, the second stores the end, reads
     * the three angles and saves them in the service, and a third resets. Between triggers, the
     * latest quaternion keeps replacing the end, so the progress view tracks the current angle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyGoniometer(Event_goniometer intentServiceResult) {

        List<float[]> mQuaternion = intentServiceResult.getmQuaternion();
        // The magnetometer angle is read only once the hidden frame has been revealed, and the
        // view is redrawn only when it changes.
        if (showMag) {
            float magAngle = (float) BSN_Service.getHW_interface().getAngle();
            if (prevMg != magAngle) {
                prevMg = magAngle;
                mg_progress.setValue(magAngle);
                mg_progress.setTitle(String.format(getString(R.string.goniometer_degree2), prevMg));

            }
        }

        if (intentServiceResult.isTrigger()) {

            if (isGoniometer_step1) {
                Log.e(TAG, "isGoniometer_step1");
                // size is the last index; a list with one quaternion gives 0 and, like an empty
                // list, is skipped, so at least two samples are needed.
                int size = mQuaternion.size() - 1;
                if (size > 0) {
                    float Q0_1 = mQuaternion.get(size)[1];
                    float Q0_2 = mQuaternion.get(size)[2];
                    float Q0_3 = mQuaternion.get(size)[3];
                    float Q0_0 = mQuaternion.get(size)[0];
                    // Element 0 moves to the end when the quaternion is handed over; the end
                    // quaternion and the 3D model use the same order.
                    BSN_Service.getHW_interface().set_init_Q(new float[]{Q0_1, Q0_2, Q0_3, Q0_0});

                }

                mGoniometer_result.setTextColor(getColor(R.color.white));
                mGoniometer_value1.setTextColor(getColor(R.color.white));
                mGoniometer_value2.setTextColor(getColor(R.color.textTitle));

                // The first checkbox marks step 1 as done, and the second value becomes the
                // highlighted one.
                mGoniometer_value1.setChecked(true);
                isGoniometer_step2 = true;
                isGoniometer_step1 = false;
            } else if (isGoniometer_step2) {
                Log.e(TAG, "isGoniometer_step2");
                int size = mQuaternion.size() - 1;
                if (size > 0) {
                    float Q1_1 = mQuaternion.get(size)[1];
                    float Q1_2 = mQuaternion.get(size)[2];
                    float Q1_3 = mQuaternion.get(size)[3];
                    float Q1_0 = mQuaternion.get(size)[0];
                    BSN_Service.getHW_interface().set_last_Q(new float[]{Q1_1, Q1_2, Q1_3, Q1_0});
                }

                isGoniometer_step2 = false;
                mGoniometer_value2.setChecked(true);
                mGoniometer_result.setTextColor(getColor(R.color.textTitle));
                mGoniometer_value1.setTextColor(getColor(R.color.white));
                mGoniometer_value2.setTextColor(getColor(R.color.white));
                // Get_Goniometer_value returns three angles; goniometerType chooses the one shown,
                // while all three are saved, with the last three arguments set to 0.
                float[] g_value = BSN_Service.getHW_interface().Get_Goniometer_value();

                mGoniometer_result.setText(String.format(getString(R.string.goniometer_degree2), g_value[goniometerType]));
                BSN_Service.setGoniometerValue(g_value[0], g_value[1], g_value[2], 0, 0, 0);

            } else {
                // A trigger after both steps starts over.
                resetGoniometer();

            }
        } else {
            int size = mQuaternion.size() - 1;
            if (size > 0) {
                float Q1_1 = mQuaternion.get(size)[1];
                float Q1_2 = mQuaternion.get(size)[2];
                float Q1_3 = mQuaternion.get(size)[3];
                float Q1_0 = mQuaternion.get(size)[0];
                BSN_Service.getHW_interface().set_last_Q(new float[]{Q1_1, Q1_2, Q1_3, Q1_0});
            }

            // Live angle for the selected axis, computed from the stored start and the latest end.
            float gResult = BSN_Service.getHW_interface().Get_Goniometer_value()[goniometerType];
            Log.e(TAG, "Get_Goniometer_value: " + gResult);

            if (prevGoniometer != gResult) {
                prevGoniometer = gResult;
                mGoniometer_progress.setValue(gResult);
                mGoniometer_progress.setTitle(String.format(getString(R.string.goniometer_degree2), prevGoniometer));
            }


        }


    }

    /**
     * Draws each data packet from the hardware interface. Column [1] of get_List_time_ms holds
     * device time in ms, and each stream is throttled by its own previous time: heart rate and
     * barometer need more than 1000 ms, map updates more than locationRate, IMU charts more than
     * 100 ms. The code pairs row i of the GPS and IMU lists with row i of the time list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyData_HW(Event_data intentServiceResult) {
        HW_interface hw = intentServiceResult.getData();

        List<Integer[]> list_all = hw.get_List_time_ms();

        if (sensors_hr && showHR) {

            if (list_all.size() > 0) {
                // Uses the first row's time only: with prevTimeHR at 4000, a row at 4800 is
                // skipped and one at 5100 is drawn.
                if (Math.abs(list_all.get(0)[1] - prevTimeHR) > 1000) {
                    prevTimeHR = list_all.get(0)[1];
                    updateHR((int) prevTimeHR, hw.getHR_value());
                }
            }
        }

        if (sensors_br && showBR) {

            if (list_all.size() > 0) {
                if (Math.abs(list_all.get(0)[1] - prevTimeBR) > 1000) {
                    prevTimeBR = list_all.get(0)[1];
                    updateBR((int) prevTimeBR, hw.getBarometer_value());
                }
            }
        }

        if (sensors_gps && showGPS) {

            List<double[]> list_gps_data = hw.get_GPS();

            if (list_gps_data.size() > 0) {
                for (int i = 0; i < list_gps_data.size(); i++) {

                    double timeToShowGPS = list_all.get(i)[1];

                    // Throttle for map updates, based on row i's device time.
                    if (Math.abs(timeToShowGPS - prevTimeLocation) > locationRate) {
                        prevTimeLocation = timeToShowGPS;
                        // The satellite count always comes from the first GPS row. A position is
                        // only used with more than one satellite, once the map style has loaded.
                        int satellite = (int) list_gps_data.get(0)[1];
                        mSatellite.setText("Satellite: " + satellite);
                        if (satellite > 1 && mapStyle != null) {
                            findViewById(R.id.low_satellite).setVisibility(View.GONE);
                            double lat = list_gps_data.get(i)[2];
                            double lng = list_gps_data.get(i)[3];
                            LatLng location = new LatLng(lat, lng);
                            Log.e("GPS", "satellite: " + list_gps_data.get(i)[1] + " lat: " + lat + " lng:" + lng + " | zoom:" + mMap.getCameraPosition().zoom);
                            // The first fix after a reset only records the position. From then on,
                            // each changed position moves the camera at its current zoom, draws a
                            // segment from the last point and moves the marker.
                            if (accurateGPS) {
                                if (!location.equals(userLocation)) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, mMap.getCameraPosition().zoom));
                                    drawUserMovement(userLocation, location);
                                    addMarker(location);
                                    userLocation = location;
                                }
                            } else {
                                userLocation = location;
                            }
                            accurateGPS = true;
                        }
                    }
                }

            }
        }


        if (sensor_imu) {

            // The 3D model takes the newest quaternion in the same reordered form as the
            // goniometer; an empty object list throws, and the exception is logged and skipped.
            if (show3D) {
                try {
                    List<float[]> mQuaternion = hw.get_quaternion();
                    int size = mQuaternion.size() - 1;
                    if (size > 0) {
                        Object3DData trackerObject = scene.getObjects().get(0);
                        Log.d(TAG, "setRotation: " + mQuaternion.get(size)[1] + " - " + mQuaternion.get(size)[2] + " - " + mQuaternion.get(size)[3] + " - " + mQuaternion.get(size)[0]);
                        trackerObject.setRotation(new float[]{mQuaternion.get(size)[1], mQuaternion.get(size)[2], mQuaternion.get(size)[3], mQuaternion.get(size)[0]});

                    }
                } catch (Exception e) {
                    Log.e("Vertex 3D object", e.getMessage(), e);
                }
            }


            List<double[]> list_imu = new ArrayList<>();

            // While the hardware interface is in calibration step 2, the IMU list stays empty and
            // no chart is updated.
            if (!hw.step2_calibration) {
                list_imu = hw.get_IMU();

            }


            for (int i = 0; i < list_imu.size(); i++) {
                int timeToShow = list_all.get(i)[1];

                // A row is drawn only when it comes more than 100 ms after the last drawn row:
                // with prevTime 0 and rows at 50, 120, 160 and 230 ms, only 120 and 230 are drawn.
                if (Math.abs(timeToShow - prevTime) > 100) {
                    prevTime = timeToShow;
                    if (showAcc) {
                        // Columns 1–3 feed the acc chart, 4–6 the gr chart and 7–9 the mg chart.
                        updateChart(lineDataAcc, chart_acc, timeToShow, list_imu.get(i)[1], list_imu.get(i)[2], list_imu.get(i)[3]);
                    }
                    if (showGr) {
                        updateChart(lineDataGr, chart_gr, timeToShow, list_imu.get(i)[4], list_imu.get(i)[5], list_imu.get(i)[6]);
                    }
                    if (showMg) {
                        updateChart(lineDataMg, chart_mg, timeToShow, list_imu.get(i)[7], list_imu.get(i)[8], list_imu.get(i)[9]);
                    }


                }
            }
        }

        // isReDraw lasts only until the first data packet after a restored session.
        if (isReDraw) {
            isReDraw = false;


        }

    }

    /**
     * Status 1 reports a lost device. The selection is cleared, a running timer and button are
     * stopped, the spinner list is refreshed, and alarm 2 (turned off) or 1 is shown now or parked
     * for onResume. Other status values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult) {
        int status = intentServiceResult.getStatus();
        if (status == 1) {
            BleDevice bleDevice = intentServiceResult.getBleDevice();
            boolean turnedOff = intentServiceResult.isTurnedOff();
            Log.e("service interface", bleDevice == null ? "turned off" : bleDevice.getDevice().getName());

            bleConnected = null;

            if (isRecording) {
                mRecord_Time.stop();
                btn_record.setText(R.string.record_btn_start);
                isRecording = false;
            }

            bleAdapter.update(BSN_Application.getBLE().getAllConnectedDevice());
            if (isInFront) {
                mPref.dialogAlarm((turnedOff ? 2 : 1), true, null);
            } else {
                alarmType = (turnedOff ? 2 : 1);
            }

        }
    }

    /**
     * Updates the battery label and icon only when the percent changes: below 20 shows the low
     * icon, 20–49 medium and 50 or more full, so 35 shows medium.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBattery(Event_battery intentServiceResult) {

        int battery = intentServiceResult.getPercent();
        if (batteryValue != battery) {
            mBle_battery.setText(String.format(getString(R.string.ble_battery), battery));
            if (battery < 20) {
                mBle_battery.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_battery_v_low), null, null, null);
            } else if (battery < 50) {
                mBle_battery.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_battery_v_medium), null, null, null);
            } else {
                mBle_battery.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_battery_v_full), null, null, null);
            }
            batteryValue = battery;
        }
    }

    /**
     * Heart-rate events are only logged; the chart is fed from data packets in notifyData_HW.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyHR(Event_heartRate intentServiceResult) {
        int mValue = intentServiceResult.getValue();
        Log.e(TAG, "notifyHeartRate_Value: " + mValue);


    }


    /**
     * Reacts to device acknowledgements by code, with separate tables for success and failure.
     * Success codes start sessions (70 live or goniometer, 71 offline), stop them (14, 50, 51,
     * 730), close the dialog (73) and commit the store place (84). Failure codes show alarms, and
     * several of them reset the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyACK(Event_ACK intentServiceResult) {
        int code = intentServiceResult.getCode();
        if (intentServiceResult.onSuccess()) {


            switch (code) {
                case 14: // bad communication
                    Log.d("Stop", "ACK_Error_BadCommunication");
                    // Bad communication reported as a success stops the live session as stopped by
                    // the device.
                    startRecord_Live(false, true);
                    break;
                case 73: // stop live
                    Log.d(TAG, "ACK_Stop_Live");
                    mPref.dialogLoading(0, null);
                    break;


                // Stop finished. The alarm depends on the type: 9 or 10 for goniometer, depending
                // on whether the service holds a result, 6 for live and 7 for offline. It is shown
                // now with a reset on dismiss, or parked for onResume, which does the same.
                case 730: // stop live done
                    Log.d("Stop", "ACK_Stop_Live_Done");
                    mRecord_Time.stop();
                    btn_record.setText(R.string.record_btn_start);
                    isRecording = false;
                    allowRecord = false;

                    if (record_type == 2) {
                        if (BSN_Service.isGoniometer_set) {
                            alarmType = 9;
                        } else {
                            alarmType = 10;
                        }
                    } else if (record_type == 0) {
                        alarmType = 6;
                    } else if (record_type == 1) {
                        alarmType = 7;
                    }
                    if (isInFront)
                        mPref.dialogAlarm(alarmType, false, () -> {
                            resetRecording();
                        });
                    break;


                case 70: // transmit start
                    Log.d(TAG, "ACK_Transmit_Start");
                    // The name takes its start time from the ACK's arrival and adds the sample
                    // rate as a fourth field: user 7, body 2, rate 10 and a start at 5000 ms give
                    // 7-5000-2-10.
                    rawDate = System.currentTimeMillis();
                    rawName = userId + "-" + rawDate + "-" + bodySelected + "-" + tracker_sample_rate;
                    if (record_type == 0) {

                        // The RAW file is created and given the binary header before LIVE_START is
                        // sent.
                        if (mPref.createFile("RAW", rawName)) {
                            PreferenceTools.writeFileBIN("RAW", rawName, BSN_Service.getHW_interface().get_bin_header(), this);
                            Log.i(TAG, "RAW folder => created");

                        }
                        startRecord_Live(true, false);
                    } else if (record_type == 2) {
                        startRecord_Goniometer(true, false);
                    }
                    mPref.dialogLoading(0, null);
                    break;

                case 71: // offline start
                    Log.d(TAG, "ACK_Start_Offline");
                    // "-0" adds a zero duration so the name parses into four digit runs in
                    // startRecord_Offline.
                    rawName = BSN_Service.getRawName() + "-0";
                    startRecord_Offline(true, rawName, false, false);
                    mPref.dialogLoading(0, null);

                    break;

                case 50: // offline stop button
                    Log.d("Stop", "ACK_StopBtn_Offline");
                    // byUser true: the device confirmed the offline stop, so the screen finishes
                    // instead of sending another Stop.
                    startRecord_Offline(false, null, false, true);
                    break;

                case 51: // online stop button
                    Log.d("Stop", "ACK_StopBtn_Online");
                    startRecord_Live(false, false);
                    break;

                case 84: // SD / USB store place
                    Log.d(TAG, "ACK_SD_USB");
                    mPref.dialogLoading(0, null);
                    // Commits the pending store place and marks the status as settled.
                    store_type = store_type_temp;
                    db.sysDao().setStore_type(store_type);
                    statusDetect = true;

                    break;

            }

        } else {
            switch (code) {
                case 10: // memory error
                    Log.d(TAG, "onFailed Memory_Error");
                    mPref.dialogLoading(0, null);
                    resetRecording();
                    mPref.dialogVertAlarm(10, false, null);

                    break;
                case 84: // SD / USB store place
                    Log.d(TAG, "onFailed ACK_SD_USB");
                    // A rejected store place falls back to 0 and leaves the status unsettled.
                    statusDetect = false;
                    store_type = 0;
                    mPref.dialogLoading(0, null);
                    mPref.SnackMSG("Problem in set Store place", 1);

                    break;
                case 14: // bad communication
                    Log.d(TAG, "onFailed Bad Communication");
                    mPref.dialogLoading(0, null);
                    mPref.dialogVertAlarm(14, true, null);
                    break;
                case 13: // low power
                    Log.d("Stop", "ACK_Error_LowPower");
                    // Any open vertex alarm is closed with code 0 before the low-power alarm
                    // appears.
                    mPref.dialogVertAlarm(0, false, null);
                    mPref.dialogVertAlarm(13, true, null);
                    break;
                case 50: // offline stop button
                    Log.d("Stop", "ACK_StopBtn_Offline");
                    mPref.dialogVertAlarm(50, false, this::resetRecording);
                    break;
                case 51: // online stop button
                    Log.d("notifyACK_onFailed", "ACK_StopBtn_Offline");
                    mPref.dialogVertAlarm(59, false, this::resetRecording);
                    break;
                case 55: // sensor errors
                case 56:
                case 57:
                case 58:
                    Log.d("Stop", "SensorsError");
                    // Only live recordings tell the service about the error; every sensor error
                    // resets the screen, but its alarm appears only while the screen is in front.
                    if (record_type == 0) {
                        Intent intent = new Intent(RecordActivity.this, BSN_Service.class);
                        intent.setAction("BTN_LIVE_ERROR");
                        startService(intent);
                    }
                    if (isInFront)
                        mPref.dialogVertAlarm(code, false, null);
                    resetRecording();
                    break;
                default:
                    Toast.makeText(this, "Problem in process Command", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

}
