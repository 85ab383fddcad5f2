/*
 * Drives the users tab end to end under Robolectric. Each test seeds the Room database or the
 * server through the Retrofit Service, then clicks, types and swipes through the main activity's
 * fragments and dialogs. It then checks database rows, files, the server's user list and the text
 * on screen. setUp starts a logged-in server and the app before every test, and tearDown stops the
 * server unless a test already stopped it and cleared the field. The helpers at the end find
 * fragments and dialogs by tag, failing with a dump of the screen, and after every click or swipe
 * they let the host run briefly so the UI settles before the next step.
 */
package com.britetra.vertex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.vertex.Activity.DeviceActivity;
import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.sync.UserSynced;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.standin.StandInServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user and sync jobs of the users tab, each begun behind the licence check with the test's own
 * account on the stand-in server and driven through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Starts the server and the app and advances their time; every interaction helper below calls
     * its run after acting, and runUntil is used where a step waits on the network or the
     * database.
     */
    private AppHost host;
    /**
     * Server the app talks to. A test may stop it and set the field to null so tearDown skips it,
     * or replace it with a freshly started one.
     */
    private StandInServer server;
    /**
     * Database the tests seed and check directly, obtained for the same application object the app
     * runs in.
     */
    private AppDatabase db;
    /**
     * Activity on top after start-up; reassigned after a rotation because rotating replaces the
     * activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The server starts with a logged-in account, so db.sysDao().getToken() holds a token that
        // the direct Service calls in the tests reuse.
        server = host.startServerLoggedIn();
        db = AppDatabase.getInstance(host.app);
        // Two seconds let start-up pass the licence check before the top activity is read.
        host.start().run(2000);
        main = host.top();
    }

    @After
    public void tearDown() {
        // The field is null when a test stopped the server itself, and stopping it twice is
        // avoided.
        if (server != null) server.stop();
    }

    @Test
    public void addUserFromTheEmptyListWithAJalaliBirthday() {
        usersTab();
        Fragment list = fragment("userList");
        // No users are seeded, so the list fragment shows its empty view with the create button.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty).getVisibility());
        click(list.getView().findViewById(R.id.create_user));
        type(R.id.et_firstname, "Sara");
        type(R.id.et_lastname, "Nik");
        // A weight of 7 is rejected, as the error checked after submit shows, while a height of
        // 165 is accepted.
        type(R.id.et_weight, "7");
        type(R.id.et_height, "165");
        // Submitting with the low weight and no birthday marks both fields with err_fill_form and
        // saves nothing.
        click(main.findViewById(R.id.btn_submit));
        assertEquals(host.app.getString(R.string.err_fill_form), ((EditText) main.findViewById(R.id.et_weight)).getError());
        assertEquals(host.app.getString(R.string.err_fill_form), ((EditText) main.findViewById(R.id.et_birthday)).getError());
        assertTrue(db.userDao().getAll().isEmpty());

        // With a valid weight the only missing field is the birthday, which is set through its
        // sheet rather than typed.
        type(R.id.et_weight, "58");
        click(main.findViewById(R.id.et_birthday));
        View sheet = dialog("birthday_dialogFragment");
        // The Jalali year picker is shown because the system setting has not been switched to
        // Gregorian, unlike the next test.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.yearJalali).getVisibility());
        // Saving without touching the picker writes its initial value into the field.
        click(sheet.findViewById(R.id.btn_save));
        assertEquals("1360/01/01", ((EditText) main.findViewById(R.id.et_birthday)).getText().toString());
        click(main.findViewById(R.id.btn_submit));

        assertEquals(1, db.userDao().getAll().size());
        RecyclerView rows = fragment("userList").getView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(host.screen(), host.screen().contains("Sara Nik"));
        // A user created on the phone has no sync id yet, so its row is tagged Offline.
        assertTrue(host.screen().contains("Offline"));
    }

    @Test
    public void editUserWithGregorianBirthdayAndPhotoNeedsSyncAgain() throws Exception {
        // Clearing jalali_calendar in the system table makes the birthday sheet show the Gregorian
        // DatePicker.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE system SET jalali_calendar = 0");
        userEntity pulled = new userEntity();
        // The user arrives already synced with sync id "7", as if pulled from the server.
        pulled.newSyncedUser(1, 1, "Mina", "Roshan", 0L, 60, 170, "knee", "7");
        db.userDao().addUser(pulled);
        usersTab();
        openProfile(0);
        assertTrue(host.screen().contains("Mina Roshan"));
        assertTrue(host.screen().contains("knee"));

        menu(R.id.btn_edit);
        // The edit form is prefilled from the stored user, so the weight field starts at 60.
        assertEquals("60", ((EditText) main.findViewById(R.id.et_weight)).getText().toString());
        type(R.id.et_weight, "62");
        click(main.findViewById(R.id.et_birthday));
        View sheet = dialog("birthday_dialogFragment");
        ((DatePicker) sheet.findViewById(R.id.yearGregorian)).updateDate(1990, 4, 6);
        click(sheet.findViewById(R.id.btn_save));
        assertEquals("1990/05/06", ((EditText) main.findViewById(R.id.et_birthday)).getText().toString());

        // The photo view is looked up in the top fragment, the form, rather than in the activity.
        click(form().findViewById(R.id.user_image));
        click(dialog("userImage_dialogFragment").findViewById(R.id.btn_gallery));
        // host.outside holds intents the app started outside itself; the last one must be the
        // gallery pick.
        Intent pick = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 30 PNG in the external cache stands in for the chosen picture, so the app
        // has a file to copy.
        File photo = new File(host.app.getExternalCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery's answer with the file's URI, as the picker would on success.
        shadowOf((Activity) host.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.run(100);
        // The result must land back on the main activity without leaving the form.
        assertTrue(host.top() instanceof MainActivity);
        click(main.findViewById(R.id.btn_submit));

        userEntity edited = db.userDao().getLastUser();
        assertEquals(62, edited.getWeight());
        // Editing keeps the server's id "7" but clears the synced flag, so the changes must be
        // pushed again.
        assertEquals("7", edited.getSync_userId());
        assertTrue(!edited.isSyncedUser());
        // The picked image is copied into the Users folder under the name the user row now stores.
        assertTrue(new File(host.app.getExternalFilesDir("Users"), edited.getImage()).exists());
        assertTrue(host.screen().contains("62 kg"));
    }

    @Test
    public void pushUserToTheServerThenItsUpdate() throws Exception {
        userEntity local = new userEntity();
        // A local user with a null sync id, so the first push must add it on the server.
        local.newUser(0, 0, "Reza", "Pak", 0L, 80, 180, "", null);
        db.userDao().addUser(local);
        usersTab();
        openProfile(0);
        assertTrue(host.screen().contains("Offline"));

        menu(R.id.btn_sync);
        // Polls until the push has stored the server's sync id and the synced flag.
        host.runUntil(() -> db.userDao().getLastUser().isSyncedUser());
        String syncId = db.userDao().getLastUser().getSync_userId();
        assertTrue(host.screen().contains("User added"));
        assertEquals("Reza", serverUsers().get(0).getFirstName());
        // Tapping the tag of a synced user only reports its state; the server still holds exactly
        // one user.
        click(fragment("profile").getView().findViewById(R.id.sync_tag));
        host.run(500);
        assertTrue(host.screen().contains("User is synced"));
        assertEquals(1, serverUsers().size());

        menu(R.id.btn_edit);
        type(R.id.et_firstname, "Rezvan");
        click(main.findViewById(R.id.btn_submit));
        // Editing clears the synced flag again.
        assertTrue(!db.userDao().getLastUser().isSyncedUser());
        // With a sync id already stored, this push updates the server's user instead of adding
        // one.
        click(fragment("profile").getView().findViewById(R.id.sync_tag));
        host.runUntil(() -> db.userDao().getLastUser().isSyncedUser());
        // The sync id is unchanged and the server still has one user, which shows an update, not a
        // second add.
        assertEquals(syncId, db.userDao().getLastUser().getSync_userId());
        assertTrue(host.screen().contains("User updated"));
        assertEquals(1, serverUsers().size());
        assertEquals("Rezvan", serverUsers().get(0).getFirstName());
    }

    @Test
    public void pushShowsTheServersErrorAndANetworkFailure() {
        userEntity unknown = new userEntity();
        unknown.newUser(0, 0, "Reza", "Pak", 0L, 80, 180, "", null);
        // A sync id the server never issued, so the push is refused with the server's own message.
        unknown.setSync_userId("99");
        db.userDao().addUser(unknown);
        usersTab();
        openProfile(0);
        menu(R.id.btn_sync);
        host.runUntil(() -> host.screen().contains("User not found"));

        // Clearing the field keeps tearDown from stopping the server twice; the next push fails on
        // the network.
        server.stop();
        server = null;
        menu(R.id.btn_sync);
        host.runUntil(() -> host.screen().contains(host.app.getString(R.string.network_internet_error)));
        // A failed push leaves the user unsynced.
        assertTrue(!db.userDao().getLastUser().isSyncedUser());
    }

    @Test
    public void pullUsersFromTheServerCountsTheOnesPresent() throws Exception {
        // Calls the server directly with the app's token, bypassing the app's screens.
        Service service = new Provider().getTService();
        String token = db.sysDao().getToken();
        // The first user's sync id is kept so the phone can already hold that user.
        String known = service.addUser(token, "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        service.addUser(token, "Mina", "Roshan", "knee", 631152000000L, 1, 1, 60, 170).execute();
        userEntity present = new userEntity();
        // The phone holds the first user under the server's id, so the pull counts it as a
        // duplicate.
        present.newSyncedUser(0, 0, "Reza", "Pak", 315532800000L, 80, 180, "", known);
        db.userDao().addUser(present);
        usersTab();

        click(fragment("userList").getView().findViewById(R.id.btn_action));
        click(dialog("profileUser_list_df").findViewById(R.id.btn_import_users));
        // Only the second server user is new, bringing the phone to two users.
        host.runUntil(() -> db.userDao().getAll().size() == 2);
        host.run(100);
        // The toast counts one user added and one skipped: "1 Users Synced, 1 Duplicated".
        assertEquals("1 Users Synced, 1 Duplicated", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().contains("Mina Roshan"));
        // The second row shows the type text and the age computed by PreferenceTools.showAge from
        // the birthday millis passed to addUser.
        assertEquals("Patient, " + PreferenceTools.showAge(631152000000L) + " years", ((TextView) ((RecyclerView) fragment("userList").getView()
                .findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user_type)).getText().toString());
    }

    @Test
    public void pullAUsersRecordsPageByPageThenDownloadOne() throws Exception {
        Service service = new Provider().getTService();
        String token = db.sysDao().getToken();
        String syncUser = service.addUser(token, "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        List<String> fileIds = new ArrayList<>();
        // Eleven files, each three bytes whose last byte is the loop index and each with its own
        // time, so the server holds eleven distinct records.
        for (int i = 0; i < 11; i++) {
            fileIds.add(service.uploadFile(token, text(syncUser), text(""), text("0"), text("2"), text("100"), text(String.valueOf(1600000000000L + i)), text(""),
                    MultipartBody.Part.createFormData("file", "rec" + i, RequestBody.create(new byte[]{1, 2, (byte) i}, MediaType.parse("*/*")))).execute().body().getSync_id());
        }
        userEntity user = new userEntity();
        user.newSyncedUser(0, 0, "Reza", "Pak", 315532800000L, 80, 180, "", syncUser);
        db.userDao().addUser(user);
        recordEntity present = new recordEntity();
        // The first uploaded file is already on the phone under its server id, so the first page
        // shows it as Duplicated.
        present.newRecord_syncIMU(db.userDao().lastUser(), syncUser, fileIds.get(0), 2, "", 100, 1600000000000L, 0L);
        db.recordDao().add(present);
        usersTab();
        openProfile(0);

        menu(R.id.btn_import_server);
        click(dialog("importRecords_dialogFragment").findViewById(R.id.btn_imu));
        View list = dialog("syncList_dialogFragment");
        // The first page brings ten of the eleven records; one matches the present record, so nine
        // are added, leaving ten rows in all.
        host.runUntil(() -> db.recordDao().getAll().size() == 10);
        assertTrue(host.screen().contains("Duplicated"));
        ((RecyclerView) list.findViewById(R.id.list)).scrollBy(0, 5000);
        host.runUntil(() -> db.recordDao().getAll().size() == 11);
        // The counter reaches ten, the nine records from the first page plus the one from the
        // second.
        host.runUntil(() -> "10".contentEquals(((TextView) list.findViewById(R.id.sync_counter)).getText()));
        click(list.findViewById(R.id.btn_close));
        RecyclerView records = fragment("profile").getView().findViewById(R.id.list);
        assertEquals(11, records.getAdapter().getItemCount());

        // Tapping a pulled record opens its download sheet.
        click(records.findViewHolderForAdapterPosition(0).itemView);
        View sheet = dialog("download_dialogFragment");
        click(sheet.findViewById(R.id.btn_download));
        // The button turns to Dismiss when the download is done, and a second tap closes the
        // sheet.
        host.runUntil(() -> "Dismiss".contentEquals(((TextView) sheet.findViewById(R.id.btn_download)).getText()));
        click(sheet.findViewById(R.id.btn_download));
        recordEntity opened = db.recordDao().getAllRecordsByUserid(db.userDao().lastUser()).get(0);
        // The downloaded file is three bytes, the length of each uploaded body.
        assertEquals(3, new File(host.app.getExternalFilesDir("Synced"), opened.getRaw()).length());
    }

    /** Reza on the server with 11 records (files or goniometer results) stored as Ann's; returns his sync id. */
    private String serverUserWithRecords(String token, boolean goniometer) throws Exception {
        Service service = new Provider().getTService();
        String syncUser = service.addUser(token, "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        for (int i = 0; i < 11; i++) {
            // Either eleven goniometer results or eleven three-byte files, each with its own time.
            if (goniometer) service.uploadGoniometer(token, 1600000000000L + i, syncUser, "", "0", 3, "95", "40").execute();
            else service.uploadFile(token, text(syncUser), text(""), text("0"), text("2"), text("100"), text(String.valueOf(1600000000000L + i)), text(""),
                    MultipartBody.Part.createFormData("file", "rec" + i, RequestBody.create(new byte[]{1, 2, (byte) i}, MediaType.parse("*/*")))).execute();
        }
        // The caller compares this id across a server restart, so the re-seeded user must get the
        // same id.
        return syncUser;
    }

    /** The connection drops while the second page is asked for; once it is back, the next scroll asks for it again. */
    private void failedPageIsAskedForAgainOnTheNextScroll(boolean goniometer) throws Exception {
        String syncUser = serverUserWithRecords(db.sysDao().getToken(), goniometer);
        openSyncList(syncUser, goniometer ? R.id.btn_goniometer : R.id.btn_imu);
        RecyclerView list = dialog("syncList_dialogFragment").findViewById(R.id.list);
        // The first page has been stored before the connection is cut.
        host.runUntil(() -> db.recordDao().getCount() == 10);

        // Stopping the server makes the request for the second page fail.
        server.stop();
        list.scrollBy(0, 5000);
        host.runUntil(() -> host.app.getString(R.string.network_internet_error).equals(ShadowToast.getTextOfLatestToast()));

        // The same server again, with the same account, user and records.
        server = host.startServer();
        // The restarted server has no accounts, so the test's account is added again before
        // logging in.
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "Lab", "", "09120000000");
        String token = new Provider().getTService().Login("ann@example.com", "secret1", "m", "m", "d").execute().body().getToken();
        // The app reads the token from the database, so the new login's token replaces the old
        // one.
        db.sysDao().setToken(token);
        // Seeding the restarted server in the same order yields the same sync id, so the open list
        // still names a user the server knows.
        assertEquals(syncUser, serverUserWithRecords(token, goniometer));
        // Scrolling back a little and then to the end again gives the list a fresh scroll to the
        // end, which must ask for the failed page once more.
        list.scrollBy(0, -300);
        list.scrollBy(0, 5000);
        // Only the eleventh record was missing, so the retry brings the count to eleven.
        host.runUntil(() -> db.recordDao().getCount() == 11);
    }

    @Test
    public void aRecordsPageThatFailsIsAskedForAgain() throws Exception {
        failedPageIsAskedForAgainOnTheNextScroll(false);
    }

    @Test
    public void aGoniometerPageThatFailsIsAskedForAgain() throws Exception {
        failedPageIsAskedForAgainOnTheNextScroll(true);
    }

    private static RequestBody text(String value) {
        // Text parts for the multipart upload form.
        return RequestBody.create(value, MediaType.parse("text/plain"));
    }

    /** A synced user whose goniometer result the server keeps, pulled from the profile's sync list. */
    private void pullGoniometerResult() throws Exception {
        Service service = new Provider().getTService();
        String token = db.sysDao().getToken();
        String syncUser = service.addUser(token, "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        // A single goniometer result, so the pull stores exactly one record.
        service.uploadGoniometer(token, 1600000000000L, syncUser, "", "0", 3, "95", "40").execute();
        openSyncList(syncUser, R.id.btn_goniometer);
        host.runUntil(() -> db.recordDao().getCount() == 1);
    }

    /** The server's user Reza on the phone, then his profile's import from the server with the button of a record type. */
    private void openSyncList(String syncUser, int type) {
        userEntity user = new userEntity();
        user.newSyncedUser(0, 0, "Reza", "Pak", 315532800000L, 80, 180, "", syncUser);
        // The phone holds the server's user under its sync id before its profile is opened.
        db.userDao().addUser(user);
        usersTab();
        openProfile(0);
        menu(R.id.btn_import_server);
        // The button id picks which kind of record the sync list pulls.
        click(dialog("importRecords_dialogFragment").findViewById(type));
    }

    @Test
    public void pullAUsersGoniometerResults() throws Exception {
        pullGoniometerResult();
        recordEntity pulled = db.recordDao().getAll().get(0);
        assertEquals(1, pulled.getRecord_type());
        // The pulled row keeps the angle sent as "95".
        assertEquals("95", pulled.getGoniometer_angle());
        click(dialog("syncList_dialogFragment").findViewById(R.id.btn_close));
        // Closing the sync list leaves the pulled result in the profile's record list.
        assertEquals(1, ((RecyclerView) fragment("profile").getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void turningTheDeviceWhileTheSyncListIsShownClosesItAndKeepsThePulledRecords() throws Exception {
        pullGoniometerResult();

        // Rotation replaces the activity, so main must be read again before any lookup.
        host.rotate();
        main = host.top();
        // The sync list does not come back after rotation, and no dialog is on screen.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("syncList_dialogFragment"));
        assertFalse(host.screen().contains("-- dialog --"));
        // The record pulled before turning stays in the database.
        assertEquals(1, db.recordDao().getCount());
    }

    @Test
    public void quickAddAUserForAnUnknownFolderOnTheTrackersCard() {
        // Turns on the Bluetooth the app uses, so the switch can find trackers.
        BSN_Application.getBLE().enableBluetooth();
        View dashboard = main.getSupportFragmentManager().findFragmentById(R.id.fm_body).getView();
        RecyclerView trackers = dashboard.findViewById(R.id.list_device);
        SwitchCompat bluetooth = dashboard.findViewById(R.id.btn_switch);
        // The click toggles, so it is only sent when the switch is still off.
        if (!bluetooth.isChecked()) bluetooth.performClick();
        host.runUntil(() -> trackers.getChildCount() == 1);
        trackers.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        // The button reads Disconnect once the tracker is connected.
        host.runUntil(() -> "Disconnect".contentEquals(((TextView) trackers.getChildAt(0).findViewById(R.id.btn_connect)).getText()));
        // A record stored on the card for user 7, whom this phone doesn't know.
        String name = "7&" + System.currentTimeMillis() + "&2";
        // Starts an offline recording in the service with the name and time the card will store.
        host.app.startService(new Intent(host.app, BSN_Service.class).setAction("OFFLINE_START")
                .putExtra("rawName", name).putExtra("rawTime", SystemClock.elapsedRealtime()));
        host.run(300);
        // Tells the card to start storing under the same name.
        BSN_Service.bleWrite_CMD2(BSN_Service.getHW_interface().Start_SD_cmd(name));
        host.run(2000);
        // Stops the recording through the stop button on the service's foreground notification.
        shadowOf(host.service(BSN_Service.class)).getLastForegroundNotification().contentView.apply(host.app, null).findViewById(R.id.btn_stop).performClick();
        host.run(1000);
        trackers.getChildAt(0).performClick();
        // Opening the tracker shows DeviceActivity; the percent sign shows its page has read the
        // card's state.
        host.runUntil(() -> host.top() instanceof DeviceActivity && host.screen().contains("%"));
        DeviceActivity device = host.top();
        View page = device.getSupportFragmentManager().getFragments().get(0).getView();
        click(page.findViewById(R.id.btn_data));
        RecyclerView folders = page.findViewById(R.id.rv_import);
        host.runUntil(() -> folders.getChildCount() == 1);
        // The folder's user is unknown to the phone, so its row offers to create one.
        assertEquals("Create user", ((TextView) folders.getChildAt(0).findViewById(R.id.user_type)).getText().toString());

        click(folders.getChildAt(0).findViewById(R.id.user_add));
        View sheet = ((DialogFragment) device.getSupportFragmentManager().findFragmentByTag(addUser_df.TAG)).getDialog().getWindow().getDecorView();
        ((EditText) sheet.findViewById(R.id.et_firstname)).setText("Omid");
        ((EditText) sheet.findViewById(R.id.et_lastname)).setText("Rad");
        ((EditText) sheet.findViewById(R.id.et_weight)).setText("7");
        ((EditText) sheet.findViewById(R.id.et_height)).setText("175");
        // The weight of 7 is rejected again and the form stays open.
        click(sheet.findViewById(R.id.btn));
        assertEquals(host.app.getString(R.string.err_fill_form), ((EditText) sheet.findViewById(R.id.et_weight)).getError());
        ((EditText) sheet.findViewById(R.id.et_weight)).setText("70");
        click(sheet.findViewById(R.id.btn));
        // The new user is stored under the id 7 taken from the folder name, not under a new id.
        assertEquals("Omid", db.userDao().getUser(7).getFirstName());
        // The folder row then shows the user's full name instead of the create prompt.
        host.runUntil(() -> "Omid Rad".contentEquals(((TextView) folders.getChildAt(0).findViewById(R.id.user_fullname)).getText()));
        // The folder's user is known now: a tap on the user's type adds no user again.
        folders.getChildAt(0).findViewById(R.id.user_add).performClick();
        host.run(100);
        // No add-user sheet opens for a known user.
        assertNull(device.getSupportFragmentManager().findFragmentByTag(addUser_df.TAG));
        device.finish(); // its EventBus subscription ends with it
        host.run(100);
    }

    @Test
    public void removeASyncedUserWithRecordsAndFilesFromTheServerFirst() throws Exception {
        Service service = new Provider().getTService();
        String token = db.sysDao().getToken();
        String syncUser = service.addUser(token, "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        userEntity user = new userEntity();
        user.newSyncedUser(0, 0, "Reza", "Pak", 315532800000L, 80, 180, "", syncUser);
        // A profile image name whose file is created below, so its removal can be checked.
        user.setImage("profile-1-5.jpg");
        db.userDao().addUser(user);
        recordEntity record = new recordEntity();
        // A synced record whose raw file name matches the file created in the Synced folder.
        record.newRecord_syncIMU(db.userDao().lastUser(), syncUser, "40", 2, "1-1600000000000-2-100", 100, 1600000000000L, 0L);
        db.recordDao().add(record);
        File image = new File(host.app.getExternalFilesDir("Users"), "profile-1-5.jpg");
        File raw = new File(host.app.getExternalFilesDir("Synced"), "1-1600000000000-2-100");
        // Both files must exist before removal for the later check to mean anything.
        assertTrue(image.createNewFile() && raw.createNewFile());
        usersTab();

        RecyclerView rows = fragment("userList").getView().findViewById(R.id.list);
        // A long press on the row opens the removal sheet.
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        host.run(100);
        View sheet = dialog("remove_dialogFragment");
        CompoundButton toServer = sheet.findViewById(R.id.chk_server);
        // Checking the box also removes the user from the server; the assert confirms the click
        // turned it on.
        toServer.performClick();
        assertTrue(toServer.isChecked());
        // Dragging the bar across confirms the removal.
        swipe(sheet.findViewById(R.id.seekBar));
        host.runUntil(() -> db.userDao().getAll().isEmpty());
        // The user is gone from the server, and the phone drops the records and both files with
        // it.
        assertTrue(serverUsers().isEmpty());
        assertTrue(db.recordDao().getAll().isEmpty());
        assertTrue(!image.exists() && !raw.exists());
        // With no users left, the list shows its empty view.
        assertEquals(View.VISIBLE, fragment("userList").getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void removalFromTheServerEndsWithTheScreenThatAskedForIt() throws Exception {
        Service service = new Provider().getTService();
        String syncUser = service.addUser(db.sysDao().getToken(), "Reza", "Pak", "", 315532800000L, 0, 0, 80, 180).execute().body().getSync_id();
        userEntity user = new userEntity();
        user.newSyncedUser(0, 0, "Reza", "Pak", 315532800000L, 80, 180, "", syncUser);
        db.userDao().addUser(user);
        usersTab();
        RecyclerView rows = fragment("userList").getView().findViewById(R.id.list);
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        host.run(100);
        View sheet = dialog("remove_dialogFragment");
        // Asks for removal from the server as well, so the phone waits for the server's answer.
        sheet.findViewById(R.id.chk_server).performClick();
        synchronized (server) { // the server answers only after the screen has closed
            swipe(sheet.findViewById(R.id.seekBar));
            // The screen that asked is closed while the server is still held back.
            main.finish();
            host.run(100);
        }
        // Real time, because the answer comes from another thread and not from the app's loopers.
        Thread.sleep(500); // time for an answer to arrive
        host.run(300);
        // The answer arrives with no screen left, so the local user is not removed.
        assertEquals(1, db.userDao().getAll().size());
    }

    @Test
    public void removeARecordTheUsersRecordsTheUserAndAllUsers() throws Exception {
        for (String name : new String[]{"Reza", "Mina"}) {
            userEntity user = new userEntity();
            user.newUser(0, 0, name, "Pak", 315532800000L, 80, 180, "", null);
            db.userDao().addUser(user);
        }
        File[] raws = new File[2];
        for (int i = 0; i < 2; i++) {
            recordEntity record = new recordEntity();
            // Two imported records, each with a matching file in the Imported folder.
            record.newRecord_import(1, 2, "rec" + i, 100, 1600000000000L, 0L);
            db.recordDao().add(record);
            raws[i] = new File(host.app.getExternalFilesDir("Imported"), "rec" + i);
            assertTrue(raws[i].createNewFile());
        }
        usersTab();
        openProfile(0);

        RecyclerView records = fragment("profile").getView().findViewById(R.id.list);
        assertTrue(records.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        host.run(100);
        // A record exists only on the phone, so the sheet hides the server option.
        assertEquals(View.GONE, dialog("remove_dialogFragment").findViewById(R.id.chk_server).getVisibility());
        swipe(dialog("remove_dialogFragment").findViewById(R.id.seekBar));
        // Removing one record leaves the other in both the database and the list.
        assertEquals(1, db.recordDao().getAll().size());
        assertEquals(1, records.getAdapter().getItemCount());

        // The menu item removes all of this user's records and their files.
        menu(R.id.btn_delete_records);
        swipe(dialog("remove_dialogFragment").findViewById(R.id.seekBar));
        assertTrue(db.recordDao().getAll().isEmpty());
        assertTrue(!raws[0].exists() && !raws[1].exists());
        assertEquals(View.VISIBLE, fragment("profile").getView().findViewById(R.id.empty).getVisibility());

        // Removing the user closes the profile; only the other user stays.
        menu(R.id.btn_delete_user);
        swipe(dialog("remove_dialogFragment").findViewById(R.id.seekBar));
        assertEquals(1, db.userDao().getAll().size());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("profile"));
        assertEquals(1, ((RecyclerView) fragment("userList").getView().findViewById(R.id.list)).getAdapter().getItemCount());

        click(fragment("userList").getView().findViewById(R.id.btn_action));
        // Removing all users from the list's menu empties the database.
        click(dialog("profileUser_list_df").findViewById(R.id.btn_delete_users));
        swipe(dialog("remove_dialogFragment").findViewById(R.id.seekBar));
        assertTrue(db.userDao().getAll().isEmpty());
        assertEquals(View.VISIBLE, fragment("userList").getView().findViewById(R.id.empty).getVisibility());
    }

    /** Swipes the confirm bar from its start to its end. */
    private void swipe(View bar) {
        // All four events share one down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        // The gesture runs along the vertical middle of the bar.
        float y = bar.getHeight() / 2f;
        // Starts at the left padding and moves through the middle to the full width before
        // lifting.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        host.run(100);
    }

    private List<UserSynced> serverUsers() throws Exception {
        // Page 1 of the server's users for the current token, used to check the server's state
        // directly.
        return new Provider().getTService().getUsers(db.sysDao().getToken(), 1).execute().body().getUserSynced();
    }

    /** Opens the users tab of the bottom navigation. */
    private void usersTab() {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_user);
        // Lets the tab's fragment appear before it is looked up.
        host.run(100);
    }

    private void openProfile(int row) {
        RecyclerView rows = fragment("userList").getView().findViewById(R.id.list);
        click(rows.findViewHolderForAdapterPosition(row).itemView);
        // Fails here unless the tap opened the profile fragment.
        fragment("profile");
    }

    private void menu(int item) {
        click(fragment("profile").getView().findViewById(R.id.btn_action));
        // The profile's action button opens its menu sheet, from which the item is tapped.
        click(dialog("profileUser_dialogFragment").findViewById(item));
    }

    /** The view of the add/edit user form on top. */
    private View form() {
        // The form is the last added fragment, shown over the profile or the list.
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    private Fragment fragment(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The message carries a dump of the screen, so a missing fragment shows what was shown
        // instead.
        assertTrue("no fragment " + tag + "\n" + host.screen(), f != null);
        return f;
    }

    private View dialog(String tag) {
        DialogFragment f = (DialogFragment) fragment(tag);
        // Dialog contents live in their own window, so they are searched from its decor view
        // rather than from the activity.
        return f.getDialog().getWindow().getDecorView();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so the test fails on a view
        // that does not react.
        assertTrue(v.performClick());
        host.run(100);
    }
}
