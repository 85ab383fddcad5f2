/*
 * Calls the Retrofit Service synchronously against the server to check the replies the app depends
 * on: login and token refresh, refused registration, users read back, and a record file that makes
 * a round trip. setUp uses AppHost only to start the server on the configured port. Each test adds
 * the account it needs.
 */
package com.britetra.vertex.Connection.network;

import android.text.TextUtils;

import com.britetra.vertex.Connection.models.login.LoginModel;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.models.sync.UserSynced;
import com.britetra.vertex.AppHost;
import com.britetra.vertex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Service as Provider builds it, against the stand-in server started on server_url's port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static final String MAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    private StandInServer server;
    private Service service;

    @Before
    public void setUp() throws IOException {
        server = new AppHost().startServer();
        service = new Provider().getTService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds the account and logs in with execute on the test thread, so no looper time is needed;
     * returns the token later calls pass first.
     */
    private String login() throws IOException {
        server.addAccount(MAIL, PASSWORD, "Ann", "Lee", "Lab", "", "09120000000");
        return service.Login(MAIL, PASSWORD, "maker", "model", "device1").execute().body().getToken();
    }

    /**
     * Returns the sync id the server assigned, by which later calls refer to this user.
     */
    private String addUser(String token) throws IOException {
        return service.addUser(token, "Bob", "Ray", "knee", 946684800000L, 1, 0, 70, 180).execute().body().getSync_id();
    }

    @Test
    public void loginGivesTokenAndProfileOnlyForTheRightPassword() throws IOException {
        server.addAccount(MAIL, PASSWORD, "Ann", "Lee", "Lab", "", "09120000000");

        LoginModel ok = service.Login(MAIL, PASSWORD, "maker", "model", "device1").execute().body();
        assertFalse(TextUtils.isEmpty(ok.getToken()));
        assertEquals("Ann", ok.getFirstName());

        // A wrong password still gives a readable body rather than an HTTP error: an empty token
        // with an error message, which is what the app checks for.
        LoginModel wrong = service.Login(MAIL, "secret2", "maker", "model", "device1").execute().body();
        assertTrue(TextUtils.isEmpty(wrong.getToken()));
        assertFalse(TextUtils.isEmpty(wrong.getError_msg()));
    }

    @Test
    public void refreshedTokenEndsTheOldOne() throws IOException {
        String token = login();

        // Each refresh gives a new token, and the old one then gets an empty token back.
        String fresh = service.Token(token, "device1").execute().body().getToken();
        assertFalse(TextUtils.isEmpty(fresh));
        assertNotEquals(token, fresh);
        // MainActivity logs out on an empty token.
        assertEquals("", service.Token(token, "device1").execute().body().getToken());
    }

    @Test
    public void registrationIsRefused() throws IOException {
        // Every field is filled in, yet the reply carries no token and an error message.
        RegisterModel reply = service.Register("Ann", "Lee", "Lab", "", 1, PASSWORD, PASSWORD, "09120000000",
                MAIL, "LICENCE-0123456789", "maker", "model", "device1").execute().body();

        assertTrue(TextUtils.isEmpty(reply.getToken()));
        assertFalse(TextUtils.isEmpty(reply.getError_msg()));
    }

    @Test
    public void addedUserIsReadBack() throws IOException {
        String token = login();
        String id = addUser(token);

        // The birthday and height read back are the values sent in addUser, so numbers make the
        // round trip unchanged.
        List<UserSynced> users = service.getUsers(token, 1).execute().body().getUserSynced();
        assertEquals(1, users.size());
        assertEquals(id, users.get(0).getId());
        assertEquals("Bob", users.get(0).getFirstName());
        assertEquals(946684800000L, users.get(0).getBirthday());
        assertEquals(180, users.get(0).getHeight());
    }

    @Test
    public void uploadedRecordIsDownloadedWhole() throws IOException {
        String token = login();
        String userId = addUser(token);
        // upload_df sends the raw file zipped as "<raw>.zip"; download_df saves what comes back as
        // the raw file.
        byte[] raw = new byte[5000];
        // The fixed seed makes the 5000 bytes the same on every run.
        new Random(7).nextBytes(raw);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("1_3_1700000000000"));
            out.write(raw);
        }
        MediaType text = MediaType.parse("text/plain");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "1_3_1700000000000.zip",
                RequestBody.create(zip.toByteArray(), MediaType.parse("*/*")));

        // The text parts go in the order uploadFile declares them; userId ties the record to the
        // user just added, and the returned sync id names the file for the download.
        String syncId = service.uploadFile(token, RequestBody.create(userId, text), RequestBody.create("", text),
                RequestBody.create("0", text), RequestBody.create("3", text), RequestBody.create("100", text),
                RequestBody.create("1700000000000", text), RequestBody.create("", text), file)
                .execute().body().getSync_id();

        Response<ResponseBody> download = service.downloadFile(token, syncId).execute();
        // The reply names a file in its headers, and its body is the unzipped raw bytes: 5000
        // long, equal byte for byte.
        assertTrue(download.headers().toString().contains("filename"));
        assertEquals(raw.length, download.body().contentLength());
        assertArrayEquals(raw, download.body().bytes());
    }
}
