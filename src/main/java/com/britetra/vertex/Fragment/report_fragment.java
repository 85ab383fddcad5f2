/*
 * Shows one stored sensor recording and lets the user trim, share, edit, delete or upload it. The
 * record row is loaded from the Room database by the recordId argument and fills the profile and
 * record texts. readRaw then parses the raw file in the background: binary recordings go through
 * AsyncRaw_bin, whose parsed lists come from the hardware interface, and text exports go through
 * AsyncRaw, which calls back once per row. Both readers fill the same full-resolution Entry lists,
 * GNSS points and timePointer. updateChart reduces each series on a worker thread, reveals the
 * charts on a timed schedule and draws the GNSS route once the map style has loaded. Chart
 * gestures redraw a window of the full series, trim taps map chart times to sample indices, and
 * onDestroy cancels the readers, the worker thread, pending handler posts and the network call.
 */
package com.britetra.vertex.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.report.ReportModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.DF.recordEdit_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.report_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.trim_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.upload_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.UserRecordsAdapter;
import com.britetra.vertex.Utility.Adapter.UserSearchableAdapter;
import com.britetra.vertex.Utility.Async.AsyncCopy;
import com.britetra.vertex.Utility.Async.AsyncRaw;
import com.britetra.vertex.Utility.Async.AsyncRaw_bin;
import com.britetra.vertex.Utility.Async.AsyncString;
import com.britetra.vertex.Utility.Async.AsyncTrim;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.CustomMapFragment;
import com.britetra.vertex.Utility.Interface.loadingHandler;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.makeramen.roundedimageview.RoundedImageView;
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
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import ir.map.sdk_map.maps.MapView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Expects arguments with "recordId" (an int) and optionally "prevFragment" ("profile" or
 * "reportList"), which selects the fragment that is told to refresh after an edit or delete.
 */
public class report_fragment extends Fragment {

    private PreferenceTools mPref;
    private AppDatabase db;
    /**
     * Log tag used by most log calls in this fragment.
     */
    public String TAG = "report_fragment";
    /**
     * Root view, kept in a field so that onCreateView can detach it from its old parent when the
     * fragment's view is created again.
     */
    View view;
    /**
     * Host activity, set in onAttach; used for colours, file directories, icons and starting the
     * share chooser.
     */
    private Activity mContext;
    private recordEntity record;
    /**
     * Raw file resolved in readRaw. It is the source for sharing, the file handed to the upload
     * dialog, and the target that an overwriting trim renames onto.
     */
    private File file;
    private CardView frame_map;
    private LinearLayout frame_trim;
    private LinearLayout frame_get_report;
    private LinearLayout frame_progress;
    private LinearLayout frame_report;
    private TextView progressPercent, progress_desc;
    private ContentLoadingProgressBar progressBar;
    private TextView mSync_tag;
    private TextView mTrim_start, mTrim_end, mTrim_total;
    private ImageView btn_close;
    private MapboxMap mMap;
    /**
     * Null until the map style has loaded; drawRoute adds its source and layer to it, so the route
     * is held back through routeWaiting until then.
     */
    private Style mapStyle;
    /** The route's post found the map style still loading. */
    private boolean routeWaiting;
    private MapView mapView;
    /**
     * Created when the style loads; drawRoute includes every point it keeps, and the camera fit
     * builds the bounds from it.
     */
    private LatLngBounds.Builder boundsBuilder;
    private Service mTService;
    private AsyncString mWriteString;
    /**
     * Either an AsyncRaw (text file) or an AsyncRaw_bin (binary file); the share action checks
     * which type it is to choose between copying and converting.
     */
    private AsyncTask<File, Integer, String> mReadFile;
    private AsyncTrim mTrim;
    /**
     * Worker thread started by updateChart; drawChart and handleChart return early once it has
     * been interrupted, and onDestroy interrupts it.
     */
    private Thread mThread;
    /**
     * Every delayed UI step goes through this one handler, so onDestroy can drop all pending posts
     * with a single removeCallbacksAndMessages(null).
     */
    private final Handler mHandler = new Handler();
    /**
     * Pairs of {sample index, time in ms}. The binary reader takes the list from the hardware
     * interface; the text reader builds it row by row. setTrim and the stored record length read
     * it.
     */
    private List<Integer[]> timePointer;
    private List<Integer> listTime;
    private int recordId;
    private int userId;
    private String prevFragment;
    private String full_name;
    private AlertDialog dialogFormat;
    private UserSearchableAdapter userAdapter;
    private final List<recordEntity> rowList = new ArrayList<>();
    private UserRecordsAdapter mAdapter;
    private Marker mMarker;
    private LatLng userLocation;
    /**
     * Set from the GNSS point count in updateChart, then overwritten by drawRoute according to how
     * many route points it kept.
     */
    boolean hasGPS = false;
    private float distance_inMeter = 0;
    /**
     * Last route point drawRoute kept, used as the anchor for distance checks; reset to null at a
     * zero-latitude point, so the next valid point starts a new anchor.
     */
    private LatLng prevLocation = null;
    /**
     * Ensures the start marker is added only for the first point drawRoute keeps.
     */
    private boolean startMarker_isSet = false;
    /**
     * Trim bounds as chart x values in seconds.
     */
    private float trim_start = 0, trim_end = 0;
    /**
     * Sample indices looked up in timePointer for the trim bounds; these are what trim_df
     * receives, and 0 means no exact time match was found.
     */
    private Integer trim_point_start = 0, trim_point_end = 0;
    /**
     * Gates chart value selection; only while it is true do taps feed setTrim.
     */
    private boolean allowTrim = false;
    /**
     * Chart type (1 to 5) that the current trim selection was made on; a tap on a different chart
     * resets the trim frame first.
     */
    private int trimType = 1;
    /**
     * Data-set lists handed to each chart's LineData in initChart; initChart appends the matching
     * LineDataSets to them.
     */
    List<ILineDataSet> dataHR = new ArrayList<>();
    List<ILineDataSet> dataBR = new ArrayList<>();
    List<ILineDataSet> dataAcc = new ArrayList<>();
    List<ILineDataSet> dataGr = new ArrayList<>();
    List<ILineDataSet> dataMg = new ArrayList<>();
    /**
     * Empty lists that the LineDataSets are built on. drawChart later replaces their values
     * through setValues.
     */
    List<Entry> dataAccX = new ArrayList<>();
    List<Entry> dataAccY = new ArrayList<>();
    List<Entry> dataAccZ = new ArrayList<>();
    List<Entry> dataGrX = new ArrayList<>();
    List<Entry> dataGrY = new ArrayList<>();
    List<Entry> dataGrZ = new ArrayList<>();
    List<Entry> dataMgX = new ArrayList<>();
    List<Entry> dataMgY = new ArrayList<>();
    List<Entry> dataMgZ = new ArrayList<>();
    List<Entry> dataHRx = new ArrayList<>();
    List<Entry> dataBRx = new ArrayList<>();
    /**
     * GNSS fixes in reading order: points with at least one satellite from binary files, and
     * points with a non-zero latitude or longitude from text files.
     */
    ArrayList<LatLng> gnssLocation = new ArrayList<LatLng>();
    ArrayList<LatLng> gnssLon = new ArrayList<LatLng>();
    ArrayList<LatLng> gnssAlt = new ArrayList<LatLng>();
    /**
     * Full-resolution series with x in seconds; drawChart takes windows of them and handleChart
     * searches them by time.
     */
    List<Entry> accX = new ArrayList<>();
    List<Entry> accY = new ArrayList<>();
    List<Entry> accZ = new ArrayList<>();
    List<Entry> mgX = new ArrayList<>();
    List<Entry> mgY = new ArrayList<>();
    List<Entry> mgZ = new ArrayList<>();
    List<Entry> grX = new ArrayList<>();
    List<Entry> grY = new ArrayList<>();
    List<Entry> grZ = new ArrayList<>();
    List<Entry> hr_rate = new ArrayList<>();
    List<Entry> br_rate = new ArrayList<>();
    /**
     * Values currently drawn for each chart: a subList window of the full series or its reduced
     * copy. handleChart measures the drawn width from their first and last x.
     */
    List<Entry> accX_reduced = new ArrayList<>();
    List<Entry> accY_reduced = new ArrayList<>();
    List<Entry> accZ_reduced = new ArrayList<>();
    List<Entry> mgX_reduced = new ArrayList<>();
    List<Entry> mgY_reduced = new ArrayList<>();
    List<Entry> mgZ_reduced = new ArrayList<>();
    List<Entry> grX_reduced = new ArrayList<>();
    List<Entry> grY_reduced = new ArrayList<>();
    List<Entry> grZ_reduced = new ArrayList<>();
    List<Entry> hr_reduced = new ArrayList<>();
    List<Entry> br_reduced = new ArrayList<>();
    /**
     * Rounds visible and drawn ranges to two decimals before they are parsed back into doubles for
     * comparison.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    LineChart chart_hr, chart_br, chart_acc, chart_mg, chart_gr;
    List<LineDataSet> lineDataHR, lineDataBr, lineDataAcc, lineDataGr, lineDataMg;
    /**
     * True when the last draw of that chart was reduced, meaning a zoom-in may load finer data for
     * the visible span.
     */
    boolean allowZoomHR = true, allowZoomBarometer = true, allowZoomAcc = true, allowZoomMg = true, allowZoomGr = true;
    /**
     * Direction of the last fling on each IMU chart; true moves the window toward later times.
     */
    boolean isRightFling_acc = true, isRightFling_mg = true, isRightFling_gr = true;
    /**
     * Width in seconds of the window last drawn on each IMU chart, recomputed at every gesture
     * end.
     */
    double acc_xRange_draw = 100, mg_xRange_draw = 100, gr_xRange_draw = 100;
    /**
     * Highlight of the first trim tap, kept so the second tap can show both highlights together.
     */
    Highlight highlight_start;
    List<Highlight> highlight_acc = new ArrayList<>(), highlight_acc_mg = new ArrayList<>(), highlight_gr = new ArrayList<>();
    List<List<Highlight>> highlights = Arrays.asList(highlight_acc, highlight_acc_mg, highlight_gr);
    /**
     * Outer scroll view; chart and map touches ask it not to intercept so that drags stay inside
     * those views.
     */
    ScrollView sv;
    private Call<ReportModel> mCall;

