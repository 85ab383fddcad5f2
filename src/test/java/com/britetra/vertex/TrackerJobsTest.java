/*
 * Robolectric tests that start the whole app with a logged-in StandInServer and the VertexTracker
 * in range, then drive the dashboard, the device screen and BSN_Service as a user would. setUp
 * turns the phone's Bluetooth on before the app starts, so every test begins on a MainActivity
 * dashboard with Bluetooth enabled. The helpers look views up again on every call, because rows,
 * fragments and activities can be replaced between steps. Work reaches the service in two ways:
 * through intents (toService), or by writing the tracker's command bytes with
 * BSN_Service.bleWrite_CMD2. Each test then checks the resulting notification layout,
 * connected-device list, Room records, preferences and dialog texts.
 */
package com.britetra.vertex;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.Device.calibration_fragment;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.standin.StandInServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import standin.VertexTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracker jobs of the dashboard and the device screen, from the app's start with the tracker stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {
    /**
     * Created anew for each test in setUp; every helper reaches the running app through it.
     */
    private AppHost host;
    /**
     * Started logged in before the app, and stopped in tearDown so the next test's setUp can start
     * a fresh one.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The phone's Bluetooth is on.
        BSN_Application.getBLE().enableBluetooth();
        // The server must be running before host.start(), and the 2000 ms run lets the app settle
        // on the MainActivity that dashboard() expects.
        server = host.startServerLoggedIn();
        host.start().run(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * host.top() is assigned to MainActivity here, so calling this while DeviceActivity is on top
     * fails with a ClassCastException; tests go back to the dashboard first.
     */
    private View dashboard() {
        MainActivity main = host.top();
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_body).getView();
    }

    private RecyclerView list() {
        return dashboard().findViewById(R.id.list_device);
    }

    /**
     * Tests only ever expect the one tracker, so child 0 is its row; RecyclerView children are the
     * rows laid out now, not all adapter items.
     */
    private View row() {
        return list().getChildAt(0);
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothSwitchTurnsBluetoothOffAndOnAndTheScanListsTheTracker() {
        SwitchCompat bt = dashboard().findViewById(R.id.btn_switch);
        TextView scan = dashboard().findViewById(R.id.scanBtn);
        assertTrue(bt.isChecked());
        bt.performClick();
        host.run(300);
        assertFalse(BSN_Application.getBLE().isBlueEnable());
        assertEquals(0, list().getChildCount());

        bt.performClick();
        host.run(300);
        assertTrue(BSN_Application.getBLE().isBlueEnable());
        assertEquals("Stop", scan.getText().toString());
        host.runUntil(() -> list().getChildCount() == 1);
        assertEquals("Vertex", text(row(), R.id.device_name));
        assertEquals(VertexTracker.MAC, text(row(), R.id.device_mac));
        assertFalse(PreferenceTools.validation("Vertex 2", 5));
        host.run(5000);
        assertEquals("Scan", scan.getText().toString());
    }

    /** Scans from the dashboard and taps the tracker's Connect until the row shows it connected. */
    private View connect() {
        // Guarded so the helper also works where the switch is already on; a second click would
        // turn Bluetooth off.
        SwitchCompat bt = dashboard().findViewById(R.id.btn_switch);
        if (!bt.isChecked()) bt.performClick();
        host.runUntil(() -> list().getChildCount() == 1);
        row().findViewById(R.id.btn_connect).performClick();
        host.run(500);
        // Checked after 500 ms, before the button text changes, to prove the row shows its loader
        // while the connection is in progress.
        assertTrue(row().findViewById(R.id.device_loader).isShown());
        // The button reads "Disconnect" only once the row shows the tracker as connected, so this
        // is the helper's success condition.
        host.runUntil(() -> "Disconnect".equals(text(row(), R.id.btn_connect)));
        // Looked up again rather than kept from the click, because the list may have rebound the
        // row while connecting.
        return row();
    }

    /** The visible texts of the dialogs shown now. */
    private String dialogs() {
        // host.screen() lists dialog texts after a "-- dialog --" marker, so everything from the
        // first marker on is the dialog part; with no dialog the result is "", which the last
        // assertion of bluetoothOffOnTheDeviceScreenEmptiesTheDashboardAndAlarmsOnce compares
        // against.
        String all = host.screen();
        return all.contains("-- dialog --") ? all.substring(all.indexOf("-- dialog --")) : "";
    }

    private Notification notification() {
        // Robolectric's shadow of the running BSN_Service keeps the last notification passed to
        // startForeground, so this reflects the latest state change.
        return shadowOf(host.service(BSN_Service.class)).getLastForegroundNotification();
    }

    /** Taps the stop button of the service's notification. */
    private void tapStop() {
        // The notification's RemoteViews are inflated into a real view tree so its stop button can
        // be clicked; the 1000 ms run gives the service time to finish the capture.
        notification().contentView.apply(host.app, null).findViewById(R.id.btn_stop).performClick();
        host.run(1000);
    }

    private void toService(String action, String rawName) {
        // The service reads the capture name from "rawName" and its start time from "rawTime",
        // taken from elapsedRealtime when the intent is sent.
        host.app.startService(new Intent(host.app, BSN_Service.class).setAction(action)
                .putExtra("rawName", rawName).putExtra("rawTime", SystemClock.elapsedRealtime()));
        host.run(300);
    }

    private DeviceActivity openDevice() {
        row().performClick();
        // The "%" of the battery reading is the sign that DeviceActivity has received data from
        // the tracker, not just opened.
        host.runUntil(() -> host.top() instanceof DeviceActivity && host.screen().contains("%"));
        return host.top();
    }

    @Test
    public void rowConnectsThroughTheServiceShowsTheBatteryAndDisconnects() {
        View row = connect();
        assertTrue(host.service(BSN_Service.class) != null);
        // Connecting through the row must leave the service in record type 5.
        assertEquals(5, BSN_Service.getRecordType());
        host.runUntil(() -> text(row(), R.id.battery_percent).matches("[0-9]+%"));
        // The battery frame is checked on the kept view, which also shows that the connected row
        // was not replaced.
        assertTrue(row.findViewById(R.id.frame_battery).isShown());

        row.findViewById(R.id.btn_connect).performClick();
        host.run(1000);
        // Disconnecting from the same button must empty the connected list and turn the label back
        // to "Connect".
        assertTrue(BSN_Application.getBLE().getAllConnectedDevice().isEmpty());
        assertEquals("Connect", text(row(), R.id.btn_connect));
    }

    @Test
    public void connectionFailsWhileAnotherPhoneHoldsTheTracker() {
        SwitchCompat bt = dashboard().findViewById(R.id.btn_switch);
        if (!bt.isChecked()) bt.performClick();
        host.runUntil(() -> list().getChildCount() == 1);
        // A second link connects to the tracker first; its callbacks are empty because the test
        // only needs the tracker held.
        VertexTracker.inRange().connect(new VertexTracker.Link() {
            public void onNotify(byte[] value) {
            }

            public void onLinkLost() {
            }
        });
        row().findViewById(R.id.btn_connect).performClick();
        host.run(1500);
        // The other link is released only after the app's attempt has had 1500 ms; the assertions
        // then prove the app gave up and still offers Connect.
        VertexTracker.inRange().disconnect();
        assertTrue(BSN_Application.getBLE().getAllConnectedDevice().isEmpty());
        assertEquals("Connect", text(row(), R.id.btn_connect));
        assertTrue(row().findViewById(R.id.btn_connect).isShown());
    }

    @Test
    public void powerButtonShutsTheTrackerDownUnlessACaptureRuns() {
        connect();
        // commit() writes the flag synchronously, so the power button's handler already sees the
        // capture as running.
        host.app.getSharedPreferences("record_preference", 0).edit().putBoolean("isRecording", true).commit();
        row().findViewById(R.id.btn_power).performClick();
        host.run(500);
        assertTrue(dialogs().contains(host.app.getString(R.string.alarm_offline_recording_title)));
        // With a capture running, the alarm is shown and the tracker stays connected.
        assertEquals(1, BSN_Application.getBLE().getAllConnectedDevice().size());
        ShadowDialog.getLatestDialog().dismiss();

        host.app.getSharedPreferences("record_preference", 0).edit().putBoolean("isRecording", false).commit();
        row().findViewById(R.id.btn_power).performClick();
        host.run(1000);
        assertTrue(BSN_Application.getBLE().getAllConnectedDevice().isEmpty());
        // 5000 ms lets the scan finish, proving the tracker left the list and stopped advertising
        // rather than only disconnecting.
        host.run(5000);
        assertEquals(0, list().getChildCount());
        assertFalse(VertexTracker.inRange().isAdvertising());
    }

    @Test
    public void notificationShowsEachCaptureAndItsStopButtonStopsIt() {
        connect();
        // With no capture running, the connected notification is the base layout that each stop
        // must restore.
        assertEquals(R.layout.statusbar_connected, notification().contentView.getLayoutId());
        AppDatabase db = AppDatabase.getInstance(host.app);

        toService("LIVE_START", "1-" + System.currentTimeMillis() + "-2-3");
        assertEquals(R.layout.statusbar_live, notification().contentView.getLayoutId());
        tapStop();
        assertEquals(R.layout.statusbar_connected, notification().contentView.getLayoutId());
        // Stopping a live capture must store exactly one record in the database.
        assertEquals(1, db.recordDao().getCount());

        toService("Goniometer_Start", "1-" + System.currentTimeMillis() + "-2-3");
        assertEquals(R.layout.statusbar_goniometer, notification().contentView.getLayoutId());
        tapStop();
        assertEquals(R.layout.statusbar_connected, notification().contentView.getLayoutId());

        String name = "1&" + System.currentTimeMillis() + "&2";
        toService("OFFLINE_START", name);
        // For an offline capture the intent alone does not change the notification here; the SD
        // start command with the same name must also be written to the tracker, as offlineCapture
        // does.
        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Start_SD_cmd(name));
        host.run(500);
        assertEquals(R.layout.statusbar_offline, notification().contentView.getLayoutId());
        tapStop();
        assertEquals(R.layout.statusbar_connected, notification().contentView.getLayoutId());
        // Stopping from the notification must also clear the tracker's offline capture status, not
        // just the layout.
        assertFalse(BSN_Service.getHW_interface().get_Offline_Capture_Status());
    }

    @Test
    public void linkLossOnTheDeviceScreenSavesTheOpenRecordingAndShowsTheAlarm() {
        connect();
        openDevice();
        // A live capture is open when the link drops, so the service has a recording to save.
        toService("LIVE_START", "1-" + System.currentTimeMillis() + "-2-3");
        // The wearer switches the tracker off.
        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Shutdown_cmd());
        host.run(1000);
        assertTrue(dialogs().contains(host.app.getString(R.string.alarm_disconnect_desc)));
        assertEquals(1, AppDatabase.getInstance(host.app).recordDao().getCount());
        // The default is true, so this passes only if the key is present and set to false.
        assertFalse(host.app.getSharedPreferences("record_preference", 0).getBoolean("isRecording", true));
        assertTrue(shadowOf(host.service(BSN_Service.class)).isForegroundStopped());
        // The alarm's button leads back to the dashboard, whose row offers to connect again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Connect", text(row(), R.id.btn_connect));
    }

    @Test
    public void bluetoothOffDuringAConnectionShowsTheAlarm() {
        // Turning Bluetooth off from the dashboard switch while connected must end the connection
        // and show the turn-off alarm.
        connect();
        ((SwitchCompat) dashboard().findViewById(R.id.btn_switch)).performClick();
        host.run(1000);
        assertTrue(BSN_Application.getBLE().getAllConnectedDevice().isEmpty());
        assertTrue(dialogs().contains(host.app.getString(R.string.alarm_disconnect_desc_turnoff)));
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void bluetoothOffOnTheDeviceScreenEmptiesTheDashboardAndAlarmsOnce() {
        connect();
        openDevice();
        // The user turns Bluetooth off from the system.
        BSN_Application.getBLE().disableBluetooth();
        host.run(1000);
        // The device screen's alarms are dismissed so the later dialog check sees only what the
        // dashboard shows.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        host.top().onBackPressed();
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(0, list().getChildCount());
        // Back on the dashboard, the turn-off alarm is shown again and the list is empty.
        assertTrue(dialogs().contains(host.app.getString(R.string.alarm_disconnect_desc_turnoff)));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // After leaving and returning, no dialog may appear, so the alarm is not raised a third
        // time.
        host.leaveAndReturn().run(500);
        assertEquals("", dialogs());
    }

    @Test
    public void deviceScreenShowsTheTrackerItsBatteryAndItsInfo() {
        connect();
        DeviceActivity device = openDevice();
        assertEquals("Vertex", text(device.getWindow().getDecorView(), R.id.vertex_name));
        assertEquals(VertexTracker.MAC, text(device.getWindow().getDecorView(), R.id.tracker_mac));
        assertTrue(text(device.getWindow().getDecorView(), R.id.battery_tv).matches("[0-9]+%"));
        TabLayout tabs = device.findViewById(R.id.tab_layout);
        assertEquals("Data", tabs.getTabAt(0).getText().toString());
        assertEquals("Calibration", tabs.getTabAt(1).getText().toString());

        device.findViewById(R.id.btn_device_info).performClick();
        host.run(1000);
        // The info dialog is found by its tag "bodyLocation_dialogFragment" as it stands.
        View info = ((DialogFragment) device.getSupportFragmentManager().findFragmentByTag("bodyLocation_dialogFragment")).getView();
        assertEquals("VX-IMU9", text(info, R.id.imu_model));
        assertEquals("1.0.3", text(info, R.id.imu_firmware));
        assertEquals("2023-11-02", text(info, R.id.imu_date));
        assertEquals("VX0000A01", text(info, R.id.imu_serial));
        // The acceleration range is checked against the acc_range resource array, not a fixed
        // string.
        assertTrue(Arrays.asList(host.app.getResources().getStringArray(R.array.acc_range)).contains(text(info, R.id.imu_acc_range)));
        // The hidden loading bar shows the info request has completed.
        assertFalse(info.findViewById(R.id.ll_loading).isShown());
    }

    @Test
    public void turningTheDeviceWhileTheFormatSheetIsShownClosesIt() {
        connect();
        DeviceActivity device = openDevice();
        // Fragment 0 is taken to be the Data page, which holds the format button.
        device.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_format).performClick();
        host.run(500);

        host.rotate();
        // Rotation recreates the activity, so the new instance is fetched; the old one no longer
        // holds the fragments.
        device = host.top();
        assertNull(device.getSupportFragmentManager().findFragmentByTag("remove_dialogFragment"));
        assertFalse(host.screen().contains("-- dialog --"));
    }

    /**
     * Selects the Calibration page, then finds its fragment among the activity's fragments;
     * returns null if it was not created.
     */
    private View calibrationPage(DeviceActivity device) {
        ((ViewPager) device.findViewById(R.id.view_pager)).setCurrentItem(1);
        host.run(300);
        for (Fragment f : device.getSupportFragmentManager().getFragments())
            if (f instanceof calibration_fragment) return f.getView();
        return null;
    }

    @Test
    public void magnetometerCalibrationSamplesSendsTheResultAndDisconnects() {
        // Settings: the fewest calibration nodes (500).
        AppDatabase.getInstance(host.app).getOpenHelper().getWritableDatabase().execSQL("UPDATE system SET calibration_nodes = 0");
        connect();
        View page = calibrationPage(openDevice());
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(500);
        // The first tap moves from the start screen to step 2, which prepares sampling.
        assertEquals(host.app.getString(R.string.vertex_calibration_title_step2), text(page, R.id.calibration_title));

        page.findViewById(R.id.btn_calibration).performClick();
        host.runUntil(() -> text(page, R.id.calibration_title).equals(host.app.getString(R.string.vertex_calibration_title_step3)));
        // Sampling stops at step 3; the nodes label starts with the configured node count, and the
        // magnetometer list holds more samples than that count.
        int nodes = BSN_Service.getHW_interface().getCalibration_nodes();
        assertTrue(text(page, R.id.nodes).startsWith(nodes + "/"));
        assertTrue(BSN_Service.getHW_interface().get_MagList_size() > nodes);
        assertEquals("Send", text(page, R.id.btn_calibration_tv));

        // The third tap sends the result; the tracker then disconnects and the page shows the done
        // title.
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(1000);
        assertEquals(host.app.getString(R.string.vertex_calibration_title_done), text(page, R.id.calibration_title));
        assertTrue(BSN_Application.getBLE().getAllConnectedDevice().isEmpty());
    }

    @Test
    public void calibrationSamplingRefusedOnALowBatteryShowsTheAlarm() {
        connect();
        View page = calibrationPage(openDevice());
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(500);
        // The battery is drained only after step 2, so it is the sampling tap that must be refused
        // with the low-power alarm.
        VertexTracker.inRange().drainBattery(90);
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(500);
        assertTrue(dialogs().contains(host.app.getString(R.string.alarm_vert_low_power)));
    }

    @Test
    public void calibrationCommandThatFailsToSendCanBeSentAgain() {
        connect();
        View page = calibrationPage(openDevice());
        // The tracker is switched off, so the next command can't be written.
        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Shutdown_cmd());
        host.run(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(500);
        // After the write fails, the loader is hidden and the button shown again, so the user can
        // retry.
        assertFalse(page.findViewById(R.id.loading).isShown());
        assertTrue(page.findViewById(R.id.btn_calibration_tv).isShown());

        // The wearer switches it on again and the phone connects to it.
        VertexTracker.inRange().pressButton();
        BSN_Application.getBLE().cancelScan();
        // The tracker advertises again after its button is pressed, and host.connectTracker()
        // makes the phone connect to it.
        host.run(0).connectTracker();
        page.findViewById(R.id.btn_calibration).performClick();
        host.run(500);
        // The same tap now succeeds and reaches step 2, proving the failed attempt left no stuck
        // state.
        assertEquals(host.app.getString(R.string.vertex_calibration_title_step2), text(page, R.id.calibration_title));
    }

    /** An offline capture of a few seconds onto the tracker's SD card, as the record screen starts it. */
    private void offlineCapture(String user) {
        // The user id leads the "&"-separated name, e.g. "1&<millis>&2"; the SD manager later
        // lists it as a file named like "1-<millis>-2.dat".
        String name = user + "&" + System.currentTimeMillis() + "&2";
        toService("OFFLINE_START", name);
        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Start_SD_cmd(name));
        host.run(2000);
        tapStop();
    }

    private void swipe(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at the left padding, moves to the middle, then to the full width twice,
        // and lifts there, dragging the thumb to the end.
        int[] xs = {bar.getPaddingLeft(), bar.getWidth() / 2, bar.getWidth(), bar.getWidth()};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Event times are t, t+10, t+20 and t+30 ms, one step per event, at the bar's vertical
        // centre.
        for (int i = 0; i < 4; i++) bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], bar.getHeight() / 2f, 0));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void sdCardManagerFormatsListsImportsAndRemoves() {
        AppDatabase db = AppDatabase.getInstance(host.app);
        // Set to 0 so dates use the Gregorian calendar, which the date pattern below requires.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE system SET jalali_calendar = 0");
        userEntity ann = new userEntity();
        ann.newUser(0, 0, "Ann", "Lee", 0, 60, 170, "", "");
        // Ann is added so that one capture's folder can show a known user's full name.
        db.userDao().addUser(ann);
        connect();
        // This capture is made before the format, so formatting must remove it and it must not
        // show up in the folders below.
        offlineCapture("9");
        DeviceActivity device = openDevice();
        View page = device.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(text(page, R.id.sd_free).matches("[0-9.]+ MB"));
        assertTrue(text(page, R.id.sd_total).matches("[0-9.]+ MB"));
        page.findViewById(R.id.btn_format).performClick();
        host.run(500);
        // The format confirms only by swiping the sheet's seek bar to its end.
        swipe(((DialogFragment) device.getSupportFragmentManager().findFragmentByTag("remove_dialogFragment")).getView().findViewById(R.id.seekBar));
        host.run(1000);
        offlineCapture("1");
        offlineCapture("7");

        page.findViewById(R.id.btn_data).performClick();
        host.run(1000);
        RecyclerView folders = page.findViewById(R.id.rv_import);
        // Only the captures of users "1" and "7", made after the format, remain, giving two
        // folders.
        assertEquals(2, folders.getChildCount());
        assertEquals("Ann Lee", text(folders.getChildAt(0), R.id.user_fullname));
        // A folder with no matching user shows "Unknown" and offers to create the user.
        assertEquals("Unknown", text(folders.getChildAt(1), R.id.user_fullname));
        assertEquals("Create user", text(folders.getChildAt(1), R.id.user_type));

        folders.getChildAt(0).performClick();
        host.run(1000);
        RecyclerView files = folders.getChildAt(0).findViewById(R.id.rv_files);
        assertEquals(1, files.getChildCount());
        String file = text(files.getChildAt(0), R.id.file_name);
        assertTrue(file.matches("1-[0-9]+-2\\.dat"));
        // In the Gregorian calendar the user chose.
        assertTrue(text(files.getChildAt(0), R.id.item_date).matches("20[0-9]{2}/[0-9]{2}/[0-9]{2} - .*"));

        files.getChildAt(0).findViewById(R.id.item_ble).performClick();
        // Importing a file adds one record and copies the file into the "Imported" external
        // folder, where it must exceed 512 bytes.
        host.runUntil(() -> db.recordDao().getCount() == 1);
        assertTrue(new File(host.app.getExternalFilesDir("Imported"), file).length() > 512);

        files.getChildAt(0).findViewById(R.id.item_remove).performClick();
        host.run(1000);
        // Removing its only file removes the folder, leaving the "Unknown" one.
        assertEquals(1, folders.getChildCount());
        assertEquals("Unknown", text(folders.getChildAt(0), R.id.user_fullname));
        // The folder's own remove button deletes the whole folder, leaving the list empty.
        folders.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        host.run(1000);
        assertEquals(0, folders.getChildCount());
    }
}
