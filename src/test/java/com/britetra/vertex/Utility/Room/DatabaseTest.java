/*
 * Robolectric tests of the Room database that AppDatabase.getInstance opens, checking what the
 * DAOs give back for the system row, users and records. setUp must clear the static singleton
 * before calling getInstance, so each test gets a new database instead of one bound to an earlier
 * test's data directory; tearDown clears it again. Each test writes through a DAO and reads back
 * through the same queries, then asserts the values and the empty-table answers.
 */
package com.britetra.vertex.Utility.Room;

import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The local database as the app opens it, on a fresh install (each test has its own data dir). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Opened in setUp; BSN_Application.getDB must hand out this same object.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // Runs even if a previous tearDown never ran, so getInstance cannot return a database from
        // an earlier test.
        forget();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        forget();
    }

    /** The process-wide instance would outlive this test's data dir. */
    private static void forget() throws Exception {
        // getInstance keeps its singleton in a private static field named instance. Renaming that
        // field makes setUp fail with NoSuchFieldException.
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        AppDatabase old = (AppDatabase) f.get(null);
        // Closed before the reference is dropped, so its connections do not stay open into the
        // next test.
        if (old != null) old.close();
        f.set(null, null);
    }

    @Test
    public void firstRunWritesTheSystemRow() {
        // assertSame compares references, so the application must hold the very instance
        // getInstance built.
        assertSame(db, BSN_Application.getDB());
        // Before any system row exists, isFirstRun gives 0 and isLogin is false.
        assertEquals(0, db.sysDao().isFirstRun());
        assertFalse(db.sysDao().isLogin());

        sysEntity setting = new sysEntity();
        setting.insertSystemSetting();
        // After this add, isFirstRun moves from 0 to 1 while isLogin stays false, so storing the
        // setting does not log anyone in.
        db.sysDao().add(setting);

        assertEquals(1, db.sysDao().isFirstRun());
        assertFalse(db.sysDao().isLogin());
    }

    @Test
    public void userAndRecordReadBackAsTheScreensDo() {
        userEntity user = new userEntity();
        // As the asserts show, the first argument comes back as getType, the fifth as getBirthday
        // in epoch milliseconds and the seventh as getHeight.
        user.newUser(1, 0, "Ann", "Lee", 347155200000L, 61, 172, "left knee", null);
        db.userDao().addUser(user);
        // The test reads the generated id through lastUser, because it does not use addUser's
        // return value.
        int userId = db.userDao().lastUser();

        userEntity saved = db.userDao().getUser(userId);
        assertEquals("Ann", saved.getFirstName());
        assertEquals("Lee", saved.getLastName());
        assertEquals(347155200000L, saved.getBirthday());
        assertEquals(1, saved.getType());
        assertEquals(172, saved.getHeight());
        // A user built with newUser starts unsynced.
        assertFalse(saved.isSyncedUser());

        recordEntity record = new recordEntity();
        record.newRecord(userId, 0, 2, null, null, "1-1600000000000-2-3", 3, 90000L);
        db.recordDao().add(record);
        List<recordEntity> list = db.recordDao().getFullList();
        assertEquals(1, list.size());
        assertEquals(userId, list.get(0).getUser_id());
        // newRecord was given no name, so getFullList must take the first name from the user row
        // that userId points at.
        assertEquals("Ann", list.get(0).getFirstName());
        assertEquals("1-1600000000000-2-3", list.get(0).getRaw());
    }

    @Test
    public void editingASyncedUserKeepsItsServerIdButNeedsSyncAgain() {
        userEntity user = new userEntity();
        user.newUser(0, 1, "Bo", "Ray", 0L, 70, 180, "", null);
        db.userDao().addUser(user);
        int userId = db.userDao().lastUser();
        // Marks the row synced and stores the server id s-9.
        db.userDao().syncUser(userId, true, "s-9");
        assertTrue(db.userDao().getUser(userId).isSyncedUser());

        userEntity edited = new userEntity();
        edited.newUser(0, 1, "Bo", "Ray", 0L, 72, 180, "", null);
        edited.setId(userId);
        // The edited entity carries over the row id and the server id. Only the weight changes,
        // from 70 to 72.
        edited.setSync_userId(db.userDao().getUser(userId).getSync_userId());
        db.userDao().update(edited);

        userEntity saved = db.userDao().getUser(userId);
        assertEquals(72, saved.getWeight());
        assertEquals("s-9", saved.getSync_userId());
        // The entity from newUser was never marked synced, so after update the row counts as
        // unsynced while its server id s-9 survives.
        assertFalse(saved.isSyncedUser());
    }

    @Test
    public void rulesTheScreensRelyOn() {
        // On an empty table lastUser gives 0, and getLastUser and getUser give null rather than
        // throwing.
        assertEquals(0, db.userDao().lastUser());
        assertNull(db.userDao().getLastUser());
        assertNull(db.userDao().getUser(5));

        userEntity pulled = new userEntity();
        // The server id 42 is what isUserExist looks up, and a user made this way is stored
        // already synced.
        pulled.newSyncedUser(0, 0, "Cy", "Tan", 0L, 80, 190, null, "42");
        db.userDao().addUser(pulled);
        assertTrue(db.userDao().isUserExist("42"));
        assertFalse(db.userDao().isUserExist("43"));
        assertTrue(db.userDao().getLastUser().isSyncedUser());

        // addUser_df keeps the id of a device folder's user.
        userEntity known = new userEntity();
        known.newUser(0, 0, "Di", "Ng", 0L, 50, 160, null, null);
        // An id set before addUser is kept instead of being replaced by a generated one.
        known.setId(7);
        db.userDao().addUser(known);
        assertEquals("Di", db.userDao().getUser(7).getFirstName());
        // After this insert lastUser gives 7, although Cy was added earlier with a generated id.
        assertEquals(7, db.userDao().lastUser());
    }
}
