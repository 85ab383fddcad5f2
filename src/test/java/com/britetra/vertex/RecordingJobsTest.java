/*
 * Drives the recording flow from the main screen's record button into RecordActivity.
 * openRecordScreen() is the common entry: it adds a user, starts the app, connects the
 * VertexTracker through the host and taps record. Tests then check views, the RAW directory,
 * record rows, preference rows and the alarm dialogs that were shown. State that no view shows as
 * text is read from private fields by reflection. Tests change the tracker through
 * VertexTracker.inRange() (button, SD card, battery) either before the screen opens or while it
 * records.
 */
package com.britetra.vertex;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.RecordActivity;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.standin.StandInServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.mapbox.mapboxsdk.maps.Style;
import com.warkiz.widget.IndicatorSeekBar;

import org.andresoviedo.android_3d_model_engine.services.SceneLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.VertexTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recording jobs as the app joins them: the main screen's record button opens RecordActivity for the
 * last user, with the tracker stand-in connected as the dashboard connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
    /**
     * Owns the application, the clock and the activity stack; every wait below is host time
     * advanced with run().
     */
    private AppHost host;
    private StandInServer server;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServerLoggedIn();
        db = AppDatabase.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.finishAll();
        server.stop();
    }

    /**
     * Adds a user with fixed birth, weight and height values, so only the names differ; the users
     * sheet and the user_fullname view show the first and last name.
     */
    private void addUser(String first, String last) {
        userEntity user = new userEntity();
        user.newUser(0, 0, first, last, 631152000000L, 70, 180, "", "");
        db.userDao().addUser(user);
    }

    /**
     * Order matters: the user must exist and the tracker must be connected before record is
     * tapped, because the main screen raises the user alarm or the tracker alarm instead of
     * opening RecordActivity. This user is added last, so when a test adds another user first,
     * this one is the one the record screen opens with.
     */
    private RecordActivity openRecordScreen() {
        addUser("Bob", "Ray");
        host.start().run(1500);
        host.connectTracker();
        MainActivity main = host.top();
        main.findViewById(R.id.btn_record).performClick();
        host.run(1500);
        return host.top();
    }

    /**
     * Opens a sheet and returns its view; requireView throws if the dialog fragment has no view,
     * and a missing tag fails with a NullPointerException on the cast result, so a sheet that
     * never opened fails at once.
     */
    private View sheet(RecordActivity record, int opener, String tag) {
        record.findViewById(opener).performClick();
        host.run(300);
        return ((DialogFragment) record.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Taps a type row in the type sheet, then waits 500 ms so the choice is stored and the screen
     * is rearranged.
     */
    private void chooseType(RecordActivity record, int row) {
        sheet(record, R.id.frame_type, "recordType_dialogFragment").findViewById(row).performClick();
        host.run(500);
    }

    /**
     * The same button starts and stops a recording; ms is how much host time runs after the tap.
     */
    private void press(RecordActivity record, long ms) {
        record.findViewById(R.id.btn_record).performClick();
        host.run(ms);
    }

    /** Whether an alarm with this text is showing. */
    private boolean shows(int desc) {
        // Robolectric keeps every dialog ever shown, so dialogs already dismissed are skipped;
        // only a showing dialog whose desc text equals the string resource counts, and with no
        // match the method returns false.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.isShowing() ? d.findViewById(R.id.desc) : null;
            if (t != null && t.getText().toString().equals(host.app.getString(desc))) return true;
        }
        return false;
    }

    /** A view state of the record screen that no view shows as text (the map's route, the 3D scene). */
    private static Object field(RecordActivity record, String name) throws ReflectiveOperationException {
        // The name must be a field declared on RecordActivity itself, otherwise
        // NoSuchFieldException is thrown.
        java.lang.reflect.Field f = RecordActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(record);
    }

    private File[] rawFiles() {
        File[] files = host.app.getExternalFilesDir("RAW").listFiles();
        // listFiles returns null when the directory is missing or cannot be read, which is treated
        // as no files so that counts compare with 0.
        return files == null ? new File[0] : files;
    }

    @Test
    public void mainScreenRecordButtonAsksForUserThenTracker() {
        host.start().run(1500);
        MainActivity main = host.top();
        // With no user stored, the user alarm shows; no host time runs, so the check happens
        // synchronously on the click.
        main.findViewById(R.id.btn_record).performClick();
        assertTrue(shows(R.string.alarm_user_desc));
        addUser("Bob", "Ray");
        // With a user but no tracker connected, the tracker alarm shows next, so the user check
        // comes before the tracker check.
        main.findViewById(R.id.btn_record).performClick();
        assertTrue(shows(R.string.alarm_vertex_desc));
    }

    @Test
    public void setupPicksTrackerUserBodyAndType() {
        addUser("Eve", "Stone");
        // Eve is added before the user openRecordScreen adds, so the screen opens with that later
        // user and Eve has to be picked from the sheet.
        RecordActivity record = openRecordScreen();
        assertEquals("Vertex", ((TextView) record.findViewById(R.id.spinner_devices).findViewById(R.id.device_name)).getText().toString());

        ListView users = sheet(record, R.id.frame_user, "selectUser_dialogFragment").findViewById(R.id.list);
        // Each row is built through the adapter, and the one whose name starts with Eve is
        // clicked, which selects her.
        for (int i = 0; i < users.getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("Eve")) row.performClick();
        }
        host.run(300);
        assertEquals("Eve Stone", ((TextView) record.findViewById(R.id.user_fullname)).getText().toString());

        NumberPicker picker = sheet(record, R.id.frame_body, "bodyLocation_dialogFragment").findViewById(R.id.choose);
        // NumberPicker.setValue does not call the change listener, so the listener is called by
        // hand with old value 2, the body location a new screen starts with, and new value 5.
        picker.setValue(5);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, 5);
        ((View) picker.getParent()).getRootView().findViewById(R.id.btn_save).performClick();
        host.run(300);
        // The body text is bodyLocations[5], the value picked, once the sheet's save button has
        // run.
        assertEquals(host.app.getResources().getStringArray(R.array.bodyLocations)[5], ((TextView) record.findViewById(R.id.body_selected)).getText().toString());

        chooseType(record, R.id.ll_goniometer);
        // The goniometer choice is stored in the preference row as 2, while a saved goniometer
        // record row has record_type 1, so these two numberings differ.
        assertEquals(2, db.sysDao().getPreference().getRecord_type());
        assertEquals(View.VISIBLE, record.findViewById(R.id.frame_goniometer_type).getVisibility());
    }

    @Test
    public void turningTheDeviceWhileTheTypeSheetIsShownClosesIt() {
        RecordActivity record = openRecordScreen();
        sheet(record, R.id.frame_type, "recordType_dialogFragment");

        // Rotation re-creates RecordActivity, so the reference is taken again from the host; the
        // type sheet is not restored, and a new choice still works on the new screen.
        host.rotate();
        record = host.top();
        assertNull(record.getSupportFragmentManager().findFragmentByTag("recordType_dialogFragment"));
        chooseType(record, R.id.ll_goniometer);
        assertEquals(2, db.sysDao().getPreference().getRecord_type());
    }

    @Test
    public void liveRecordingWritesRawFileShowsSensorsAndSavesRecordRow() throws Exception {
        // The live preferences are stored before the screen opens, so the record screen starts
        // with them.
        db.sysDao().setLivePreference(true, false, 3, 16, true, true, true, true, true, true, true, true, false, true, true);
        RecordActivity record = openRecordScreen();
        press(record, 3000);

        File[] raw = rawFiles();
        assertEquals(1, raw.length);
        // The file name has the user id 1, a millisecond number, body location 2 and rate 3, the
        // same shape liveRecord in ReportJobsTest builds.
        assertTrue(raw[0].getName().matches("1-[0-9]+-2-3"));
        // More than 512 bytes means data was written after the 512-byte header.
        assertTrue(raw[0].length() > 512);
        for (int chart : new int[]{R.id.chart_acc, R.id.chart_gr, R.id.chart_mg, R.id.chart_hr, R.id.chart_bar}) {
            assertTrue(((LineData) ((LineChart) record.findViewById(chart)).getData()).hasEntries());
        }
        assertTrue(((TextView) record.findViewById(R.id.hr_value)).getText().toString().endsWith("bpm"));
        assertTrue(((TextView) record.findViewById(R.id.br_value)).getText().toString().endsWith(" m"));
        assertEquals("Satellite: 9", ((TextView) record.findViewById(R.id.satellite)).getText().toString());
        // The map's route and the 3D scene are not shown as text, so they are read from private
        // fields: the style has layers and the first object has been rotated by the tracker's
        // motion.
        assertFalse(((Style) field(record, "mapStyle")).getLayers().isEmpty());
        assertNotEquals(0f, ((SceneLoader) field(record, "scene")).getObjects().get(0).getRotation()[0]);

        // The second press stops the recording; the saved row has type 0, body 2, the file's name
        // and rate 3.
        press(record, 1000);
        List<recordEntity> rows = db.recordDao().getAll();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getRecord_type());
        assertEquals(2, rows.get(0).getBody_location());
        assertEquals(raw[0].getName(), rows.get(0).getRaw());
        assertEquals(3, rows.get(0).getSample_rate());
        assertTrue(rows.get(0).getTime() > 0);
        assertTrue(shows(R.string.alarm_recording_done_desc));
    }

    @Test
    public void goniometerMarksStartAndEndPoseWithTrackerButtonAndSavesAngle() {
        RecordActivity record = openRecordScreen();
        chooseType(record, R.id.ll_goniometer);
        press(record, 1000);
        // Each tracker button press marks a pose: the first marks the start, and after 1500 ms the
        // second marks the end.
        VertexTracker.inRange().pressButton();
        host.run(1500);
        VertexTracker.inRange().pressButton();
        host.run(500);
        String shown = ((TextView) record.findViewById(R.id.goniometer_result)).getText().toString();
        assertNotEquals(host.app.getString(R.string.goniometer_degree_empty), shown);

        press(record, 1000);
        List<recordEntity> rows = db.recordDao().getAll();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getRecord_type());
        // The saved angle is a comma-separated list, and the shown result is its first value
        // formatted with goniometer_degree2.
        String roll = rows.get(0).getGoniometer_angle().split(",")[0];
        assertEquals(String.format(host.app.getString(R.string.goniometer_degree2), Float.parseFloat(roll)), shown);
        // A goniometer recording writes no RAW file.
        assertEquals(0, rawFiles().length);
        assertTrue(shows(R.string.alarm_recording_done_desc_goniometer));
    }

    @Test
    public void offlineRecordingRunsOnTheSdCardOnly() {
        RecordActivity record = openRecordScreen();
        chooseType(record, R.id.ll_offline);
        press(record, 1000);
        assertEquals(View.VISIBLE, record.findViewById(R.id.frame_offline).getVisibility());
        // "#1" is the id of the only user, the one openRecordScreen added.
        assertEquals("#1", ((TextView) record.findViewById(R.id.offline_user_id)).getText().toString());

        press(record, 1000);
        assertTrue(shows(R.string.alarm_recording_done_desc_offline));
        assertEquals(View.GONE, record.findViewById(R.id.frame_offline).getVisibility());
        // An offline recording stays on the tracker's card, so stopping it leaves no RAW file and
        // no record row.
        assertEquals(0, rawFiles().length);
        assertEquals(0, db.recordDao().getAll().size());
    }

    @Test
    public void offlineRecordingNeedsTheSdCard() {
        // The SD card is removed before the screen opens, so starting an offline recording does
        // not show the offline frame and the store type stays 0.
        VertexTracker.inRange().setSdCard(false);
        RecordActivity record = openRecordScreen();
        chooseType(record, R.id.ll_offline);
        press(record, 1000);
        assertEquals(View.GONE, record.findViewById(R.id.frame_offline).getVisibility());
        assertEquals(0, db.sysDao().getPreference().getStore_type());
    }

    @Test
    public void settingsSendAccRangeThenSaveAfterImuConfigurationAndZeroAltimeter() {
        RecordActivity record = openRecordScreen();
        View prefs = sheet(record, R.id.btn_config, "preference_dialogFragment");
        // Zeroing the altimeter sends a configuration to the tracker, and success is confirmed
        // with a toast.
        prefs.findViewById(R.id.btn_autozero).performClick();
        host.run(500);
        assertEquals("Configuration set successfully", ShadowToast.getTextOfLatestToast());

        // Heart rate starts off, so this click turns it on; acceleration progress 1 is saved as a
        // range of 4.
        prefs.findViewById(R.id.check_hr).performClick();
        ((IndicatorSeekBar) prefs.findViewById(R.id.seekBar_acc)).setProgress(1);
        prefs.findViewById(R.id.btn_save).performClick();
        host.run(1000);
        sysEntity saved = db.sysDao().getPreference();
        assertEquals(4, saved.getAcc_range());
        assertTrue(saved.isSensor_heart_rate());
        assertEquals(View.VISIBLE, record.findViewById(R.id.frame_heart_rate).getVisibility());

        // A new record screen starts from the saved range.
        record.onBackPressed();
        // Going back and tapping record again builds a new RecordActivity, which reads the saved
        // range; after the start press the range is set on BSN_Service's HW_interface, and the
        // second press stops that recording.
        host.run(300);
        ((MainActivity) host.top()).findViewById(R.id.btn_record).performClick();
        host.run(1500);
        record = host.top();
        press(record, 1000);
        assertEquals(4, BSN_Service.getHW_interface().accRange);
        press(record, 1000);
    }

    @Test
    public void runningGoniometerSessionIsShownAgainOnNewStart() {
        RecordActivity record = openRecordScreen();
        chooseType(record, R.id.ll_goniometer);
        press(record, 1000);
        record.finish();
        // Both activities finish while the goniometer recording is running; the next start goes
        // straight to a new RecordActivity that restores the session.
        host.run(100);
        ((MainActivity) host.top()).finish();
        host.run(100);

        host.start().run(1500);
        RecordActivity again = host.top();
        assertNotEquals(record, again);
        // The restored screen shows the goniometer frame, body 2 and the stop label; stopping it
        // then shows the recording problem alarm.
        assertEquals(View.VISIBLE, again.findViewById(R.id.frame_goniometer).getVisibility());
        assertEquals(host.app.getResources().getStringArray(R.array.bodyLocations)[2], ((TextView) again.findViewById(R.id.body_selected)).getText().toString());
        assertEquals(host.app.getString(R.string.record_btn_stop), ((TextView) again.findViewById(R.id.btn_record)).getText().toString());
        press(again, 1000);
        assertTrue(shows(R.string.alarm_recording_problem_desc));
    }

    @Test
    public void serviceRestartedAfterTheProcessDiedDuringARecordingStopsWithoutCrashing() throws Exception {
        // The process died during a live recording: the stored flag stays set, the service's name of the
        // recording is gone with the process.
        host.app.getSharedPreferences("record_preference", 0).edit().putBoolean("isRecording", true).commit();
        // The service's static rawName is set by reflection, which is why the target is null; an
        // empty name means there is no recording to save.
        java.lang.reflect.Field rawName = BSN_Service.class.getDeclaredField("rawName");
        rawName.setAccessible(true);
        rawName.set(null, "");
        // The system restarts the sticky service with no intent, and later stops it.
        ServiceController<BSN_Service> service = Robolectric.buildService(BSN_Service.class).create();
        // A null intent is what a restarted sticky service gets; the test passes only if the start
        // and destroy calls throw nothing and no record row is saved.
        service.get().onStartCommand(null, 0, 1);
        service.destroy();
        assertEquals(0, db.recordDao().getAll().size());
    }

    @Test
    public void trackerRefusesStartOnLowBattery() {
        RecordActivity record = openRecordScreen();
        // A drained battery before the start press makes the tracker refuse: the low power alarm
        // shows, no file is written and the button keeps its start label.
        VertexTracker.inRange().drainBattery(80);
        press(record, 1000);
        assertTrue(shows(R.string.alarm_vert_low_power_desc));
        assertEquals(0, rawFiles().length);
        assertEquals(host.app.getString(R.string.record_btn_start), ((TextView) record.findViewById(R.id.btn_record)).getText().toString());
    }

    @Test
    public void lowPowerDuringLiveRecordingSavesWhatWasRecorded() {
        RecordActivity record = openRecordScreen();
        press(record, 1000);
        // Draining while recording stops it: within 1000 ms the row for what was recorded is saved
        // and the alarm shows.
        VertexTracker.inRange().drainBattery(80);
        host.run(1000);
        assertEquals(1, db.recordDao().getAll().size());
        assertTrue(shows(R.string.alarm_vert_low_power_desc));
    }
}