    public report_fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast throws otherwise.
        mContext = (Activity) context;
    }

    /**
     * Stops work that could call back after the fragment is gone: both readers, the trim task,
     * every pending handler post, the rendering thread and the network call. It also clears
     * preference cache slots 2 and 4; slot 4 is also cleared before a share writes its file.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        if (mReadFile != null) mReadFile.cancel(true);
        if (mWriteString != null) mWriteString.cancel(true);
        if (mTrim != null) mTrim.cancel(true);
        mHandler.removeCallbacksAndMessages(null);

        if (mThread != null) mThread.interrupt();
        if (mPref != null) {
            mPref.clearCache(2);
            mPref.clearCache(4);
        }
        if (mCall != null) mCall.cancel();

    }

    /**
     * Reuses the field across view re-creation; if inflation throws InflateException, the
     * exception is swallowed and the previously kept view, or null, is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view kept from a previous creation may still be attached to its old container, so
            // it is removed from it here.
            if (parent != null) parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.fragment_report_trial, container, false);
        } catch (InflateException e) {
        }

        return view;
    }

    /**
     * Loads shared tools, the database and the network service, then fills the static UI. Parsing
     * is posted 100 ms later, so the raw file is read only after this callback has returned.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPref = MainActivity.getPrefTools();
        db = BSN_Application.getDB();
        mTService = new Provider().getTService();

        Bundle bundle = getArguments();
        // getInt returns 0 when the key is missing, which then selects record id 0.
        recordId = bundle.getInt("recordId");
        prevFragment = bundle.getString("prevFragment");

        initView();
        getRecordData();

        mHandler.postDelayed(() -> readRaw(), 100);
    }

    /**
     * Requests the map asynchronously and wires the trim and close controls. sv is assigned here
     * synchronously, before the map callback that uses it can run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        if (mMap == null)
            ((CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    mMap = mapboxMap;
                    mMap.getUiSettings().setLogoEnabled(false);
                    mMap.getUiSettings().setAttributionEnabled(false);
                    // The style loads asynchronously; only inside onStyleLoaded do mapStyle and
                    // boundsBuilder exist.
                    mMap.setStyle(new Style.Builder().fromUri("https://map.ir/vector/styles/main/main_mobile_style.json"), new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(@NonNull Style style) {
                            mapStyle = style;
                            boundsBuilder = new LatLngBounds.Builder();
                            mMap.getUiSettings().setZoomGesturesEnabled(true);
                            // Starting camera at a fixed point, zoom 16, within the 6 to 18 zoom
                            // limits set just below.
                            LatLng iran = new LatLng(37.2929, 49.591);
                            mapboxMap.setMinZoomPreference(6);
                            mapboxMap.setMaxZoomPreference(18);
                            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(iran, 16));
                            // A route whose post came before the style is drawn and fitted now.
                            if (routeWaiting) {
                                routeWaiting = false;
                                drawRoute(gnssLocation);
                                // Fits the camera with 100 px padding only when drawRoute kept
                                // enough points for bounds.
                                if (hasGPS) mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
                            }
                        }
                    });

                    // Workaround for Scroll Conflict between Map & ScrollView
                    ((CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view)).setListener(() -> sv.requestDisallowInterceptTouchEvent(true));
                }
            });

        sv = view.findViewById(R.id.sv);

        // Tapping the sync tag runs the same upload flow as the menu's upload item.
        mSync_tag = view.findViewById(R.id.sync_tag);
        mSync_tag.setOnClickListener(v -> {
            upload();
        });

        // trim ---------------
        frame_trim = view.findViewById(R.id.frame_trim);
        mTrim_start = view.findViewById(R.id.trim_start);
        mTrim_end = view.findViewById(R.id.trim_end);
        mTrim_total = view.findViewById(R.id.trim_total);

        View btn_cancel = view.findViewById(R.id.btn_trim_cancel);
        // Cancel hides the trim frame and clears the selection and highlights.
        btn_cancel.setOnClickListener(v -> {
            trim_frame(false);
        });

        ImageView btn_save = view.findViewById(R.id.btn_trim_save);
        // Save opens the trim dialog with the selected sample indices.
        btn_save.setOnClickListener(v -> {
            trim_start();
        });
        // end trim ---------------

        frame_map = view.findViewById(R.id.frame_map);

        btn_close = view.findViewById(R.id.btn_close);
        // Close pops this fragment; after a delete, the delete callback triggers it through
        // performClick.
        btn_close.setOnClickListener(v -> {
            getFragmentManager().popBackStackImmediate();
        });

    }

    /**
     * Fills the user and record texts from the database row. It runs at creation and again after
     * an edit, and sets record, userId and full_name for the rest of the fragment.
     */
    @SuppressLint("SetTextI18n")
    private void getRecordData() {
        Log.e(TAG, "getRecordData()");
        record = db.recordDao().getRecordById_full(recordId);
        if (record == null) {
            // When no row exists for the id, the pop is posted 10 ms later rather than done inside
            // onViewCreated.
            mHandler.postDelayed(() -> getFragmentManager().popBackStackImmediate(), 10);
            return;
        }

        userId = record.getUser_id();

        // Passes the view and the stored body-location index to the preference tools' body
        // selector.
        mPref.bodySelector(view, record.getBody_location());

        // The stored integer codes index these resource arrays directly, so a code outside an
        // array's range throws.
        String[] bodyLocations = getResources().getStringArray(R.array.bodyLocations);
        String[] userTypes = getResources().getStringArray(R.array.userType);
        String[] genders = getResources().getStringArray(R.array.gender);
        String[] recordTypes = getResources().getStringArray(R.array.recordType);

        // full_name is also passed to the edit dialog.
        full_name = String.format(getString(R.string.user_full_name), record.getFirstName(), record.getLastName());
        ((TextView) view.findViewById(R.id.user_full_name)).setText(full_name);
        ((TextView) view.findViewById(R.id.user_desc)).setText(String.format(getString(R.string.user_type_age), genders[record.getGender()], PreferenceTools.showAge(record.getBirthday())));
        ((TextView) view.findViewById(R.id.user_birthday)).setText(PreferenceTools.showDate(record.getBirthday(), db.sysDao().isJalali(), true, false));
        ((TextView) view.findViewById(R.id.user_type)).setText(userTypes[record.getType()]);
        ((TextView) view.findViewById(R.id.user_height)).setText(String.format(getString(R.string.user_height), record.getHeight()));
        ((TextView) view.findViewById(R.id.user_weight)).setText(String.format(getString(R.string.user_weight), record.getWeight()));

        ((TextView) view.findViewById(R.id.body_location)).setText(bodyLocations[record.getBody_location()]);
        ((TextView) view.findViewById(R.id.record_date)).setText(PreferenceTools.showDate(record.getDate(), db.sysDao().isJalali(), true, false));
        ((TextView) view.findViewById(R.id.record_type)).setText(recordTypes[record.getRecord_type()] + " Record");

        RoundedImageView user_image = view.findViewById(R.id.user_image);
        PreferenceTools.getUserImage(record.getImage(), record.getGender(), user_image, getContext());
        user_image.setOnClickListener(view -> {

        });

        // getReport opens the dashboard for a synced record and otherwise starts the upload flow.
        view.findViewById(R.id.btn_report).setOnClickListener(v -> {
            getReport();
        });

        ((TextView) view.findViewById(R.id.user_height)).setText(String.format(getString(R.string.user_height), record.getHeight()));
        ((TextView) view.findViewById(R.id.user_weight)).setText(String.format(getString(R.string.user_weight), record.getWeight()));

        view.findViewById(R.id.btn_more).setOnClickListener(view -> {
            dialogMore();
        });

        // Sets the sync tag's look from the synced flag and sync id.
        PreferenceTools.syncStyle_user(record.isSynced(), record.getSync_id(), mSync_tag, mContext);
    }

    /**
     * Resolves the raw file, prepares the five charts, picks a reader by the file's first line and
     * starts it. The record must already be loaded, because its import state selects the folder.
     */
    @SuppressLint("SetTextI18n")
    private void readRaw() {
        frame_get_report = view.findViewById(R.id.frame_get_report);
        frame_progress = view.findViewById(R.id.frame_progress);
        progress_desc = view.findViewById(R.id.progress_desc);
        progressPercent = view.findViewById(R.id.progressPercent);
        progressBar = view.findViewById(R.id.progress);

        String path;
        // Import state 2 reads from "Synced", 1 from "Imported", and any other value from "RAW",
        // each a subfolder of the app's external files directory.
        if (record.getRecord_imported() == 2) {
            path = "Synced";
        } else if (record.getRecord_imported() == 1) {
            path = "Imported";
        } else {
            path = "RAW";
        }

        Log.e(TAG, "readRaw: record.getRecord_imported() --->" + record.getRecord_imported());
        Log.e(TAG, "readRaw: file --->" + record.getRaw());
        Log.e(TAG, "readRaw: path --->" + path);


        file = new File(getContext().getExternalFilesDir(path), record.getRaw());
        // A missing or empty file shows an error toast and leaves the fragment.
        if (!file.exists() || file.length() == 0) {
            Toast.makeText(getContext(), R.string.err_raw_file, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStackImmediate();
            return;
        }

        // Each data set wraps a still-empty list; drawChart fills them later through setValues, so
        // the sets built here stay attached to the charts.
        lineDataAcc = Arrays.asList(
                new LineDataSet(dataAccX, "Acc X"),
                new LineDataSet(dataAccY, "Acc Y"),
                new LineDataSet(dataAccZ, "Acc Z")
        );
        lineDataMg = Arrays.asList(
                new LineDataSet(dataMgX, "Mg X"),
                new LineDataSet(dataMgY, "Mg Y"),
                new LineDataSet(dataMgZ, "Mg Z")
        );
        lineDataGr = Arrays.asList(
                new LineDataSet(dataGrX, "Gr X"),
                new LineDataSet(dataGrY, "Gr Y"),
                new LineDataSet(dataGrZ, "Gr Z")
        );
        lineDataHR = Collections.singletonList(
                new LineDataSet(dataHRx, "Heart Rate")
        );
        lineDataBr = Collections.singletonList(
                new LineDataSet(dataBRx, "Barometer")
        );

        chart_acc = view.findViewById(R.id.chart_acc);
        chart_mg = view.findViewById(R.id.chart_mg);
        chart_gr = view.findViewById(R.id.chart_gr);
        chart_hr = view.findViewById(R.id.chart_hr);
        chart_br = view.findViewById(R.id.chart_br);

        // Chart type numbers: 1 acceleration, 2 magnetometer, 3 gyroscope, 4 heart rate, 5
        // barometer. drawChart, handleChart and trimType use the same numbers.
        initChart(1, chart_acc, dataAcc, lineDataAcc);
        initChart(2, chart_mg, dataMg, lineDataMg);
        initChart(3, chart_gr, dataGr, lineDataGr);
        initChart(4, chart_hr, dataHR, lineDataHR);
        initChart(5, chart_br, dataBR, lineDataBr);

        // Reads in the background. onDataExtracted fills the series and onPostExecute starts
        // rendering.
        // Imported text files (header line "time(ms)...") are read by AsyncRaw, recordings by AsyncRaw_bin.
        if (PreferenceTools.getFirstLine(file.getPath()).startsWith("time(ms)")) {
            // The text reader appends one entry per row, so it starts from an empty list; the
            // binary path takes its list from the hardware interface instead.
            timePointer = new ArrayList<>();
            mReadFile = new AsyncRaw(mAsyncText);
        } else mReadFile = new AsyncRaw_bin(mAsyncRaw);
        mReadFile.execute(file);

        // Shows the report frame with texts matching the current sync state while parsing runs.
        report();
    }

    /**
     * Adds a marker at loc with the start or finish icon, built from a vector drawable; the map
     * must be ready.
     */
    private void addMarker(LatLng loc, boolean isStart) {
        Icon icon = IconFactory.getInstance(mContext).fromBitmap(
                mPref.getBitmapFromVectorDrawable(isStart ?
                        R.drawable.ic_marker_start : R.drawable.ic_marker_finish));
        MarkerOptions markerOptions = new MarkerOptions().position(loc).icon(icon);
        mMap.addMarker(markerOptions);
    }

    /**
     * Turns GNSS fixes into a drawn line. Zero-latitude points break the chain, the first valid
     * point becomes the anchor without being drawn, exact duplicates are skipped, and a point is
     * kept only when it lies at least 0.5 m from the last kept one. For example, with anchor A, B
     * 0.3 m from A and C 0.8 m from A, B is skipped, the anchor stays A, and C is kept and becomes
     * the next anchor.
     */
    private void drawRoute(ArrayList<LatLng> listLocsToDraw) {
        if (listLocsToDraw.size() < 2) return;

        List<Point> mPoints = new ArrayList<>();
        for (LatLng currentLocation : listLocsToDraw) {
            Log.e(TAG, "drawRoute");
            if (currentLocation.getLatitude() == 0) {
                Log.d(TAG, "latitude: 0 -> delete Point");
                prevLocation = null;
                continue;
            }

            if (prevLocation == null) {
                Log.d(TAG, "prevPoint: null -> need first point");
                prevLocation = currentLocation;
                continue;
            }

            if (currentLocation.equals(prevLocation)) {
                Log.d(TAG, "duplicated point => delete Point");
                continue;
            }

            Log.d(TAG, "draw point => lat: " + currentLocation.getLatitude() + " | lng: " + currentLocation.getLongitude());

            float[] results = new float[1];
            Location.distanceBetween(prevLocation.getLatitude(), prevLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), results);
            // Every computed step is added to the running distance, whether or not the point is
            // kept.
            distance_inMeter += results[0];

            if (results[0] >= 0.5F) {
                Log.d(TAG, "Distance_Limit => true , " + results[0] + " >= " + 0.5F);
                mPoints.add(Point.fromLngLat(currentLocation.getLongitude(), currentLocation.getLatitude()));
                boundsBuilder.include(currentLocation);

                prevLocation = currentLocation;

                // The start marker goes on the first kept point, not on the anchor before it.
                if (!startMarker_isSet) {
                    addMarker(currentLocation, true);
                    startMarker_isSet = true;
                }
            }

        }

        // This is the route data.
        FeatureCollection routeLine = FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(mPoints)));
        // The source and layer ids are fixed, so the route can be added only once to a given
        // style.
        GeoJsonSource source = new GeoJsonSource("source_id", routeLine);
        mapStyle.addSource(source);

        // Line layer drawing the route
        LineLayer lineLayer = new LineLayer("layer_id", "source_id");

        // Adjust how the line looks when it's displayed on the map
        lineLayer.setProperties(
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineColor("#ff5252"),
                PropertyFactory.lineJoin("bevel")
        );

        // Placed below the layer with that id, which keeps the line underneath the point
        // annotations.
        mapStyle.addLayerBelow(lineLayer, "com.mapbox.annotations.points");

        // More than two kept points are needed to report GPS and add the finish marker, which goes
        // on the last kept point.
        if (mPoints.size() > 2 && startMarker_isSet) {
            hasGPS = true;
            Log.e(TAG, "drawRoute: end point:" + mPoints.get(mPoints.size() - 1).latitude() + " | mPoints.size():" + mPoints.size());
            addMarker(prevLocation, false);
        } else {
            hasGPS = false;
        }

    }

    /**
     * Callbacks for the binary reader: progress shows as a percentage, extraction fills the
     * series, and completion starts rendering.
     */
    private AsyncRaw_bin.RawCallbacks mAsyncRaw = new AsyncRaw_bin.RawCallbacks() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(String result) {
            // Parsing is done, so the bar switches to indeterminate while the charts are built.
            progressBar.setProgress(100);
            progressPercent.setText("100 %");
            progressBar.setIndeterminate(true);
            progress_desc.setText("Rendering data ...");

            // updateChart is started 10 ms later through the handler, so the post is removed in
            // onDestroy if the fragment goes away first.
            mHandler.postDelayed(() -> { updateChart();
            }, 10);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressUpdate(Integer percentage) {
            progressBar.setProgress(percentage);
            progressPercent.setText(percentage + " %");
        }

        @Override
        public void onDataExtracted() {
            // The parsed data is read from the hardware interface, not from the task's result. The
            // list must hold at least one entry, because the log reads its first and last.
            timePointer = BSN_Service.getHW_interface().get_List_time_ms();
            Log.e(TAG, "timePointer ==> first:" + timePointer.get(0)[1] + " last:" + timePointer.get(timePointer.size() - 1)[1]);

            List<double[]> tempIMU = BSN_Service.getHW_interface().get_IMU();
            List<double[]> tempHR = BSN_Service.getHW_interface().get_HR();
            List<double[]> tempBaro = BSN_Service.getHW_interface().get_Baro();
            List<double[]> tempGPS = BSN_Service.getHW_interface().get_GPS();
            Log.e(TAG, "onDataExtracted size tempIMU:" + tempIMU.size() + " tempBaro:" + tempBaro.size());

            // IMU row layout: [0] time in ms, [1..3] acceleration, [4..6] the gr series, [7..9]
            // the mg series; dividing by 1000 gives seconds, so 1500 ms becomes x = 1.5.
            for (int i = 0; i < tempIMU.size(); i++) {
                float time = (float) (tempIMU.get(i)[0] / 1000);

                accX.add(new Entry(time, (float) tempIMU.get(i)[1]));
                accY.add(new Entry(time, (float) tempIMU.get(i)[2]));
                accZ.add(new Entry(time, (float) tempIMU.get(i)[3]));

                grX.add(new Entry(time, (float) tempIMU.get(i)[4]));
                grY.add(new Entry(time, (float) tempIMU.get(i)[5]));
                grZ.add(new Entry(time, (float) tempIMU.get(i)[6]));

                mgX.add(new Entry(time, (float) tempIMU.get(i)[7]));
                mgY.add(new Entry(time, (float) tempIMU.get(i)[8]));
                mgZ.add(new Entry(time, (float) tempIMU.get(i)[9]));
            }

            for (int i = 0; i < tempHR.size(); i++) {

                Log.e(TAG, "tempHR: " + tempHR.get(i)[1]);
                hr_rate.add(new Entry((float) tempHR.get(i)[0] / 1000, (float) tempHR.get(i)[1]));
            }

            for (int i = 0; i < tempBaro.size(); i++) {
                Log.e("tempBaro", "" + (float) tempBaro.get(i)[0]);
                br_rate.add(new Entry((float) (tempBaro.get(i)[0] / 1000), (float) tempBaro.get(i)[1]));
            }

            for (int i = 0; i < tempGPS.size(); i++) {
                Log.e(TAG, "GPS => time: " + tempGPS.get(i)[0] + " Satellite: " + tempGPS.get(i)[1] + " lat: " + tempGPS.get(i)[2] + " lng: " + tempGPS.get(i)[3]);
                // GPS row layout: [0] time, [1] satellite count, [2] latitude, [3] longitude; only
                // rows with at least one satellite are kept.
                if (tempGPS.get(i)[1]>=1)
                    gnssLocation.add(new LatLng(tempGPS.get(i)[2], tempGPS.get(i)[3]));
            }
            Log.d("Time", "after: " + System.currentTimeMillis());
        }
    };
    /**
     * Fills the same series from a text file, row by row (time in s; GNSS columns are altitude,
     * latitude, longitude), then goes on as mAsyncRaw does.
     */
    private AsyncRaw.RawCallbacks mAsyncText = new AsyncRaw.RawCallbacks() {
        @Override
        public void onDataExtracted(boolean availableIMU, boolean availableGNSS, boolean availableBarometer, boolean availableHR,
                                    float timeStamp, float[] imu, float[] gnss, float barometer, float hr) {
            // Every row adds a pointer whatever it contains: the index is the row count so far and
            // the time is rounded to ms, so row 7 at 2.5 s becomes {7, 2500}.
            timePointer.add(new Integer[]{timePointer.size(), Math.round(timeStamp * 1000)});
            // Text IMU columns are ordered acceleration 0 to 2, gr 3 to 5 and mg 6 to 8, which
            // differs from the binary layout.
            if (availableIMU) {
                accX.add(new Entry(timeStamp, imu[0]));
                accY.add(new Entry(timeStamp, imu[1]));
                accZ.add(new Entry(timeStamp, imu[2]));
                grX.add(new Entry(timeStamp, imu[3]));
                grY.add(new Entry(timeStamp, imu[4]));
                grZ.add(new Entry(timeStamp, imu[5]));
                mgX.add(new Entry(timeStamp, imu[6]));
                mgY.add(new Entry(timeStamp, imu[7]));
                mgZ.add(new Entry(timeStamp, imu[8]));
            }
            // Rows with no fix (zero latitude and longitude) never reach the route.
            if (availableGNSS && (gnss[1] != 0 || gnss[2] != 0)) gnssLocation.add(new LatLng(gnss[1], gnss[2]));
            if (availableBarometer) br_rate.add(new Entry(timeStamp, barometer));
            if (availableHR) hr_rate.add(new Entry(timeStamp, hr));
        }

        @Override
        public void onPostExecute(String result) {
            // Progress and completion behave the same as for binary files.
            mAsyncRaw.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Integer percentage) {
            mAsyncRaw.onProgressUpdate(percentage);
        }
    };

    /**
     * Runs the rendering on a worker thread: it draws the full windows, installs gesture handling,
     * then posts the reveals, the route and the record-length update. The order inside matters
     * because the posted steps read the chart and GNSS state set here.
     */
    private void updateChart() {
        mThread = new Thread(() -> {
            Log.e("Time", "before mThread: " + System.currentTimeMillis());

            hasGPS = (gnssLocation.size() > 2);

            boolean isValid_HR, isValid_Acc, isValid_Br;

            // Heart rate and barometer need more than 10 entries to be shown; the IMU charts need
            // at least one acceleration entry.
            isValid_HR = hr_rate.size() > 10;
            isValid_Acc = accX.size() > 0;
            isValid_Br = br_rate.size() > 10;

            if (isValid_Br) {
                // The first window spans from index 0 to the last index, given as subList bounds.
                drawChart(5, 0, br_rate.size() - 1);
                handleChart(5, chart_br, br_rate);
            }

            if (isValid_HR) {
                drawChart(4, 0, hr_rate.size() - 1);
                handleChart(4, chart_hr, hr_rate);
            }

            if (isValid_Acc) {
                drawChart(1, 0, accX.size() - 1);
                drawChart(2, 0, mgX.size() - 1);
                drawChart(3, 0, grX.size() - 1);

                handleChart(1, chart_acc, accX);
                handleChart(2, chart_mg, mgX);
                handleChart(3, chart_gr, grX);
            }

            // UI steps are skipped if the thread was interrupted or the fragment is no longer
            // attached.
            if (!mThread.isInterrupted() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    frame_progress.setVisibility(View.GONE);

                    if (hasGPS) {
                        frame_map.setVisibility(View.VISIBLE);
                        // This 1200 ms delay must stay longer than the 1000 ms one that posts
                        // drawRoute below, so the builder already holds the route when the camera
                        // fits it with 100 px padding. drawRoute leaves hasGPS false when it kept
                        // too few points for bounds; the camera then stays where it is. A route still
                        // waiting for the style is fitted when the style loads.
                        mHandler.postDelayed(() -> {
                            if (!hasGPS || routeWaiting) return;
                            LatLngBounds latLngBounds = boundsBuilder.build();
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
                            mapStyle.getLayers().forEach(layer -> {
                                Log.e(TAG, "layer: " + layer.getId());
                            });
                        }, 1200);
                    }

                    // Staggered reveal in 100 ms units. With a barometer, its splitter shows at
                    // 100 ms and its chart at 200 ms, and the heart-rate splitter follows at 400
                    // ms and its chart at 600 ms. Without a barometer, the heart-rate pair shows
                    // at 100 ms and 300 ms.
                    int offset = 1;
                    if (isValid_Br) {
                        mHandler.postDelayed(() -> view.findViewById(R.id.splitter_barometer).setVisibility(View.VISIBLE), 1 * 100);
                        mHandler.postDelayed(() -> chart_br.setVisibility(View.VISIBLE), (1 + offset) * 100);
                        offset = 4;
                    }

                    if (isValid_HR) {
                        mHandler.postDelayed(() -> view.findViewById(R.id.splitter_hr).setVisibility(View.VISIBLE), offset * 100);
                        offset += 2;
                        mHandler.postDelayed(() -> chart_hr.setVisibility(View.VISIBLE), offset * 100);
                    }

                    if (isValid_Acc) {
                        // The IMU reveal runs on a fixed schedule: the report frame refresh at 600
                        // ms, then a splitter and its chart every 200 ms from 800 ms to 1800 ms.
                        mHandler.postDelayed(() -> report(), 600);

                        mHandler.postDelayed(() -> view.findViewById(R.id.splitter_acc).setVisibility(View.VISIBLE), 800);
                        mHandler.postDelayed(() -> chart_acc.setVisibility(View.VISIBLE), 1000);

                        mHandler.postDelayed(() -> view.findViewById(R.id.splitter_gr).setVisibility(View.VISIBLE), 1200);
                        mHandler.postDelayed(() -> chart_gr.setVisibility(View.VISIBLE), 1400);

                        mHandler.postDelayed(() -> view.findViewById(R.id.splitter_mg).setVisibility(View.VISIBLE), 1600);
                        mHandler.postDelayed(() -> chart_mg.setVisibility(View.VISIBLE), 1800);

                    }
                });
            }
            // Posted to the main looper; drawRoute needs mapStyle, which is only set once the map
            // style has loaded, so a style still loading draws the route when it is ready.
            if (hasGPS) mHandler.postDelayed(() -> {
                // routeWaiting hands the draw over to onStyleLoaded, which also fits the camera.
                if (mapStyle == null) routeWaiting = true;
                else drawRoute(gnssLocation);
            }, 1000);

            // Records created by trimming are stored with time 0. The length, in ms, is filled
            // from the span of the time entries the first time the record is opened.
            if (record.getTime() == 0) {
                // For example, a first time of 0 and a last time of 95400 store 95400 ms.
                record.setTime(timePointer.get(timePointer.size() - 1)[1] - timePointer.get(0)[1]);
                db.recordDao().updateTime(recordId, record.getTime());
            }
            Log.e("Time", "after mThread: " + System.currentTimeMillis());

        });
        mThread.start();
    }

    /**
     * Redraws one chart from the half-open index window [Xstart, Xend) of its full series. A
     * window with at least Constant.ChartPixel entries is reduced per axis, and that draw enables
     * zoom reloads; a shorter window is drawn as it is and disables them. Because each axis is
     * reduced on its own, X, Y and Z may end up with different point counts.
     */
    private void drawChart(int type, int Xstart, int Xend) {
        if (mThread.isInterrupted()) return;
        // Reduce data by set pixels
        List<Entry> tempX = new ArrayList<>();
        // These start empty and are replaced by subList views of the full series in the case that
        // runs.
        List<Entry> tempY = new ArrayList<>();
        List<Entry> tempZ = new ArrayList<>();

        switch (type) {
            case 1: //"Acceleration":
                tempX = accX.subList(Xstart, Xend);
                tempY = accY.subList(Xstart, Xend);
                tempZ = accZ.subList(Xstart, Xend);

                if (tempX.size() >= Constant.ChartPixel) {
                    Log.e("tempX.size()", "=> reduce data");
                    accX_reduced = null;
                    accY_reduced = null;
                    accZ_reduced = null;

                    accX_reduced = ramerDouglasPeuckerReduce(tempX, Constant.ChartPixel);
                    accY_reduced = ramerDouglasPeuckerReduce(tempY, Constant.ChartPixel);
                    accZ_reduced = ramerDouglasPeuckerReduce(tempZ, Constant.ChartPixel);
                    allowZoomAcc = true;
                } else {
                    Log.e("tempX.size()", "=> full data");
                    accX_reduced = tempX;
                    accY_reduced = tempY;
                    accZ_reduced = tempZ;
                    allowZoomAcc = false;
                }

                // setValues swaps the entries inside the data sets that are already attached, so
                // the chart's LineData keeps the same objects.
                lineDataAcc.get(0).setValues(accX_reduced);
                lineDataAcc.get(1).setValues(accY_reduced);
                lineDataAcc.get(2).setValues(accZ_reduced);

                // The zoom is reset, min and max are recomputed from the new values, and any trim
                // highlights are cleared before the redraw.
                chart_acc.fitScreen();
                ((LineData) chart_acc.getData()).notifyDataChanged();
                chart_acc.notifyDataSetChanged();
                chart_acc.highlightValues(null);
                chart_acc.invalidate();
                break;
            case 2: //"Magnetometer":
                tempX = mgX.subList(Xstart, Xend);
                tempY = mgY.subList(Xstart, Xend);
                tempZ = mgZ.subList(Xstart, Xend);

                if (tempX.size() >= Constant.ChartPixel) {
                    Log.e("tempX.size()", "=> reduce data");
                    mgX_reduced = null;
                    mgY_reduced = null;
                    mgZ_reduced = null;

                    mgX_reduced = ramerDouglasPeuckerReduce(tempX, Constant.ChartPixel);
                    mgY_reduced = ramerDouglasPeuckerReduce(tempY, Constant.ChartPixel);
                    mgZ_reduced = ramerDouglasPeuckerReduce(tempZ, Constant.ChartPixel);
                    allowZoomMg = true;
                } else {
                    Log.e("tempX.size()", "=> full data");
                    mgX_reduced = tempX;
                    mgY_reduced = tempY;
                    mgZ_reduced = tempZ;
                    allowZoomMg = false;
                }

                lineDataMg.get(0).setValues(mgX_reduced);
                lineDataMg.get(1).setValues(mgY_reduced);
                lineDataMg.get(2).setValues(mgZ_reduced);

                chart_mg.fitScreen();
                ((LineData) chart_mg.getData()).notifyDataChanged();
                chart_mg.notifyDataSetChanged();
                chart_mg.highlightValues(null);
                chart_mg.invalidate();
                break;
            case 3: //"Gyroscope":
                tempX = grX.subList(Xstart, Xend);
                tempY = grY.subList(Xstart, Xend);
                tempZ = grZ.subList(Xstart, Xend);

                if (tempX.size() >= Constant.ChartPixel) {
                    Log.e("tempX.size()", "=> reduce data");
                    grX_reduced = null;
                    grY_reduced = null;
                    grZ_reduced = null;

                    grX_reduced = ramerDouglasPeuckerReduce(tempX, Constant.ChartPixel);
                    grY_reduced = ramerDouglasPeuckerReduce(tempY, Constant.ChartPixel);
                    grZ_reduced = ramerDouglasPeuckerReduce(tempZ, Constant.ChartPixel);
                    allowZoomGr = true;

                } else {
                    Log.e("tempX.size()", "=> full data");
                    grX_reduced = tempX;
                    grY_reduced = tempY;
                    grZ_reduced = tempZ;
                    allowZoomGr = false;
                }

                lineDataGr.get(0).setValues(grX_reduced);
                lineDataGr.get(1).setValues(grY_reduced);
                lineDataGr.get(2).setValues(grZ_reduced);

                chart_gr.fitScreen();
                ((LineData) chart_gr.getData()).notifyDataChanged();
                chart_gr.notifyDataSetChanged();
                chart_gr.highlightValues(null);
                chart_gr.invalidate();

                break;
            case 4: //"HeartRate":
                // Heart rate and barometer have a single series, so only one list is reduced for
                // them.
                tempX = hr_rate.subList(Xstart, Xend);
                if (tempX.size() >= Constant.ChartPixel) {
                    Log.e("tempX.size()", "=> reduce data");
                    hr_reduced = null;

                    hr_reduced = ramerDouglasPeuckerReduce(tempX, Constant.ChartPixel);

                    allowZoomHR = true;
                } else {
                    Log.e("tempX.size()", "=> full data");
                    hr_reduced = tempX;
                    allowZoomHR = false;
                }
                lineDataHR.get(0).setValues(hr_reduced);
                chart_hr.fitScreen();
                ((LineData) chart_hr.getData()).notifyDataChanged();
                chart_hr.notifyDataSetChanged();
                chart_hr.highlightValues(null);
                chart_hr.invalidate();
                break;

            case 5: //"Barometer":
                tempX = br_rate.subList(Xstart, Xend);
                if (tempX.size() >= Constant.ChartPixel) {
                    Log.e("tempX.size()", "=> reduce data");
                    br_reduced = null;

                    br_reduced = ramerDouglasPeuckerReduce(tempX, Constant.ChartPixel);

                    allowZoomBarometer = true;
                } else {
                    Log.e("tempX.size()", "=> full data");
                    br_reduced = tempX;
                    allowZoomBarometer = false;
                }
                // Draw
                lineDataBr.get(0).setValues(br_reduced);
                chart_br.fitScreen();
                ((LineData) chart_br.getData()).notifyDataChanged();
                chart_br.notifyDataSetChanged();
                chart_br.highlightValues(null);
                chart_br.invalidate();
                break;
        }
    }

    /**
     * Styles every data set of one chart, installs the trim-selection listener and the time-based
     * x labels, and attaches the LineData. type is captured by the listener to tell the charts
     * apart.
     */
    private void initChart(int type, LineChart chart, List<ILineDataSet> mILineDataSet, List<LineDataSet> mLineDataSet) {
        chart.notifyDataSetChanged();
        chart.clear();

        for (int i = 0; i < mLineDataSet.size(); i++) {
            mLineDataSet.get(i).setLineWidth(1.0f);
            mLineDataSet.get(i).setDrawValues(false);
            mLineDataSet.get(i).setDrawCircles(false);
            mLineDataSet.get(i).setMode(LineDataSet.Mode.LINEAR);
            mLineDataSet.get(i).setDrawFilled(false);
            mLineDataSet.get(i).setHighlightLineWidth(2);
            mLineDataSet.get(i).setHighLightColor(ContextCompat.getColor(mContext, R.color.teal800));
            mLineDataSet.get(i).setDrawHorizontalHighlightIndicator(false);
            // Colours are taken by the data set's position, so the single series of heart rate and
            // barometer get the first colour.
            int dataColor = Constant.ACC_COLORS[i];
            mLineDataSet.get(i).setColor(dataColor);
            mLineDataSet.get(i).setColor(dataColor);
            mLineDataSet.get(i).setCircleColor(dataColor);

            mILineDataSet.add(mLineDataSet.get(i));
        }

        chart.getLegend().setEnabled(false);

        // Tap and drag highlighting starts off; trim_frame turns tap highlighting on only for
        // charts 1 to 3.
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        // In trim mode, the first tap stores the start and its highlight. The second tap shows
        // both highlights and sets the end. A tap on a chart other than trimType first resets the
        // frame, which clears highlight_start, so that tap always becomes a new start.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                float value = e.getX();
                if (allowTrim) {
                    if (trimType != type) trim_frame(true);
                    trimType = type;
                    if (highlight_start != null) {
                        Log.e(TAG, "onValueSelected: 2");
                        chart.highlightValues(new Highlight[]{highlight_start, h});
                        setTrim(value, false);
                    } else {
                        Log.e(TAG, "onValueSelected: 1");
                        setTrim(value, true);
                        chart.highlightValue(h);
                        highlight_start = h;
                    }
                }
            }

            @Override
            public void onNothingSelected() {
                Log.e("acc chart", "onNothingSelected");
            }
        });

        chart.getAxisRight().setDrawLabels(false);
        chart.getXAxis().setDrawLabels(true);

        chart.getAxisLeft().setTextColor(ContextCompat.getColor(mContext, R.color.white));

        chart.getXAxis().setTextColor(ContextCompat.getColor(mContext, R.color.white));
        // The count is forced to six labels, and the formatter below lowers it for longer ranges.
        chart.getXAxis().setLabelCount(6, true); // force six labels

        chart.setExtraOffsets(0f, 0f, 0f, 10f);

        // X label draw method
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Values are seconds. Under 60 they show as seconds, with one decimal if
                // fractional (12.5 becomes "12.5 s"); under 3600 as mm:ss (75 becomes "01:15");
                // above that as hh:mm:ss (3725 becomes "01:02:05"). The longer formats also change
                // the label count and offsets while labels are drawn.
                if (value < 60) {
                    if (value % 1 != 0) return String.format("%.1f s", value);
                    else return ((int) value) + " s";
                } else if (value < 3600) {
                    chart.getXAxis().setLabelCount(5, true);
                    int seconds = (((int) value) % 3600) % 60;
                    float flValue = value % 3600;
                    int minutes = (int) Math.floor(flValue / 60);
                    return ((minutes < 10) ? "0" + minutes : minutes) + ":" + ((seconds < 10) ? "0" + seconds : seconds);
                } else {
                    chart.getXAxis().setLabelCount(4, true);
                    chart.setExtraOffsets(0f, 0f, 20f, 0f);
                    int seconds = (((int) value) % 3600) % 60;
                    float flValue = value % 3600;
                    int minutes = (int) Math.floor(flValue / 60);
                    int hours = (int) Math.floor(value / 3600);
                    return ((hours < 10) ? "0" + hours : hours) + ":" + ((minutes < 10) ? "0" + minutes : minutes) + ":" + ((seconds < 10) ? "0" + seconds : seconds);
                }
            }
        });

        // X label draw method 2
        chart.getXAxis().setGranularity(0.02f); // only intervals of at least 0.02 are drawn
        // Label spacing is held to steps of at least 0.02 s.
        chart.getXAxis().setGranularityEnabled(true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getDescription().setEnabled(false);

        LineData lineData = new LineData(mILineDataSet);
        chart.setData(lineData);
        ((LineData) chart.getData()).setHighlightEnabled(true);

        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(true);
        chart.setPinchZoom(true);
        // The handler only coordinates with the scroll view and returns false, so the chart still
        // receives every touch.
        chart.setOnTouchListener((v, event) -> onTouchActionHandler(v, event));
        chart.invalidate();
    }

    /**
     * A finger down on a chart stops the scroll view from taking the gesture; lifting or
     * cancelling hands it back.
     */
    protected boolean onTouchActionHandler(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                sv.requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                sv.requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return false;
    }

    /**
     * Linear scan for the index of the first entry whose x is at least value. For example, with x
     * values [0, 0.5, 1.0] and value 0.7 it returns 2. When no entry qualifies it returns the last
     * index, and an empty list gives -1.
     */
    private int check(List<Entry> listX, double value) {
        int index = -1;
        for (Entry i : listX) {
            ++index;
            if (i.getX() >= value) break;
        }
        return index;
    }

    /**
     * Installs the gesture listener that reloads data after pinch-zoom or fling. listX is the full
     * series of the chart's first axis and is used for time-to-index lookups.
     */
    private void handleChart(int type, LineChart chart, List<Entry> listX) {
        if (mThread.isInterrupted()) return;

        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            // Works from the visible x range and the width of the last drawn window, rounded to
            // two decimals. Fling is handled only for the IMU charts. For heart rate and barometer
            // the width is 0, so a zoom-in never reloads (it needs a width above 1) and a full
            // zoom-out reloads just the visible span.
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Log.v("GestureEnd ->", "yes");
                double xRange_draw;
                boolean allowZoom;
                double flingValue = 0;
                int xDraw_end = listX.size() - 1;
                int xDraw_start = 0;
                double xValue_visible_start = Double.parseDouble(df.format(chart.getLowestVisibleX()));
                double xValue_visible_end = Double.parseDouble(df.format(chart.getHighestVisibleX()));
                double xRange_visible = Double.parseDouble(df.format(xValue_visible_end - xValue_visible_start));

                switch (type) {
                    case 1:
                        // The width comes from the reduced list's first and last x, and a fling
                        // moves the window by half that width.
                        acc_xRange_draw = Double.parseDouble(df.format(accX_reduced.get(accX_reduced.size() - 1).getX() - accX_reduced.get(0).getX()));
                        flingValue = acc_xRange_draw / 2;
                        xRange_draw = acc_xRange_draw;
                        allowZoom = allowZoomAcc;
                        break;
                    case 2:
                        mg_xRange_draw = Double.parseDouble(df.format(mgX_reduced.get(mgX_reduced.size() - 1).getX() - mgX_reduced.get(0).getX()));
                        flingValue = mg_xRange_draw / 2;
                        xRange_draw = mg_xRange_draw;
                        allowZoom = allowZoomMg;
                        break;
                    case 3:
                        gr_xRange_draw = Double.parseDouble(df.format(grX_reduced.get(grX_reduced.size() - 1).getX() - grX_reduced.get(0).getX()));
                        flingValue = gr_xRange_draw / 2;
                        xRange_draw = gr_xRange_draw;
                        allowZoom = allowZoomGr;
                        break;
                    default:
                        allowZoom = true;
                        xRange_draw = 0;
                }


                if (lastPerformedGesture.equals(ChartTouchListener.ChartGesture.FLING)) {
                    switch (type) {
                        case 1:
                            chartFling(1, accX, isRightFling_acc, flingValue, xRange_draw, xValue_visible_start, xValue_visible_end, xDraw_start, xDraw_end);
                            break;
                        case 2:
                            chartFling(2, mgX, isRightFling_mg, flingValue, xRange_draw, xValue_visible_start, xValue_visible_end, xDraw_start, xDraw_end);
                            break;
                        case 3:
                            chartFling(3, grX, isRightFling_gr, flingValue, xRange_draw, xValue_visible_start, xValue_visible_end, xDraw_start, xDraw_end);
                            break;
                    }
                } else if (lastPerformedGesture.equals(ChartTouchListener.ChartGesture.PINCH_ZOOM)) {
                    Log.v("GestureEnd -> Type", "X_ZOOM");
                    double changeX;
                    // At full zoom-out, the window grows by one drawn width on each side, clamped
                    // to the series. For example, with 10 to 20 s visible and a width of 10, the
                    // new window runs from the first x at or above 0 to the first x at or above
                    // 30.
                    if (chart.isFullyZoomedOut()) {
                        Log.e("X_ZOOM", "isZoomOut - xRange_visible: " + xRange_visible + " xRange_draw: " + xRange_draw);

                        changeX = xValue_visible_start - xRange_draw;
                        if (changeX < 0) xDraw_start = 0;
                        else xDraw_start = check(listX, changeX);

                        changeX = xValue_visible_end + xRange_draw;
                        if (changeX > listX.get(xDraw_end).getX()) xDraw_end = listX.size() - 1;
                        else xDraw_end = check(listX, changeX);

                        drawChart(type, xDraw_start, xDraw_end);
                    } else {
                        Log.e("xRange_draw", xRange_draw + " | xRange_visible: " + xRange_visible);
                        // Zoomed in, the visible span is reloaded only when the last draw was
                        // reduced and spanned more than 1 s, which brings back detail that the
                        // reduction dropped.
                        if (allowZoom) {
                            if (xRange_draw > 1) {
                                Log.e("isZoomIn", "allow => true - xRange_visible: " + xRange_visible + " xRange_draw: " + xRange_draw);
                                xDraw_start = check(listX, xValue_visible_start);
                                xDraw_end = check(listX, xValue_visible_end);
                                drawChart(type, xDraw_start, xDraw_end);
                            } else {
                                Log.e("isZoomIn", "allow => false - xRange_visible: " + xRange_visible + " xRange_draw: " + xRange_draw);
                            }
                        }
                    }
                }


            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            // A negative horizontal velocity is stored as a right fling, which moves the window
            // toward later times when the gesture ends.
            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                Log.e("onChartFling", velocityX + " - " + velocityY);
                switch (type) {
                    case 1:
                        isRightFling_acc = velocityX < 0;
                        break;
                    case 2:
                        isRightFling_mg = velocityX < 0;
                        break;
                    case 3:
                        isRightFling_gr = velocityX < 0;
                        break;
                }
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                Log.e("onChartTranslate", dX + " - " + dY);
            }
        });
    }

    /**
     * Shifts the visible range by flingValue in the stored direction, clamps it to the series and
     * redraws that span. For example, with 40 to 60 s visible, a width of 20 and a right fling,
     * the range becomes 50 to 70; if the last x is 65, it becomes 45 to 65.
     */
    private void chartFling(int type, List<Entry> listX, boolean isRightFling, double flingValue, double xRange_draw, double xValue_visible_start, double xValue_visible_end, int xDraw_start, int xDraw_end) {
        Log.e("FLING", "loadRightloadRight = " + isRightFling + " xRange_draw: " + xRange_draw);
        if (isRightFling) {
            xValue_visible_start = xValue_visible_start + flingValue;
            xValue_visible_end = xValue_visible_end + flingValue;
        } else {
            xValue_visible_start = xValue_visible_start - flingValue;
            xValue_visible_end = xValue_visible_end - flingValue;
        }

        // xDraw_start is 0 here, so this clamps the range to start at time 0 with one drawn width.
        if (xValue_visible_start < xDraw_start) {
            xValue_visible_start = xDraw_start;
            xValue_visible_end = xRange_draw;
        }

        if (xValue_visible_end > listX.get(xDraw_end).getX()) {
            Log.e("right", xValue_visible_end + " > " + listX.get(xDraw_end).getX() + " | xRange_draw: " + xRange_draw);
            xValue_visible_end = listX.get(xDraw_end).getX();
            xValue_visible_start = xValue_visible_end - xRange_draw;
            Log.e("right", "xValue_visible_start: " + xValue_visible_start + " xValue_visible_end: " + xValue_visible_end);
        }
        drawChart(type,
                check(listX, xValue_visible_start),
                check(listX, xValue_visible_end));
    }

    /**
     * Opens the record menu and runs the chosen item. Delete and edit also refresh the previous
     * list fragment by calling its onResume.
     */
    private void dialogMore() {
        report_df frag = new report_df(getContext(), record.getRecord_type(), file, (item_id) -> {
            switch (item_id) {
                case R.id.btn_delete:
                    remove_df frag2 = new remove_df(getContext(), 0, recordId, () -> {
                        if (prevFragment != null) {
                            if (prevFragment.equals("profile")) {
                                Fragment fragment = getFragmentManager().findFragmentByTag("profile");
                                if (fragment != null) fragment.onResume();
                            } else if (prevFragment.equals("reportList")) {
                                Fragment fragment = getFragmentManager().findFragmentByTag("reportList");
                                if (fragment != null) fragment.onResume();
                            }
                        }
                        // After a delete, the fragment closes through the close button's handler.
                        btn_close.performClick();
                    });
                    frag2.show(getFragmentManager(), "remove_dialogFragment");
                    break;
                case R.id.btn_share:
                    mPref.clearCache(4);
                    File dest = new File(mContext.getExternalFilesDir("Temp"), "data.xls");
                    // A text record is already in the shared format, so it is copied as it is.
                    if (mReadFile instanceof AsyncRaw) {
                        // A text record is copied by AsyncCopy and skips the loading dialog; a
                        // non-null result shares the copy through mAsyncString.
                        new AsyncCopy(new AsyncCopy.CopyCallbacks() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(String result) {
                                if (result != null) mAsyncString.onDone();
                                else mAsyncString.onCancelled();
                            }

                            @Override
                            public void onProgressUpdate(Integer integer) {
                            }
                        }).execute(file, dest);
                    } else {
                        // A binary record is converted by AsyncString into the shared file, with
                        // mAsyncString reporting progress and completion.
                        mWriteString = new AsyncString(mAsyncString);
                        mWriteString.execute(file, dest);
                    }
                    break;
                case R.id.btn_edit:
                    recordEdit_df frag3 = new recordEdit_df(getContext(), record.getUser_id(),
                            record.getBody_location(), record.getRecord_type(), full_name,
                            (userId1, bodyLocation, recordType) -> {
                                // Saves the edit, then reloads the row so that the texts on screen
                                // match it.
                                db.recordDao().editRecord(recordId, userId1, bodyLocation, recordType);
                                getRecordData();
                                if (prevFragment != null) {
                                    if (prevFragment.equals("profile")) {
                                        Fragment fragment = getFragmentManager().findFragmentByTag("profile");
                                        if (fragment != null) fragment.onResume();
                                    } else if (prevFragment.equals("reportList")) {
                                        Fragment fragment = getFragmentManager().findFragmentByTag("reportList");
                                        if (fragment != null) fragment.onResume();
                                    }
                                }
                            });
                    frag3.show(getFragmentManager(), "recordEdit_dialogFragment");
                    break;
                case R.id.btn_trim:
                    trim_frame(true);
                    break;

                case R.id.btn_upload:
                    upload();
                    break;
            }

        });
        frag.show(getFragmentManager(), "report_dialogFragment");
    }

    /**
     * Refuses records that are already synced with a sync id, and records whose user has no sync
     * user id. Otherwise it opens the upload dialog, whose completion reloads the row, restyles
     * the sync tag, updates the report texts and refreshes both list fragments.
     */
    private void upload() {
        Log.e(TAG, "getSync_userId: " + record.getSync_userId() + " getSync_id: " + record.getSync_id() + " isSynced: " + record.isSynced());

        if (record.isSynced() && !TextUtils.isEmpty(record.getSync_id())) {
            mPref.SnackMSG("Record is Synced.", 1);
        } else if (TextUtils.isEmpty(record.getSync_userId())) {
            mPref.SnackMSG("Please Sync user first.", 1);
        } else {
            upload_df upload = new upload_df(getContext(), record, file, () -> {
                Log.e("onDone: ", "upload");
                record = db.recordDao().getRecordById_full(recordId);
                PreferenceTools.syncStyle_user(record.isSynced(), record.getSync_id(), mSync_tag, mContext);

                report();

                Toast.makeText(mContext, "File uploaded successfully", Toast.LENGTH_SHORT).show();
                Fragment fragment = getFragmentManager().findFragmentByTag("profile");
                if (fragment != null) fragment.onResume();
                fragment = getFragmentManager().findFragmentByTag("reportList");
                if (fragment != null) fragment.onResume();
            });
            upload.show(getFragmentManager(), "upload_dialogFragment");
        }
    }

    /**
     * Callbacks for converting and sharing: a cancellable loading dialog while AsyncString runs,
     * then a share chooser for the file in Temp.
     */
    private AsyncString.CopyCallbacks mAsyncString = new AsyncString.CopyCallbacks() {
        @Override
        public void onPreExecute() {
            mPref.dialogLoading(15, new loadingHandler() {
                @Override
                public void onCancel() {
                    // Cancel from the loading dialog stops the conversion.
                    mWriteString.cancel(true);
                }
            });
        }

        @Override
        public void onDone() {
            Log.e(TAG, "onDone");
            mPref.dialogLoading(0, null);
            File src = new File(mContext.getExternalFilesDir("Temp"), "data.xls");
            if (src.exists()) {
                Log.e("share", "exist => true | " + src.getAbsolutePath());

                Uri pathUri = Uri.parse(src.getAbsolutePath());
                // The authority is the package name plus ".provider", so it must match the
                // FileProvider declared for this app.
                Uri providerUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", src);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, providerUri);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "BSLab Vertex - " + record.getFirstName() + " " + record.getLastName() + " - " + getResources().getStringArray(R.array.bodyLocations)[record.getBody_location()] + " (" + PreferenceTools.showDate(record.getDate(), db.sysDao().isJalali(), true, false) + ")");
                mContext.startActivity(Intent.createChooser(shareIntent, "Sharing Data ..."));
            }
        }

        @Override
        public void onCancelled() {
            Log.e(TAG, "onCancelled");
            mPref.dialogLoading(0, null);
        }
    };

    /**
     * Reduces a series to roughly the detail one screen can show. epsilon is the x range divided
     * by pixels, so 100 s over 500 pixels gives 0.2 s. ratio scales y into x units so that
     * distances on both axes are compared alike. The list must not be empty.
     */
    public static List<Entry> ramerDouglasPeuckerReduce(List<Entry> points, int pixels) {
        double xMax, xMin, yMax, yMin;

        // Find the bounds of the data
        xMin = xMax = points.get(0).getX();
        yMin = yMax = points.get(0).getY();

        for (int i = 1; i < points.size(); i++) {
            double x = points.get(i).getX();
            if (xMax < x) xMax = x;
            if (xMin > x) xMin = x;
            double y = points.get(i).getY();
            if (yMax < y) yMax = y;
            if (yMin > y) yMin = y;
        }

        double xRange = xMax - xMin;
        double yRange = yMax - yMin;

        double epsilon = xRange / pixels;

        double ratio = xRange / yRange;

        List<Entry> res = ramerDouglasPeucker(points, epsilon, ratio);

        Log.e("ramerDouglasPeucker", "Before/After: " + points.size() + "|" + res.size());

        return res;
    }

    /**
     * Keeps the first and last points and recurses on the interior point farthest from the line
     * between them when that distance reaches epsilon. The split point belongs to both halves, so
     * the right half's first point is dropped when the halves are joined. With no interior point
     * only the two ends are kept.
     */
    public static List<Entry> ramerDouglasPeucker(List<Entry> points, double epsilon, final double ratio) {
        // Find the point with the maximum distance
        double dmax = 0;
        // index stays 0 unless an interior point lies farther than 0 from the line.
        int index = 0;
        int end = points.size() - 1;
        Entry first = points.get(0);
        Entry last = points.get(end);

        for (int i = 1; i < end; i++) {
            double d = pointToLineDistance(first, last, points.get(i), ratio);
            if (d > dmax) {
                index = i;
                dmax = d;
            }
        }

        // If max distance is greater than epsilon, recursively simplify
        List<Entry> result = new ArrayList<>();
        if (dmax >= epsilon) {
            result.addAll(ramerDouglasPeucker(points.subList(0, index + 1), epsilon, ratio));
            List<Entry> right = ramerDouglasPeucker(points.subList(index, points.size()), epsilon, ratio);
            result.addAll(right.subList(1, right.size()));
        } else {
            result.add(first);
            result.add(last);
        }

        return result;
    }

    /**
     * Perpendicular distance from point to the line through lineP1 and lineP2: the cross product
     * divided by the segment length, with y values multiplied by ratio first.
     */
    public static double pointToLineDistance(Entry lineP1, Entry lineP2, Entry point, final double ratio) {
        // Scale X and Y axis only for epsilon computation
        final double p1y = lineP1.getY() * ratio;
        final double p2y = lineP2.getY() * ratio;
        final double py = point.getY() * ratio;

        double normalLength = Math.hypot(lineP2.getX() - lineP1.getX(), p2y - p1y);
        double distance = Math.abs(((py - p1y) * (lineP2.getX() - lineP1.getX()) - (point.getX() - lineP1.getX()) * (p2y - p1y)) / normalLength);
        return distance;
    }

    /**
     * A synced record opens the dashboard login page in a browser; an unsynced one starts the
     * upload flow.
     */
    private void getReport() {
        if (record.isSynced()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.example/users/login"));
            startActivity(browserIntent);
        } else upload();
    }

    /**
     * Sets the report button and description by sync state and shows the frame. It runs again
     * after an upload so that the texts follow the new state.
     */
    @SuppressLint("SetTextI18n")
    private void report() {
        if (!record.isSynced()) {
            ((TextView) view.findViewById(R.id.btn_report)).setText("Sync it");
            ((TextView) view.findViewById(R.id.report_desc)).setText(getString(R.string.report_upload_data));
        } else {
            ((TextView) view.findViewById(R.id.btn_report)).setText("Go to Dashboard");
            ((TextView) view.findViewById(R.id.report_desc)).setText(getString(R.string.report_get_report));
        }
        frame_get_report.setVisibility(View.VISIBLE);
    }

    /**
     * Records one trim bound from a tapped chart time and finds its sample index in timePointer.
     * The start resets the end and total fields; the end shows the total as the absolute
     * difference, so picking the end before the start still gives a positive total while the
     * indices keep their pick order.
     */
    @SuppressLint("SetTextI18n")
    private void setTrim(float value, boolean isStart) {
        Log.e(TAG, "value: " + value);

        allowTrim = false;
        // Chart x is in seconds and the lookup needs whole ms, e.g. 12.345 becomes 12345; rounding
        // undoes the float's error (2.024 s is 2023.9999 ms). Only an exact match sets pointer;
        // otherwise it stays 0.
        int millis = Math.round(value * 1000);
        // This is a linear search; only an exact match in ms sets the index.
        Log.e(TAG, "size: " + timePointer.size());
        int pointer = 0;
        for (int i = 0; i < (timePointer.size()); i++) {
            if (timePointer.get(i)[1] == millis) {
                pointer = timePointer.get(i)[0];
                Log.e(TAG, "pointer: " + pointer + " | value: " + timePointer.get(i)[1]);
                break;
            }
        }

        if (isStart) {
            trim_start = value;
            mTrim_start.setText(PreferenceTools.milliToTime2(value));
            mTrim_end.setText(getString(R.string.time_empty));
            mTrim_total.setText(getString(R.string.time_empty));
            mTrim_start.setTextColor(mContext.getColor(R.color.textDesc));
            mTrim_end.setTextColor(mContext.getColor(R.color.textTitle));
            trim_point_start = pointer;
            ((ImageView) view.findViewById(R.id.btn_trim_save)).setColorFilter(mContext.getColor(R.color.grey500));
        } else {
            trim_end = value;
            // Picking the same time twice resets the frame and reports the duplicate.
            if (trim_start == trim_end) {
                trim_frame(true);
                Toast.makeText(mContext, "Duplicated points", Toast.LENGTH_SHORT).show();
            } else {
                mTrim_end.setText(PreferenceTools.milliToTime2(value));
                mTrim_end.setTextColor(mContext.getColor(R.color.textDesc));
                mTrim_total.setTextColor(mContext.getColor(R.color.textTitle));
                value = Math.abs(trim_end - trim_start);
                mTrim_total.setText(PreferenceTools.milliToTime2(value));
                trim_point_end = pointer;

                // Clearing the stored start makes the next tap begin a new selection, and the
                // green save icon shows the pair is complete.
                highlight_start = null;
                ((ImageView) view.findViewById(R.id.btn_trim_save)).setColorFilter(mContext.getColor(R.color.green));

            }
        }
        allowTrim = true;
    }

    /**
     * Resets the trim selection, labels and colours, then shows or hides the frame. allowTrim and
     * tap highlighting follow status on the three IMU charts, and all their highlights are
     * cleared.
     */
    private void trim_frame(boolean status) {
        trim_point_end = trim_point_start = 0;
        mTrim_start.setText(R.string.time_empty);
        mTrim_end.setText(R.string.time_empty);
        mTrim_total.setText(R.string.time_empty);
        mTrim_start.setTextColor(mContext.getColor(R.color.textTitle));
        mTrim_end.setTextColor(mContext.getColor(R.color.textDesc));
        mTrim_total.setTextColor(mContext.getColor(R.color.textDesc));
        ((ImageView) view.findViewById(R.id.btn_trim_save)).setColorFilter(mContext.getColor(R.color.grey500));

        if (status) {
            frame_trim.setVisibility(View.VISIBLE);
            allowTrim = true;
        } else {
            frame_trim.setVisibility(View.GONE);
            allowTrim = false;
        }

        chart_acc.setHighlightPerTapEnabled(status);
        chart_mg.setHighlightPerTapEnabled(status);
        chart_gr.setHighlightPerTapEnabled(status);
        chart_acc.highlightValues(null);
        chart_mg.highlightValues(null);
        chart_gr.highlightValues(null);
        highlight_start = null;
    }

    /**
     * Hands the selected sample indices and the shown time label to the trim dialog. Its callback
     * expects the trimmed file in Temp under the record's raw name, then either overwrites this
     * record's file or stores it as a new record.
     */
    private void trim_start() {
        frame_trim.setVisibility(View.GONE);
        String time = mTrim_start.getText().toString() + " - " + mTrim_end.getText().toString();
        trim_df frag = new trim_df(getContext(), record, trim_point_start, trim_point_end, time, isOverwrite -> {
            Log.e(TAG, "onDone: ");
            File src = new File(mContext.getExternalFilesDir("Temp") + "/" + record.getRaw());
            // Overwrite replaces the file this report read and marks the record unsynced, so it has
            // to be uploaded again.
            if (isOverwrite) {
                // Overwrite renames the trimmed file onto this record's file and marks the row
                // unsynced with its existing sync ids; the tag restyle is posted to the handler.
                File dst = file;
                boolean done = src.renameTo(dst);
                if (done) {
                    db.recordDao().setSync_id(record.getId(), record.getSync_userId(), record.getSync_id(), false);
                    mHandler.post(() -> PreferenceTools.syncStyle_user(false, record.getSync_id(), mSync_tag, mContext));

                    mPref.SnackMSG("Done, Record Overwritten.", 1);
                }
            } else {
                String date = String.valueOf(System.currentTimeMillis());
                // New file name: user id, body location, current time in ms and sample rate joined
                // by underscores, stored in the RAW folder.
                String fileName = record.getUser_id() + "_" + record.getBody_location() + "_" + date + "_" + record.getSample_rate();
                File dst = new File(mContext.getExternalFilesDir("RAW") + "/" + fileName);
                boolean done = src.renameTo(dst);
                if (done) {
                    // This local shadows the field, hence this.record for the source values. The
                    // new row is stored with time 0, so its length is filled the first time it is
                    // opened.
                    recordEntity record = new recordEntity();
                    record.newRecord(this.record.getUser_id(), 0, this.record.getBody_location(), "",
                            "", fileName, this.record.getSample_rate(), 0L);
                    db.recordDao().add(record);

                    mPref.SnackMSG("Done, new Record is ready.", 1);
                }
            }

            // Both list fragments are refreshed whatever the outcome, even when the rename failed.
            Fragment fragment = getFragmentManager().findFragmentByTag("profile");
            if (fragment != null) fragment.onResume();
            fragment = getFragmentManager().findFragmentByTag("reportList");
            if (fragment != null) fragment.onResume();

        });
        frag.show(getFragmentManager(), "trim_dialogFragment");
    }
}
