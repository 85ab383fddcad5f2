package com.britetra.vertex;

import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.britetra.vertex.Activity.LoginActivity;
import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.SplashScreenActivity;
import com.britetra.vertex.Connection.models.login.LoginModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Fragment.DF_BottomSheet.barcode_df;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.Fragment.register_fragment;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.standin.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the app's start: routing, token refresh, login, registration, profile. Each
 * test begins behind the licence check with its own account on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHost host;
    private StandInServer server;
    private AppDatabase db;

    /**
     * The account must exist before an activity starts, because every flow below may talk to the
     * server. The database comes from the same app object, so the test reads what the activities
     * wrote.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = host.startServer();
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "Lab", "", "09120000000");
        db = AppDatabase.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.finishAll();
        server.stop();
    }

    /**
     * Writes into the top activity's view; the id must be on the current screen, or the cast or
     * the lookup fails.
     */
    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by host.run(0) before the test reads any result.
     */
    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.run(0);
    }

    /**
     * Starts from the splash and runs 1000 before reading the top activity; only tests that are
     * logged out land on the login screen here.
     */
    private LoginActivity toLogin() {
        host.start().run(1000);
        return host.top();
    }

    @Test
    public void recordingFlagWithoutTrackerIsClearedAndMainOpens() throws Exception {
        host.logIn("ann@example.com", "secret1");
        // commit is used rather than apply, so the flag is on disk before the app starts.
        host.app.getSharedPreferences("record_preference", 0).edit().putBoolean("isRecording", true).commit();
        host.start().run(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(host.app.getSharedPreferences("record_preference", 0).getBoolean("isRecording", true));
    }

    @Test
    public void tokenRefreshAtStartStoresTheNewToken() throws Exception {
        String old = host.logIn("ann@example.com", "secret1");
        host.start().run(1000);
        // Waits until the stored token differs from the one the login gave, which shows the
        // start-up refresh replaced it.
        host.runUntil(() -> !old.equals(db.sysDao().getToken()));
        assertTrue(db.sysDao().isLogin());
        assertFalse(db.sysDao().getToken().isEmpty());
    }

    @Test
    public void unreachableServerAtStartKeepsTheTokenAndTheUser() throws Exception {
        String old = host.logIn("ann@example.com", "secret1");
        // Stopping the server before start makes the refresh fail; the test expects the old token
        // and the login to survive.
        server.stop();
        host.start().run(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(old, db.sysDao().getToken());
        assertTrue(db.sysDao().isLogin());
    }

    @Test
    public void unknownTokenAtStartLogsOutToTheLoginScreen() throws Exception {
        host.logIn("ann@example.com", "secret1");
        // A token the server does not know should send the app back to login and clear the login
        // flag.
        db.sysDao().setToken("expired");
        host.start().run(1000);
        host.runUntil(() -> host.top() instanceof LoginActivity);
        assertFalse(db.sysDao().isLogin());
        // Back on the login screen closes the app, so no activity is left on top.
        host.top().onBackPressed();
        host.run(0);
        assertNull(host.top());
    }

    @Test
    public void loginWithAKnownAccountOpensMainAndStoresTheProfile() throws Exception {
        LoginActivity login = toLogin();
        // A fresh install reports 1 from isFirstRun before the first login.
        assertEquals(1, db.sysDao().isFirstRun());
        type(R.id.et_mail, "ann@example.com");
        type(R.id.et_password, "secret1");
        click(R.id.btn_login);
        host.runUntil(() -> host.top() instanceof MainActivity);
        // The login screen finishes itself once main opens, so back does not return to it.
        assertTrue(login.isFinishing());
        sysEntity row = db.sysDao().getPreference();
        assertTrue(row.isLogin());
        assertEquals("Ann", row.getUser_first_name());
        assertEquals("Lab", row.getUser_institute());
        assertEquals("ann@example.com", row.getUser_mail());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        toLogin();
        type(R.id.et_mail, "ann@example.com");
        type(R.id.et_password, "wrong1");
        click(R.id.btn_login);
        host.runUntil(() -> host.screen().contains("E-mail or password is wrong"));
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(db.sysDao().isLogin());
    }

    @Test
    public void invalidLoginFormShowsItsErrorsAndSendsNothing() throws Exception {
        LoginActivity login = toLogin();
        type(R.id.et_mail, "ann@");
        type(R.id.et_password, "abc");
        click(R.id.btn_login);
        assertNotNull(((EditText) login.findViewById(R.id.et_mail)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_password)).getError());
        // No dialog at all appears after the click, which the test takes as no request having been
        // sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginWithAnotherMailClearsTheLocalDataFirst() throws Exception {
        // Leaves bob's mail stored with the login flag cleared, and the RAW file stands in for his
        // local recordings.
        host.logIn("bob@example.com", "x");
        db.sysDao().setLogout();
        File raw = new File(host.app.getExternalFilesDir("RAW"), "1.bin");
        assertTrue(raw.createNewFile());
        toLogin();
        type(R.id.et_mail, "ann@example.com");
        type(R.id.et_password, "secret1");
        click(R.id.btn_login);
        // Logging in with a different mail first shows the remove dialog, found by its tag.
        remove_df remove = (remove_df) ((LoginActivity) host.top()).getSupportFragmentManager().findFragmentByTag("remove_dialogFragment");
        SeekBar swipe = remove.getView().findViewById(R.id.seekBar);
        swipe.setProgress(100);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called through
        // the Robolectric shadow to finish the swipe.
        shadowOf(swipe).getOnSeekBarChangeListener().onStopTrackingTouch(swipe);
        host.run(100);
        assertFalse(raw.exists());
        assertEquals("", db.sysDao().getMail());
        // The first click was taken by the dialog; a second one performs the real login once the
        // local data is gone.
        click(R.id.btn_login);
        host.runUntil(() -> host.top() instanceof MainActivity);
        assertEquals("ann@example.com", db.sysDao().getMail());
    }

    private register_fragment toRegister() {
        LoginActivity login = toLogin();
        click(R.id.btn_register);
        return (register_fragment) login.getSupportFragmentManager().findFragmentById(R.id.fm_body);
    }

    @Test
    public void invalidRegistrationFormShowsItsErrors() throws Exception {
        // The first name, mobile and licence are too short or malformed, while the mail is valid
        // and must show no error.
        toRegister();
        type(R.id.et_firstname, "A");
        type(R.id.et_mobile, "0912");
        type(R.id.et_mail, "bob@example.com");
        type(R.id.et_password, "secret1");
        type(R.id.et_license, "VX-1234");
        click(R.id.btn_register);
        assertNotNull(((EditText) host.top().findViewById(R.id.et_firstname)).getError());
        assertNotNull(((EditText) host.top().findViewById(R.id.et_mobile)).getError());
        assertNotNull(((EditText) host.top().findViewById(R.id.et_license)).getError());
        assertNull(((EditText) host.top().findViewById(R.id.et_mail)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scannedLicenceIsRefusedAndNothingIsStored() throws Exception {
        LoginActivity login = (LoginActivity) toRegister().getActivity();
        type(R.id.et_firstname, "Bob");
        type(R.id.et_lastname, "Ray");
        type(R.id.et_institute, "Clinic");
        type(R.id.et_mobile, "09121234567");
        type(R.id.et_mail, "bob@example.com");
        type(R.id.et_password, "secret1");
        // Registers a camera with Robolectric so the scanner dialog can open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(R.id.et_license);
        barcode_df scanner = (barcode_df) login.getSupportFragmentManager().findFragmentByTag("barcode_dialogFragment");
        BarcodeView camera = ((DecoratedBarcodeView) scanner.getView().findViewById(R.id.camera)).getBarcodeView();
        // The scanner's BarcodeCallback sits in BarcodeView's private callback field; calling it
        // directly delivers a decoded QR result with no camera frame.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result("VX-1234-5678-9012", null, null, BarcodeFormat.QR_CODE), null));
        host.run(100);
        // The scanned text must land in the licence field before registration is sent.
        assertEquals("VX-1234-5678-9012", ((EditText) login.findViewById(R.id.et_license)).getText().toString());
        click(R.id.btn_register);
        // The server refuses the key, so the app must stay on login and store no mail.
        host.runUntil(() -> host.screen().contains("The licence key was not accepted"));
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(db.sysDao().isLogin());
        assertEquals("", db.sysDao().getMail());
    }

    @Test
    public void turningTheDeviceWhileTheScannerIsShownClosesItAndKeepsTheForm() {
        toRegister();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(R.id.et_license);

        // Rotating recreates the activity, so the new top is fetched again instead of reusing the
        // old reference.
        host.rotate();
        LoginActivity login = host.top();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("barcode_dialogFragment"));
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fm_body) instanceof register_fragment);
        click(R.id.et_license);
        // After the rotation the scanner must open again from the kept form.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("barcode_dialogFragment"));
    }

    private DialogFragment openProfile() throws Exception {
        host.logIn("ann@example.com", "secret1");
        host.start().run(1000);
        MainActivity main = host.top();
        click(R.id.frame_profile);
        // Logs in, opens main, then returns the profile dialog found by its tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("profile_dialogFragment");
    }

    @Test
    public void profileEditAndPasswordChangeAreSavedOnTheServerAndLocally() throws Exception {
        View form = openProfile().getView();
        ((EditText) form.findViewById(R.id.et_firstname)).setText("Anna");
        ((EditText) form.findViewById(R.id.et_password_old)).setText("secret1");
        ((EditText) form.findViewById(R.id.et_password_new1)).setText("secret2");
        ((EditText) form.findViewById(R.id.et_password_new2)).setText("secret2");
        form.findViewById(R.id.btn_save).performClick();
        host.runUntil(() -> "Anna".equals(db.sysDao().getPreference().getUser_first_name()));
        // Logs in straight through the network layer with the new password, which proves the
        // server stored both the password and the new name.
        LoginModel again = new Provider().getTService().Login("ann@example.com", "secret2", "m", "m", "d").execute().body();
        assertEquals("Anna", again.getFirstName());
    }

    @Test
    public void logoutReturnsToTheSplashAndThenToLogin() throws Exception {
        openProfile().getView().findViewById(R.id.btn_logout).performClick();
        host.run(0);
        // Logout goes through the splash first; only after another 1000 does the login screen
        // appear.
        assertTrue(host.top() instanceof SplashScreenActivity);
        host.run(1000);
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(db.sysDao().isLogin());
    }
}
