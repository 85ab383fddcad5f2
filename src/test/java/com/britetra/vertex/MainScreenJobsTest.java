/*
 * Drives MainActivity through Robolectric after a start that is already logged in. Each test
 * builds an AppHost with a logged-in StandInServer, starts the app and then checks the screen, the
 * Room database and the intents the app sends out. start() must run before anything reads main.
 * The tab() and openPreferences() helpers act on the UI and then advance the host's clock, so that
 * posted work and fragment transactions finish before the assertions run. setUp and tearDown pair
 * up, so every activity is finished and the server is stopped between tests.
 */
package com.britetra.vertex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Fragment.browser_fragment;
import com.britetra.vertex.Fragment.dashboard_fragment;
import com.britetra.vertex.Fragment.reports_list_fragment;
import com.britetra.vertex.Fragment.user_list_fragment;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.standin.StandInServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen jobs of a logged-in start: tabs and double back, dashboard, app preferences and the
 * documentation tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Owns the application, the clock the tests advance and the started activities; its outside
     * list is read as the intents the app sent to other apps.
     */
    private AppHost host;
    private StandInServer server;
    private AppDatabase db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServerLoggedIn();
        // Taken from AppDatabase.getInstance on the host's application, the same call the app
        // makes, so rows written here are the ones the dashboard and preferences dialog read.
        db = AppDatabase.getInstance(host.app);
    }

    @After
    public void tearDown() {
        // Activities are finished first and the server is stopped after, so no screen is left
        // running against a stopped server.
        host.finishAll();
        server.stop();
    }

    private void start() {
        // 1000 ms of host time lets the start reach MainActivity; top() is the front activity once
        // that time has run.
        host.start().run(1000);
        main = host.top();
    }

    /**
     * Selects a bottom navigation item and waits 100 ms so the body's fragment transaction
     * commits, then returns whatever fragment now fills fm_body so the caller can check its type.
     */
    private Fragment tab(int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        host.run(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.fm_body);
    }

    @Test
    public void tabsReplaceTheBodyAndBackExitsOnlyOnASecondPressWithinTwoSeconds() {
        start();
        assertTrue(tab(R.id.nav_user) instanceof user_list_fragment);
        assertTrue(tab(R.id.nav_report) instanceof reports_list_fragment);
        assertTrue(tab(R.id.nav_device) instanceof browser_fragment);
        assertTrue(tab(R.id.nav_home) instanceof dashboard_fragment);

        // The first press only warns with a toast and does not finish.
        main.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two second window, so the next press counts as a first press again
        // and must not finish the activity.
        host.run(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Only this press, right after the previous one, finishes the activity; host.run(0) then
        // lets the finish complete so no activity is left on top.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        host.run(0);
        assertNull(host.top());
    }

    @Test
    public void dashboardShowsCountsAndVersionAndSendsTheWebsiteAndMailIntents() throws Exception {
        // Rows and the file are written before start(), because the dashboard reads its counts
        // when it first loads.
        db.userDao().addUser(new userEntity(), new userEntity());
        db.recordDao().add(new recordEntity(), new recordEntity(), new recordEntity());
        // 3 * 1024 = 3072 zero bytes in RAW is the only stored data, so the storage count reads "3
        // KB"; the size is shown in units of 1024 bytes.
        try (FileOutputStream out = new FileOutputStream(new File(host.app.getExternalFilesDir("RAW"), "1.bin"))) {
            out.write(new byte[3 * 1024]);
        }
        start();
        assertEquals("2", ((TextView) main.findViewById(R.id.count_users)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.count_records)).getText().toString());
        assertEquals("3 KB", ((TextView) main.findViewById(R.id.count_storage)).getText().toString());
        assertEquals("Version 1.1", ((TextView) main.findViewById(R.id.app_version)).getText().toString());

        main.findViewById(R.id.btn_website).performClick();
        host.run(0);
        assertEquals(Uri.parse("https://acmedevices.example/"), host.outside.get(0).getData());
        main.findViewById(R.id.btn_mail).performClick();
        host.run(0);
        // The mail button's intent reaches outside wrapped, with the SENDTO intent in its
        // EXTRA_INTENT extra, so the action, address and subject are read from that inner intent.
        Intent mail = host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@acmedevices.example", mail.getDataString());
        assertEquals("From Vertex App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Each call looks the dialog up again by its tag and returns its current view, so a second
     * call reads a dialog built afresh from the saved preference row.
     */
    private View openPreferences() {
        main.findViewById(R.id.btn_config).performClick();
        host.run(100);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("preference_dialogFragment")).getView();
    }

    @Test
    public void preferencesAreSavedAndShownAgainOnReopening() {
        start();
        View form = openPreferences();
        ((CompoundButton) form.findViewById(R.id.switch_light)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.show_gps)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.check_imu)).setChecked(false);
        ((SeekBar) form.findViewById(R.id.seekBar_calibration_nodes)).setProgress(5);
        ((SeekBar) form.findViewById(R.id.seekBar_sample_rate)).setProgress(2);
        ((SeekBar) form.findViewById(R.id.seekBar_acc)).setProgress(3);
        form.findViewById(R.id.btn_save).performClick();
        host.run(100);

        // The values are read back from sysDao rather than from the form, which shows that the
        // save button wrote them.
        sysEntity saved = db.sysDao().getPreference();
        assertTrue(saved.isDisplay_alwaysOn());
        assertTrue(saved.isShow_gps());
        assertFalse(saved.isSensor_imu());
        assertEquals(5, saved.getCalibration_nodes());
        assertEquals(2, saved.getTracker_sample_rate());
        // The acceleration bar stores an index: progress 3 is saved as a range of 16, and
        // RecordingJobsTest's progress 1 is saved as 4.
        assertEquals(16, saved.getAcc_range());

        // Reopening converts the saved values back into control states; the acceleration bar shows
        // progress 3 again, not 16.
        form = openPreferences();
        assertTrue(((CompoundButton) form.findViewById(R.id.switch_light)).isChecked());
        assertFalse(((CompoundButton) form.findViewById(R.id.check_imu)).isChecked());
        assertEquals(5, ((SeekBar) form.findViewById(R.id.seekBar_calibration_nodes)).getProgress());
        assertEquals(2, ((SeekBar) form.findViewById(R.id.seekBar_sample_rate)).getProgress());
        assertEquals(3, ((SeekBar) form.findViewById(R.id.seekBar_acc)).getProgress());
    }

    @Test
    public void documentationTabLoadsItsPageAndTogglesFullScreenVideo() {
        start();
        // The web view belongs to browser_fragment, which the device tab puts in the body; its
        // first load is the documentation page.
        WebView web = tab(R.id.nav_device).getView().findViewById(R.id.web_view);
        assertEquals("https://docs.example/vertexdocuments", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array, so the lambda, which can only capture effectively final locals, can
        // record that the callback ran.
        boolean[] hidden = {false};
        // Showing a custom view, as a web page's full-screen video does, sets FLAG_FULLSCREEN on
        // the activity's window.
        chrome.onShowCustomView(new View(main), () -> hidden[0] = true);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Hiding must call the callback passed to onShowCustomView, so the client keeps that
        // callback between the two calls; it also clears the full-screen flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
