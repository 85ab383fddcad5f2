/*
 * Drives the import from a user's profile. setUp logs in, adds one local user, starts the app and
 * opens that user's profile from the users tab; pick writes a tab-separated file to external
 * storage and chooses it in the file list. The tests then press import in the import dialog and
 * follow the record into the profile list and the report. Fragments are found by tag on main, so
 * main is read again after a rotation.
 */
package com.britetra.vertex;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Utility.CustomMapFragment;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.standin.StandInServer;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Importing a text record from the storage through a user's profile (issue 12): StorageChooser, import_df, the
 * profile's record list and the report.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {
    /**
     * The column line the importer checks. It must stay exactly as it is, spelling included,
     * because a different header is refused; it is also the first line of the shared file.
     */
    private static final String HEADER = "time(ms)\tAccX\tAccY\tAccZ\tGyrX\tGyrY\tGyrZ\tMagX\tMagy\tMagZ\tAltitude\tLatitude\tLongtitude\tMSL Altitude\tHR";
    private AppHost host;
    private StandInServer server;
    private AppDatabase db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServerLoggedIn();
        db = AppDatabase.getInstance(host.app);
        userEntity user = new userEntity();
        // The record queries below use user id 1, which this user is expected to get in the fresh
        // database.
        user.newUser(0, 0, "Sam", "Ray", 315532800000L, 70, 180, "", null);
        db.userDao().addUser(user);

        host.start().run(2000);
        main = host.top();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_user);
        host.run(300);
        RecyclerView users = find("userList").getView().findViewById(R.id.list);
        // Clicking the user's row opens the profile fragment that pick and the tests search.
        users.getChildAt(0).performClick();
        host.run(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void importedTextFileIsListedInTheProfileAndItsReportShowsAndSharesItsData() throws Exception {
        StringBuilder rows = new StringBuilder(HEADER);
        // The GNSS columns (altitude, latitude, longitude) hold zeros: no fix. The first two rows, from
        // before the receiver started, leave them empty; the report skips those rows.
        for (int i = 0; i < 22; i++)
            rows.append("\n").append(i * 20).append("\t0.1\t0.2\t9.8\t1\t2\t3\t30\t-5\t40\t").append(i < 2 ? "\t\t\t" : "0\t0\t0\t").append("1210\t").append(80 + i);
        pick(write("walk.txt", rows.toString()));

        RecyclerView importRows = ((DialogFragment) find("import_dialogFragment")).getView().findViewById(R.id.list);
        assertEquals(1, importRows.getAdapter().getItemCount());
        importRows.getChildAt(0).findViewById(R.id.btn_import).performClick();
        // The import writes on another thread, so the test waits on the database rather than on a
        // fixed time.
        host.runUntil(() -> !db.recordDao().getAllRecordsByUserid(1).isEmpty());
        List<recordEntity> records = db.recordDao().getAllRecordsByUserid(1);
        assertEquals(1, records.size());
        assertEquals("Imported successfully", ShadowToast.getTextOfLatestToast());

        host.run(300);
        RecyclerView profileRecords = find("profile").getView().findViewById(R.id.list);
        assertEquals(1, profileRecords.getAdapter().getItemCount());
        profileRecords.getChildAt(0).performClick();
        host.run(500);
        View report = find("report_fragment").getView();
        LineChart acc = report.findViewById(R.id.chart_acc);
        // The report renders on its own thread, then reveals the charts step by step.
        host.runUntil(() -> acc.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, acc.getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.chart_hr).getVisibility());
        // 9.8 is the AccZ column, the largest accelerometer value in every row.
        assertEquals(9.8f, acc.getData().getYMax(), 0.01f);
        // With no fix in any row, the map frame stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.frame_map).getVisibility());

        report.findViewById(R.id.btn_more).performClick();
        host.run(300);
        ((DialogFragment) find("report_dialogFragment")).getView().findViewById(R.id.btn_share).performClick();
        host.runUntil(() -> !host.outside.isEmpty());
        // The app sent a chooser; its EXTRA_INTENT is the send intent whose stream is the shared
        // file.
        Intent send = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // Left open, as in ReportJobsTest: closing the provider's descriptor needs java.io opened to Robolectric.
        BufferedReader in = new BufferedReader(new InputStreamReader(host.app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))));
        assertEquals(HEADER, in.readLine());
        // All 22 rows follow the header, so the rows without a fix are shared even though the
        // report skips them.
        assertEquals(22, in.lines().count());
    }

    @Test
    public void importedTextFileOfAWearerStandingStillShowsTheMapWithoutATrack() throws Exception {
        StringBuilder rows = new StringBuilder(HEADER);
        // Every row has the same fix, so the route keeps no point.
        for (int i = 0; i < 20; i++)
            rows.append("\n").append(i * 20).append("\t0.1\t0.2\t9.8\t1\t2\t3\t30\t-5\t40\t1200\t35.7\t51.4\t1210\t").append(80 + i);
        pick(write("stand.txt", rows.toString()));
        ((RecyclerView) ((DialogFragment) find("import_dialogFragment")).getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btn_import).performClick();
        host.runUntil(() -> !db.recordDao().getAllRecordsByUserid(1).isEmpty());
        host.run(300);
        ((RecyclerView) find("profile").getView().findViewById(R.id.list)).getChildAt(0).performClick();
        host.run(500);
        Fragment report = find("report_fragment");
        host.runUntil(() -> report.getView().findViewById(R.id.chart_acc).getVisibility() == View.VISIBLE);
        // Extra time for the map frame to be revealed after the charts.
        host.run(2000);
        assertEquals(View.VISIBLE, report.getView().findViewById(R.id.frame_map).getVisibility());
        // No bounds are fitted to a route of no point (the map SDK throws; the stand-in would turn to the pole):
        // the camera stays on the map's start view.
        LatLng[] camera = new LatLng[1];
        ((CustomMapFragment) report.getChildFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(map -> camera[0] = map.getCameraPosition().target);
        host.run(100);
        // The camera target must still be the map's start view.
        assertEquals(37.2929, camera[0].getLatitude(), 0.0001);
    }

    @Test
    public void fileWithAWrongHeaderIsRefused() throws Exception {
        // The header check runs when the file is picked: a toast names the file, and the import
        // list stays empty.
        pick(write("notes.txt", "time\tx\ty\n0\t1\t2"));

        assertEquals("Invalid file -> notes.txt", ShadowToast.getTextOfLatestToast());
        RecyclerView importRows = ((DialogFragment) find("import_dialogFragment")).getView().findViewById(R.id.list);
        assertEquals(0, importRows.getAdapter().getItemCount());
    }

    @Test
    public void fileGoneBeforeItsImportAddsNoRecordAndStaysListed() throws Exception {
        pick(write("walk.txt", HEADER + "\n0\t0.1\t0.2\t9.8\t1\t2\t3\t30\t-5\t40\t0\t0\t0\t1210\t80"));
        // The file is deleted after it is listed but before its import runs.
        new File(Environment.getExternalStorageDirectory(), "walk.txt").delete();

        RecyclerView importRows = ((DialogFragment) find("import_dialogFragment")).getView().findViewById(R.id.list);
        importRows.getChildAt(0).findViewById(R.id.btn_import).performClick();
        host.runUntil(() -> "Import failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db.recordDao().getAllRecordsByUserid(1).isEmpty());
        // After a failed import the row stays in the list.
        assertEquals(1, importRows.getAdapter().getItemCount());
    }

    @Test
    public void turningTheDeviceWhileTheImportDialogIsShownClosesIt() throws Exception {
        pick(write("walk.txt", HEADER + "\n0\t0.1\t0.2\t9.8\t1\t2\t3\t30\t-5\t40\t0\t0\t0\t1210\t80"));

        // Rotation re-creates MainActivity, so main must be read again or find would search the
        // old fragment manager.
        host.rotate();
        main = host.top();
        assertNull(find("import_dialogFragment"));
        // screen lists every dialog still showing, so the import dialog must not be among them.
        assertFalse(host.screen().contains("-- dialog --"));
    }

    private Fragment find(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Writes to the external storage root that the chooser lists, and returns the bare name to
     * match against its items.
     */
    private static String write(String name, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return name;
    }

    /** Profile menu "import", then the file picked in the chooser's list. */
    private void pick(String name) {
        // The profile's action button opens the menu dialog, whose import button opens the file
        // chooser.
        find("profile").getView().findViewById(R.id.btn_action).performClick();
        host.run(300);
        ((DialogFragment) find("profileUser_dialogFragment")).getDialog().findViewById(R.id.btn_import).performClick();
        host.run(300);
        // The chooser's list is the first child of the dialog's custom frame.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        int position = -1;
        // Items are matched by equals against the bare file name; the last match wins, and
        // position stays -1 when there is none.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(name)) position = i;
        list.performItemClick(null, position, position);
        host.run(300);
    }
}
