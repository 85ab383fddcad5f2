/*
 * Builds records the way the app makes them and then drives the reports tab over them. Live
 * recordings are written as binary files through liveFile and PreferenceTools.writeFileBIN, record
 * rows through recordEntity's constructors, and server copies through the app's network Service
 * using the token read in setUp. Tests open the list, a record's report and its sheets, and find
 * fragments by tag after advancing host time; charts and the removal bar receive synthetic
 * MotionEvents. Trim results are read back through HW_interface as the report reads them and
 * compared byte by byte with the generated file.
 */
package com.britetra.vertex;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.RecordActivity;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.CustomMapFragment;
import com.britetra.vertex.Utility.HW_interface;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.Utility.progressbar.CircleProgress;
import com.britetra.vertex.standin.StandInServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The report jobs from the app's start, on records made as the app makes them: the records list, a record's
 * report, the goniometer report, the record actions, trim and the download of a synced record.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private AppHost host;
    private StandInServer server;
    private AppDatabase db;
    /**
     * The login token stored at the logged-in start; every direct server call passes it.
     */
    private String token;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServerLoggedIn();
        db = AppDatabase.getInstance(host.app);
        token = db.sysDao().getToken();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Service service() {
        // A new Provider for each call, so each server call gets its own Service.
        return new Provider().getTService();
    }

    /** A user as the users screens store it; syncId names its server copy, if any. */
    private int addUser(String first, String syncId) {
        userEntity user = new userEntity();
        // A null syncId gives a local user; otherwise newSyncedUser stores the server id, which
        // uploads need. The returned id comes from lastUser(), the row just added.
        if (syncId == null) user.newUser(0, 0, first, "Ray", 631152000000L, 70, 175, "", null);
        else user.newSyncedUser(0, 0, first, "Ray", 631152000000L, 70, 175, "", syncId);
        db.userDao().addUser(user);
        return db.userDao().lastUser();
    }

    /**
     * A live recording's file as the record screen and BSN_Service write it: the 512-byte header of
     * HW_interface.get_bin_header, then the tracker's data records at the sample rate (3: every 10 ms, 5: every
     * 4 ms): IMU, barometer, GNSS walking north, heart rate.
     */
    private byte[] liveFile(int seconds, int rate) {
        // Rate 1 to 5 picks the period in ms; rate 3 gives 10 ms and rate 5 gives 4 ms, and any
        // other rate throws ArrayIndexOutOfBoundsException.
        int period = new int[]{100, 20, 10, 5, 4}[rate - 1];
        HW_interface hw = new HW_interface(1.0f, 6.0f);
        hw.setIMU_CONFIG_COEF(new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8192, 16.4, 0.15, 1, 1, 1});
        hw.set_active_sensor(true, true, true, true, false);
        // The header is taken after the sensors and the rate are set, so it carries them.
        hw.Set_IMU_sample_rate(rate);
        // Each tick writes exactly 45 bytes, so the capacity is exact; liveFile(8, 3) has 800
        // ticks and is 512 + 800 * 45 = 36512 bytes.
        ByteBuffer b = ByteBuffer.allocate(512 + seconds * 1000 / period * 45).put(hw.get_bin_header());
        for (int t = 0; t < seconds * 1000; t += period) {
            b.put((byte) 0x6B).putInt(t).put((byte) 0x65);
            // Each of the nine shorts lies between -1000 and 1000, and the third is shifted by
            // 8192, at most 9192, so every value fits in a short.
            for (int i = 0; i < 9; i++) b.putShort((short) (1000 * Math.sin(t / 1000.0 + i) + (i == 2 ? 8192 : 0)));
            // ByteBuffer is big-endian by default; only the float is written little-endian, and
            // the order is set back so the ints after it stay big-endian.
            b.put((byte) 0x66).order(ByteOrder.LITTLE_ENDIAN).putFloat(1200 + t / 1000f).order(ByteOrder.BIG_ENDIAN);
            // The first int rises by 10 per ms, from 357000000 to 357079990 over 8 s, while the
            // second stays at 514000000; the report's map centre of 35.704 and 51.4 is the middle
            // of that route.
            b.put((byte) 0x67).put((byte) 9).putInt(357000000 + t * 10).putInt(514000000).putInt(1200);
            // The byte rises by one each second, 72 to 79 over 8 s.
            b.put((byte) 0x69).put((byte) (72 + t / 1000));
        }
        // Only the written bytes are returned, which here is the whole buffer.
        return Arrays.copyOf(b.array(), b.position());
    }

    /** The file in RAW and the row BSN_Service.saveRecord adds when a live recording stops: 8 s at 100 Hz. */
    private recordEntity liveRecord(int userId, int body) {
        return liveRecord(userId, body, 8, 3);
    }

    private recordEntity liveRecord(int userId, int body, int seconds, int rate) {
        // The name is userId-millis-body-rate; for user 1 and body 2 at rate 3 it is
        // "1-<millis>-2-3", the shape RecordingJobsTest checks on a real recording.
        String rawName = userId + "-" + System.currentTimeMillis() + "-" + body + "-" + rate;
        PreferenceTools.writeFileBIN("RAW", rawName, liveFile(seconds, rate), host.app);
        recordEntity record = new recordEntity();
        // Type 0 is live; the two empty strings leave the goniometer angles empty, and the length
        // is in ms, 8000 for 8 s.
        record.newRecord(userId, 0, body, "", "", rawName, rate, seconds * 1000L);
        db.recordDao().add(record);
        return db.recordDao().getLastRecord();
    }

    /** The row saveRecord adds for a goniometer recording (no file). */
    private recordEntity goniometerRecord(int userId, int body) {
        recordEntity record = new recordEntity();
        // Type 1 with three angles: the report shows 12.5 first and 30.0 on the pitch tab. The
        // name has the file's shape but no file is written, and the length is 4000 ms.
        record.newRecord(userId, 1, body, "12.5,30.0,-45.0", "0.0,0.0,0.0", userId + "-" + System.currentTimeMillis() + "-" + body + "-3", 3, 4000L);
        db.recordDao().add(record);
        return db.recordDao().getLastRecord();
    }

    /** A record file kept by the server (uploaded as upload_df does) and the row the sync list adds for it. */
    private recordEntity syncedRecord(int userId, String syncUserId, byte[] data) throws Exception {
        String syncId = "77";
        // With data, the file is uploaded and its returned sync id names the server copy; with
        // null, the fixed id "77" has no file on the server, which the no-file download test
        // relies on.
        if (data != null) {
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", "r.bin", RequestBody.create(data, MediaType.parse("*/*")));
            syncId = service().uploadFile(token, text(syncUserId), text(""), text("0"), text("2"), text("3"), text("1700000000000"), text(""), file)
                    .execute().body().getSync_id();
        }
        recordEntity record = new recordEntity();
        // The row has the server ids, body 2, rate 3 and length 0; its raw name stays empty until
        // a download fills it.
        record.newRecord_syncIMU(userId, syncUserId, syncId, 2, "", 3, 1700000000000L, 0L);
        db.recordDao().add(record);
        return db.recordDao().getLastRecord();
    }

    private static RequestBody text(String s) {
        // Each plain field of the multipart upload is sent as a text/plain part.
        return RequestBody.create(s, MediaType.parse("text/plain"));
    }

    private String serverUser() throws Exception {
        // Creates the user on the server and returns its sync id, which addUser stores so that
        // uploads find the user.
        return service().addUser(token, "Bob", "Ray", "", 631152000000L, 0, 0, 70, 175).execute().body().getSync_id();
    }

    private void reportsTab() {
        // 2000 ms for the start, then the reports tab and 500 ms for its list to load.
        host.start().run(2000);
        main = host.top();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_report);
        host.run(500);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.list);
    }

    private <T extends Fragment> T fragment(String tag) {
        // Runs 100 ms first so pending transactions commit; returns null when no fragment has the
        // tag, which the assertNull checks rely on, and a wrong type fails only where the caller
        // assigns it.
        host.run(100);
        @SuppressWarnings("unchecked") T f = (T) main.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    private void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        host.run(300);
    }

    /** Opens the report of a row of the list and waits until its charts are drawn. */
    private Fragment openReport(int row) throws InterruptedException {
        list().getChildAt(row).performClick();
        Fragment report = fragment("report_fragment");
        // The progress frame is hidden once the file has been read, and 2000 ms more lets the
        // charts draw.
        host.runUntil(() -> report.getView().findViewById(R.id.frame_progress).getVisibility() == View.GONE);
        host.run(2000);
        return report;
    }

    /** The report's "more" sheet, then one of its actions. */
    private void more(Fragment report, int action) {
        click(report, R.id.btn_more);
        click(fragment("report_dialogFragment"), action);
    }

    /** Swipes remove_df's bar to its end, as the user confirms a removal. */
    private void confirmRemove() {
        // Down at the left padding, a move to the full width and up, 100 ms apart, drag the bar to
        // its end, which the removal dialog takes as confirmation.
        SeekBar bar = fragment("remove_dialogFragment").getView().findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
        host.run(300);
    }

    private static int entries(LineChart chart) {
        // Counts the entries of the chart's first data set only.
        return ((LineData) chart.getData()).getDataSets().get(0).getValues().size();
    }

    @Test
    public void listFiltersByTypeAndDeletesTheRowItShows() throws Exception {
        int user = addUser("Bob", null);
        // The goniometer row is added first and the live row second, so the unfiltered list has
        // two rows.
        recordEntity goniometer = goniometerRecord(user, 5);
        recordEntity live = liveRecord(user, 2);
        reportsTab();
        assertEquals(2, list().getAdapter().getItemCount());

        main.findViewById(R.id.btn_filter).performClick();
        DialogFragment filter = fragment("recordFilter_dialogFragment");
        click(filter, R.id.ll_goniometer);
        click(filter, R.id.btn_save);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Goniometer", ((TextView) list().getChildAt(0).findViewById(R.id.record_type)).getText().toString());

        // A long press removes the row the filtered list shows, the goniometer row; the live row
        // stays in the database, but the filter now shows nothing.
        list().getChildAt(0).performLongClick();
        confirmRemove();
        assertNull(db.recordDao().getRecordById(goniometer.getId()));
        assertEquals(live.getId(), db.recordDao().getRecordById(live.getId()).getId());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void turningTheDeviceWhileTheFilterSheetIsShownClosesItAndKeepsTheList() throws Exception {
        int user = addUser("Bob", null);
        goniometerRecord(user, 5);
        liveRecord(user, 2);
        reportsTab();
        main.findViewById(R.id.btn_filter).performClick();
        host.run(300);

        // The filter sheet is not restored after rotation, and the list again has both rows until
        // the filter is saved once more.
        host.rotate();
        main = host.top();
        assertNull(fragment("recordFilter_dialogFragment"));
        // The re-created MainActivity puts its dashboard in the body; the user taps Reports again.
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_report);
        host.run(500);
        assertEquals(2, list().getAdapter().getItemCount());
        main.findViewById(R.id.btn_filter).performClick();
        DialogFragment filter = fragment("recordFilter_dialogFragment");
        click(filter, R.id.ll_goniometer);
        click(filter, R.id.btn_save);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void newRecordOpensTheRecordScreenForTheLastUserWithTheTrackerConnected() {
        addUser("Bob", null);
        host.connectTracker();
        reportsTab();
        main.findViewById(R.id.new_record).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof RecordActivity);
        host.top().finish(); // its EventBus subscription ends with it
        host.run(100);
    }

    @Test
    public void reportDrawsTheChartsAndTheRouteFromTheRawFile() throws Exception {
        // 8 s at rate 3 gives 800 samples every 10 ms; read at half resolution, about 400 are
        // drawn, hence more than 380.
        liveRecord(addUser("Bob", null), 2);
        reportsTab();
        Fragment report = openReport(0);
        View v = report.getView();
        // The file's 800 IMU samples, every second one drawn (the report reads at half resolution).
        assertTrue(entries(v.findViewById(R.id.chart_acc)) > 380);
        assertEquals(View.VISIBLE, v.findViewById(R.id.chart_gr).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.chart_mg).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.chart_hr).getVisibility());
        // 800 barometer samples are drawn reduced (a straight rise keeps its two ends).
        LineChart barometer = v.findViewById(R.id.chart_br);
        assertEquals(View.VISIBLE, barometer.getVisibility());
        assertTrue(entries(barometer) < Constant.ChartPixel);
        assertEquals(View.VISIBLE, v.findViewById(R.id.frame_map).getVisibility());
        LatLng[] camera = new LatLng[1];
        ((CustomMapFragment) report.getChildFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(map -> camera[0] = map.getCameraPosition().target);
        // getMapAsync calls back only after the host runs, so the camera target is read after
        // run(100); its latitude is the middle of the route's 35.7 to 35.708.
        host.run(100);
        assertEquals(35.704, camera[0].getLatitude(), 0.0005);
        assertEquals(51.4, camera[0].getLongitude(), 0.0001);
    }

    @Test
    public void reportOfARecordWhoseFileIsMissingSaysSoAndCloses() throws Exception {
        recordEntity record = new recordEntity();
        // The row names a file that is never written, so opening it shows err_raw_file and no
        // report fragment stays.
        record.newRecord(addUser("Bob", null), 0, 2, "", "", "1-1000-2-3", 3, 8000L);
        db.recordDao().add(record);
        reportsTab();
        list().getChildAt(0).performClick();
        host.run(500);
        assertEquals(host.app.getString(R.string.err_raw_file), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("report_fragment"));
    }

    @Test
    public void goniometerReportShowsTheAngleOfEachAxisAndUploadsIt() throws Exception {
        // The user is created on the server first, because uploading the goniometer row needs a
        // known user.
        goniometerRecord(addUser("Bob", serverUser()), 5);
        reportsTab();
        list().getChildAt(0).performClick();
        host.run(1500);
        Fragment report = fragment("report_fragment");
        CircleProgress angle = report.getView().findViewById(R.id.goniometer_progress);
        // The title is read by reflection from CircleProgress: the first angle, 12.5, shows before
        // any axis is chosen.
        assertEquals("12.5°", field(angle, "title"));
        report.getView().findViewById(R.id.goniometer_pitch).performClick();
        host.run(1500);
        assertEquals(30.0f, (float) field(angle, "value"), 0.001);
        assertEquals("30.0°", field(angle, "title"));

        click(report, R.id.btn_more);
        DialogFragment actions = fragment("report_dialogFragment");
        // A goniometer report's actions sheet has no trim button.
        assertNull(actions.getView().findViewById(R.id.btn_trim));
        click(actions, R.id.btn_upload);
        DialogFragment upload = fragment("upload_dialogFragment");
        click(upload, R.id.btn_upload);
        host.runUntil(() -> db.recordDao().getLastRecord().isSynced());
        assertEquals("Synced", ((TextView) report.getView().findViewById(R.id.sync_tag)).getText().toString());
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // Only fields declared on the object's own class are found, not those of its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void reportActionsUploadEditTheUserShareTheDataAndDelete() throws Exception {
        addUser("Eve", null);
        // Eve is added first and Bob second, so Bob's id is Eve's plus one; editing the record to
        // Eve leaves it with the user id minus one.
        recordEntity record = liveRecord(addUser("Bob", serverUser()), 2);
        reportsTab();
        Fragment report = openReport(0);

        more(report, R.id.btn_upload);
        DialogFragment upload = fragment("upload_dialogFragment");
        // The upload sheet is ready once its button reads "Upload"; clicking earlier would not
        // start the upload.
        host.runUntil(() -> ((TextView) upload.getView().findViewById(R.id.btn_upload)).getText().toString().equals("Upload"));
        click(upload, R.id.btn_upload);
        host.runUntil(() -> db.recordDao().getRecordById(record.getId()).isSynced());
        assertEquals("Synced", ((TextView) report.getView().findViewById(R.id.sync_tag)).getText().toString());

        more(report, R.id.btn_edit);
        DialogFragment edit = fragment("recordEdit_dialogFragment");
        assertEquals(View.GONE, edit.getView().findViewById(R.id.ll_offline).getVisibility());
        ListView users = edit.getView().findViewById(R.id.list);
        host.run(100);
        for (int i = 0; i < users.getChildCount(); i++) {
            View row = users.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("Eve Ray")) row.performClick();
        }
        click(edit, R.id.btn_save);
        recordEntity edited = db.recordDao().getRecordById(record.getId());
        assertEquals(record.getUser_id() - 1, edited.getUser_id());
        assertEquals(0, edited.getRecord_type());
        assertEquals("Eve Ray", ((TextView) report.getView().findViewById(R.id.user_full_name)).getText().toString());

        more(report, R.id.btn_share);
        host.runUntil(() -> !host.outside.isEmpty());
        // The share intent reaches outside wrapped, with the SEND intent in its EXTRA_INTENT extra
        // and the exported data as an EXTRA_STREAM content URI from the app's provider.
        Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.britetra.vertex.provider", uri.getAuthority());
        // Left open: closing the provider's descriptor needs java.io opened to Robolectric.
        BufferedReader in = new BufferedReader(new InputStreamReader(host.app.getContentResolver().openInputStream(uri)));
        // The export is tab-separated text with a header line; the first data row, at t = 0, has
        // 15 columns and the route's start position.
        assertTrue(in.readLine().startsWith("Time(ms)\tAcc_x"));
        String[] row = in.readLine().split("\t");
        assertEquals(15, row.length);
        assertEquals(35.7, Double.parseDouble(row[10]), 0.01); // Latitude
        assertEquals(51.4, Double.parseDouble(row[11]), 0.01); // Longitude

        more(report, R.id.btn_delete);
        confirmRemove();
        assertNull(db.recordDao().getRecordById(record.getId()));
        // Deleting removes both the row and its RAW file and closes the report.
        assertFalse(new File(host.app.getExternalFilesDir("RAW"), record.getRaw()).exists());
        assertNull(fragment("report_fragment"));
    }

    @Test
    public void uploadOfAUserTheServerDoesNotKnowIsRefused() throws Exception {
        // "999" was never created on the server, so the upload is refused with "User not found"
        // and the record stays unsynced, tagged "Offline".
        liveRecord(addUser("Bob", "999"), 2);
        reportsTab();
        Fragment report = openReport(0);
        more(report, R.id.btn_upload);
        DialogFragment upload = fragment("upload_dialogFragment");
        host.runUntil(() -> ((TextView) upload.getView().findViewById(R.id.btn_upload)).getText().toString().equals("Upload"));
        click(upload, R.id.btn_upload);
        host.runUntil(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(db.recordDao().getLastRecord().isSynced());
        assertEquals("Offline", ((TextView) report.getView().findViewById(R.id.sync_tag)).getText().toString());
    }

    @Test
    public void downloadOfASyncedRecordThenItsReportAndATrimOfIt() throws Exception {
        String syncUser = serverUser();
        recordEntity record = syncedRecord(addUser("Bob", syncUser), syncUser, liveFile(8, 3));
        reportsTab();
        // A synced row without a local file opens the download sheet instead of the report; the
        // button reads "Dismiss" when the download is done, and a second click closes the sheet.
        list().getChildAt(0).performClick();
        DialogFragment download = fragment("download_dialogFragment");
        click(download, R.id.btn_download);
        TextView button = download.getView().findViewById(R.id.btn_download);
        host.runUntil(() -> button.getText().toString().equals("Dismiss"));
        click(download, R.id.btn_download);
        record = db.recordDao().getRecordById(record.getId());
        // The downloaded file is stored under Synced, named by the raw name now saved in the row.
        assertTrue(new File(host.app.getExternalFilesDir("Synced"), record.getRaw()).exists());

        // Type 0 overwrites the file in place; the record then differs from the server copy, so it
        // is no longer synced.
        trim(openReport(0), 0);
        host.runUntil(() -> fragment("trim_dialogFragment") == null);
        assertKeeps2To6Seconds(new File(host.app.getExternalFilesDir("Synced"), record.getRaw()));
        assertFalse(db.recordDao().getRecordById(record.getId()).isSynced());
    }

    @Test
    public void trimAsANewRecordKeepsTheOriginal() throws Exception {
        recordEntity record = liveRecord(addUser("Bob", null), 2);
        File file = new File(host.app.getExternalFilesDir("RAW"), record.getRaw());
        long size = file.length();
        reportsTab();
        Fragment report = openReport(0);
        trim(report, 1);
        host.runUntil(() -> fragment("trim_dialogFragment") == null);
        recordEntity made = db.recordDao().getLastRecord();
        // Type 1 adds a new row with the next id and a new RAW file, and leaves the original file
        // the same size.
        assertEquals(record.getId() + 1, made.getId());
        assertKeeps2To6Seconds(new File(host.app.getExternalFilesDir("RAW"), made.getRaw()));
        assertEquals(size, file.length());
        host.run(200);
        assertEquals(2, list().getAdapter().getItemCount());
        // The new record's length is its range, filled in when its report first opens.
        click(report, R.id.btn_close);
        // Row 0 is the new record, and opening its report fills in its length: 6 s - 2 s is about
        // 4000 ms.
        openReport(0);
        assertEquals(4000, db.recordDao().getRecordById(made.getId()).getTime(), 150);
    }

    @Test
    public void trimCancelledWhileItRunsLeavesTheRecordAsItWas() throws Exception {
        recordEntity record = liveRecord(addUser("Bob", null), 2);
        File file = new File(host.app.getExternalFilesDir("RAW"), record.getRaw());
        byte[] data = Files.readAllBytes(file.toPath());
        reportsTab();
        Fragment report = openReport(0);
        List<Runnable> running = new ArrayList<>();
        // AsyncTask work is queued in the list instead of running; the executor is restored right
        // after, so only the trim is held back.
        ShadowPausedAsyncTask.overrideExecutor(running::add); // the trim runs only when the test lets it
        trim(report, 0);
        ShadowPausedAsyncTask.overrideExecutor(null);
        DialogFragment sheet = fragment("trim_dialogFragment");
        TextView button = sheet.getView().findViewById(R.id.btn_trim);
        assertEquals("Cancel", button.getText().toString());
        // While the trim is pending the button reads "Cancel"; clicking it and then letting the
        // queued work run leaves the sheet open with "Apply", the file byte for byte the same and
        // still one row.
        click(sheet, R.id.btn_trim);
        running.forEach(Runnable::run);
        host.run(300);
        assertEquals("Apply", button.getText().toString());
        assertTrue(sheet.isAdded());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(1, db.recordDao().getAll().size());
    }

    @Test
    public void uploadAndTrimOfARecordWhoseFileIsGoneSaySoAndLetTheUserGoBack() throws Exception {
        recordEntity record = liveRecord(addUser("Bob", serverUser()), 2);
        reportsTab();
        Fragment report = openReport(0);
        // The file is deleted after the report has read it, so only the later actions find it
        // gone.
        assertTrue(new File(host.app.getExternalFilesDir("RAW"), record.getRaw()).delete());

        more(report, R.id.btn_upload);
        assertEquals(host.app.getString(R.string.err_raw_file), ShadowToast.getTextOfLatestToast());
        // Upload checks the file before opening its sheet: a toast shows and no sheet opens.
        assertNull(fragment("upload_dialogFragment"));

        trim(report, 0);
        DialogFragment sheet = fragment("trim_dialogFragment");
        // The trim sheet opens, fails, returns to "Apply", and the back press closes it.
        host.runUntil(() -> "Apply".equals(((TextView) sheet.getView().findViewById(R.id.btn_trim)).getText().toString()));
        sheet.getDialog().onBackPressed();
        assertNull(fragment("trim_dialogFragment"));
    }

    /** Picks 2 s to 6 s on the acceleration chart, then taps Apply on the trim sheet with its type (0 overwrite, 1 new record). */
    private void trim(Fragment report, int type) throws InterruptedException {
        // On the 8 s chart, taps at 0.25 and 0.75 of the plot width fall at 2 s and 6 s; the start
        // and end labels are formatted differently, as asserted.
        LineChart acc = report.getView().findViewById(R.id.chart_acc);
        more(report, R.id.btn_trim);
        tap(acc, 0.25f);
        tap(acc, 0.75f);
        assertEquals("2 s", ((TextView) report.getView().findViewById(R.id.trim_start)).getText().toString());
        assertEquals("6.0 s", ((TextView) report.getView().findViewById(R.id.trim_end)).getText().toString());
        saveTrim(report, type);
    }

    /** Saves the picked range with the trim sheet's type. */
    private void saveTrim(Fragment report, int type) {
        click(report, R.id.btn_trim_save);
        DialogFragment sheet = fragment("trim_dialogFragment");
        ((Spinner) sheet.getView().findViewById(R.id.trim_type)).setSelection(type);
        // The spinner's selection callback is posted, so 100 ms runs before Apply.
        host.run(100);
        click(sheet, R.id.btn_trim);
    }

    @Test
    public void trimOfA250HzRecordStartsAtTheTappedSample() throws Exception {
        // Rate 5 for 4 s gives 1000 samples every 4 ms.
        liveRecord(addUser("Bob", null), 2, 4, 5);
        reportsTab();
        Fragment report = openReport(0);
        LineChart acc = report.getView().findViewById(R.id.chart_acc);
        more(report, R.id.btn_trim);
        // The report shows a sample about every 8 ms; that of 2.044 s, as a float, is 2043.9999 ms.
        tap(acc, (2.044f - acc.getData().getXMin()) / (acc.getData().getXMax() - acc.getData().getXMin()));
        host.run(300); // a pause: no double tap
        tap(acc, 0.75f);
        saveTrim(report, 1);
        host.runUntil(() -> fragment("trim_dialogFragment") == null);
        // The kept file's first time must be the tapped sample's, 2044 ms within 50.
        assertEquals(2044, times(Files.readAllBytes(new File(host.app.getExternalFilesDir("RAW"), db.recordDao().getLastRecord().getRaw()).toPath())).get(0)[1], 50);
    }

    /**
     * The header, then the bytes of liveFile(8, 3) from the position the report gives a record near 2 s up to the
     * position it gives a record near 6 s (positions count from the header's end).
     */
    private void assertKeeps2To6Seconds(File file) throws Exception {
        // The kept file's first and last times must lie within 150 ms of 2000 and 6000.
        byte[] kept = Files.readAllBytes(file.toPath()), original = liveFile(8, 3);
        List<Integer[]> times = times(kept);
        assertEquals(2000, times.get(0)[1], 150);
        assertEquals(6000, times.get(times.size() - 1)[1], 150);
        Map<Integer, Integer> at = new HashMap<>(); // the first position of each time, as the report looks it up
        // Positions from times() count after the header, so 512 is added; putIfAbsent keeps the
        // first position of a repeated time.
        for (Integer[] t : times(original)) at.putIfAbsent(t[1], 512 + t[0]);
        boolean found = false;
        // Looks for any pair of times near 2 s and 6 s where the headers match and the kept body
        // equals the original from the first position up to, but not including, the second.
        for (int a : at.keySet()) {
            for (int b : at.keySet()) {
                found |= Math.abs(a - 2000) <= 150 && Math.abs(b - 6000) <= 150 && Arrays.equals(original, 0, 512, kept, 0, 512)
                        && Arrays.equals(original, at.get(a), at.get(b), kept, 512, kept.length);
            }
        }
        assertTrue(found);
    }

    /** A tap on the chart at a fraction of its plot width. */
    private void tap(LineChart chart, float at) {
        // x runs from 44 dp at fraction 0 to the width minus 8 dp at fraction 1, the plot's edges
        // as this formula assumes; y is the chart's middle.
        float d = chart.getResources().getDisplayMetrics().density;
        float x = 44 * d + at * (chart.getWidth() - 52 * d);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        // Down and up 50 ms apart make a tap; 200 ms after lets the chart handle it.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        host.run(200);
    }

    /** The time stamps of a record file and their positions, read as the report reads them. */
    private static List<Integer[]> times(byte[] data) {
        HW_interface hw = new HW_interface(1.0f, 6.0f);
        // The first 512 bytes set up the reader, and the rest is decoded in 512-byte blocks;
        // copyOfRange pads a short last block with zeros, so liveFile(8, 3) gives 70 full blocks
        // and one of 160 bytes.
        hw.set_imu_config_file_header(Arrays.copyOf(data, 512));
        for (int at = 512; at < data.length; at += 512) hw.File_Bin2String(Arrays.copyOfRange(data, at, at + 512));
        // Each entry holds a position at [0] and a time in ms at [1].
        return hw.get_List_time_ms();
    }

    @Test
    public void downloadOfARecordTheServerHasNoFileForSaysSo() throws Exception {
        String syncUser = serverUser();
        recordEntity record = syncedRecord(addUser("Bob", syncUser), syncUser, null);
        reportsTab();
        list().getChildAt(0).performClick();
        DialogFragment download = fragment("download_dialogFragment");
        click(download, R.id.btn_download);
        // The server has no file for id "77", so a "File not found" toast shows and the row's raw
        // name stays empty.
        host.runUntil(() -> "File not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", db.recordDao().getRecordById(record.getId()).getRaw());
    }
}
