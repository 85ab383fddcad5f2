/*
 * Implements AppDatabase's three-table schema on Room: createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and validates the system, user and record tables and stamps a
 * schema identity row. The invalidation tracker watches those same three tables for change
 * observers. clearAllTables empties all three tables in one transaction and then compacts the
 * file. Each DAO accessor builds its implementation once under a shared lock and caches it in a
 * volatile field. The table set is spelled out separately in createAllTables, dropAllTables,
 * validateMigration, createInvalidationTracker and clearAllTables, so a schema change must be
 * mirrored in each.
 */
package com.britetra.vertex.Utility.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.britetra.vertex.Utility.Room.Dao.recordDao;
import com.britetra.vertex.Utility.Room.Dao.recordDao_Impl;
import com.britetra.vertex.Utility.Room.Dao.sysDao;
import com.britetra.vertex.Utility.Room.Dao.sysDao_Impl;
import com.britetra.vertex.Utility.Room.Dao.userDao;
import com.britetra.vertex.Utility.Room.Dao.userDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO instances stay null until first requested. They are volatile so the unlocked
  // fast-path read in each accessor sees an object that was fully built under the lock.
  private volatile userDao _userDao;

  private volatile recordDao _recordDao;

  private volatile sysDao _sysDao;

  // Builds the SQLite open helper Room uses for its connection; the delegate holds the schema
  // logic, and the two hash strings after it are what RoomOpenHelper checks against
  // room_master_table on open.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. Under AppDatabase's destructive fallback, a stored
    // file at another version with no migration is reset through dropAllTables followed by
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes rerunning harmless on an existing table. Each column's type and NOT
        // NULL flag must match its entry in validateMigration, or the check there throws after a
        // migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `system` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT, `jalali_calendar` INTEGER NOT NULL, `display_alwaysOn` INTEGER NOT NULL, `calibration_nodes` INTEGER NOT NULL, `goniometer_type` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `user_first_name` TEXT, `user_last_name` TEXT, `user_gender` INTEGER NOT NULL, `user_institute` TEXT, `user_biography` TEXT, `user_mobile` TEXT, `user_mail` TEXT, `isLogin` INTEGER NOT NULL, `sensor_imu` INTEGER NOT NULL, `sensor_gps` INTEGER NOT NULL, `sensor_ecg` INTEGER NOT NULL, `sensor_heart_rate` INTEGER NOT NULL, `sensor_barometer` INTEGER NOT NULL, `acc_range` INTEGER NOT NULL, `tracker_sample_rate` INTEGER NOT NULL, `record_type` INTEGER NOT NULL, `store_type` INTEGER NOT NULL, `show_3d` INTEGER NOT NULL, `show_hr` INTEGER NOT NULL, `show_acc` INTEGER NOT NULL, `show_gr` INTEGER NOT NULL, `show_mg` INTEGER NOT NULL, `show_gps` INTEGER NOT NULL, `show_br` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `image` TEXT, `first_name` TEXT, `last_name` TEXT, `note` TEXT, `birthday` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `height` INTEGER NOT NULL, `record` INTEGER NOT NULL, `sync_userId` TEXT, `isSyncedUser` INTEGER NOT NULL)");
        // Unlike user, record's birthday is a nullable INTEGER, and rep_distance, rep_energy,
        // rep_maxSpeed, rep_acceleration and rep_deceleration are REAL; keep these distinctions in
        // both this statement and validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `record_type` INTEGER NOT NULL, `record_imported` INTEGER NOT NULL, `record_synced` INTEGER NOT NULL, `body_location` INTEGER NOT NULL, `note` TEXT, `raw` TEXT, `sample_rate` INTEGER NOT NULL, `goniometer_angle` TEXT, `goniometer_speed` TEXT, `time` INTEGER NOT NULL, `date` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `sync_id` TEXT, `rep_duration` INTEGER NOT NULL, `rep_distance` REAL NOT NULL, `rep_energy` REAL NOT NULL, `rep_maxSpeed` REAL NOT NULL, `rep_noSprint` INTEGER NOT NULL, `rep_changeDirection` INTEGER NOT NULL, `rep_acceleration` REAL NOT NULL, `rep_deceleration` REAL NOT NULL, `type` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `first_name` TEXT, `last_name` TEXT, `birthday` INTEGER, `image` TEXT, `weight` INTEGER NOT NULL, `height` INTEGER NOT NULL, `sync_userId` TEXT, `isSyncedUser` INTEGER NOT NULL)");
        // Room's bookkeeping table is not dropped in dropAllTables, so only the three app tables
        // are ever reset.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed key 42 with INSERT OR REPLACE keeps exactly one row. The stored string must
        // equal the first hash passed to RoomOpenHelper, otherwise Room refuses to open the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0c3456cd22d72270ff05f931eba80423\")");
      }

      // Used on the destructive path before createAllTables; it drops only the three app tables
      // and leaves room_master_table in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `system`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
      }

      // Runs when the database file is first created, after the tables exist, and forwards to each
      // callback registered on the builder. The null check guards an absent callback list.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open. The connection is stored and the invalidation tracker started before
      // user callbacks run, so callbacks that query or observe already see a working database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker; observers depend on this step.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Room calls this after migrations to verify the resulting schema. For each table it builds
      // the expected TableInfo, reads the actual one from the file, and throws on the first
      // mismatch, naming the table and printing both descriptions.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // TableInfo.Column arguments are name, SQL type, not-null flag and primary-key position.
        // id has position 1; every other column has 0, meaning it is not part of the key. The
        // capacity 31 equals the number of system columns.
        final HashMap<String, TableInfo.Column> _columnsSystem = new HashMap<String, TableInfo.Column>(31);
        _columnsSystem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSystem.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsSystem.put("jalali_calendar", new TableInfo.Column("jalali_calendar", "INTEGER", true, 0));
        _columnsSystem.put("display_alwaysOn", new TableInfo.Column("display_alwaysOn", "INTEGER", true, 0));
        _columnsSystem.put("calibration_nodes", new TableInfo.Column("calibration_nodes", "INTEGER", true, 0));
        _columnsSystem.put("goniometer_type", new TableInfo.Column("goniometer_type", "INTEGER", true, 0));
        _columnsSystem.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsSystem.put("user_first_name", new TableInfo.Column("user_first_name", "TEXT", false, 0));
        _columnsSystem.put("user_last_name", new TableInfo.Column("user_last_name", "TEXT", false, 0));
        _columnsSystem.put("user_gender", new TableInfo.Column("user_gender", "INTEGER", true, 0));
        _columnsSystem.put("user_institute", new TableInfo.Column("user_institute", "TEXT", false, 0));
        _columnsSystem.put("user_biography", new TableInfo.Column("user_biography", "TEXT", false, 0));
        _columnsSystem.put("user_mobile", new TableInfo.Column("user_mobile", "TEXT", false, 0));
        _columnsSystem.put("user_mail", new TableInfo.Column("user_mail", "TEXT", false, 0));
        _columnsSystem.put("isLogin", new TableInfo.Column("isLogin", "INTEGER", true, 0));
        _columnsSystem.put("sensor_imu", new TableInfo.Column("sensor_imu", "INTEGER", true, 0));
        _columnsSystem.put("sensor_gps", new TableInfo.Column("sensor_gps", "INTEGER", true, 0));
        _columnsSystem.put("sensor_ecg", new TableInfo.Column("sensor_ecg", "INTEGER", true, 0));
        _columnsSystem.put("sensor_heart_rate", new TableInfo.Column("sensor_heart_rate", "INTEGER", true, 0));
        _columnsSystem.put("sensor_barometer", new TableInfo.Column("sensor_barometer", "INTEGER", true, 0));
        _columnsSystem.put("acc_range", new TableInfo.Column("acc_range", "INTEGER", true, 0));
        _columnsSystem.put("tracker_sample_rate", new TableInfo.Column("tracker_sample_rate", "INTEGER", true, 0));
        _columnsSystem.put("record_type", new TableInfo.Column("record_type", "INTEGER", true, 0));
        _columnsSystem.put("store_type", new TableInfo.Column("store_type", "INTEGER", true, 0));
        _columnsSystem.put("show_3d", new TableInfo.Column("show_3d", "INTEGER", true, 0));
        _columnsSystem.put("show_hr", new TableInfo.Column("show_hr", "INTEGER", true, 0));
        _columnsSystem.put("show_acc", new TableInfo.Column("show_acc", "INTEGER", true, 0));
        _columnsSystem.put("show_gr", new TableInfo.Column("show_gr", "INTEGER", true, 0));
        _columnsSystem.put("show_mg", new TableInfo.Column("show_mg", "INTEGER", true, 0));
        _columnsSystem.put("show_gps", new TableInfo.Column("show_gps", "INTEGER", true, 0));
        _columnsSystem.put("show_br", new TableInfo.Column("show_br", "INTEGER", true, 0));
        // The system table is expected to declare no foreign keys and no indexes.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSystem = new TableInfo("system", _columnsSystem, _foreignKeysSystem, _indicesSystem);
        // Reads the live column, key and index definitions of the system table from the opened
        // file for comparison.
        final TableInfo _existingSystem = TableInfo.read(_db, "system");
        // Equality covers column names, types, nullability and key positions, so an extra, missing
        // or retyped column triggers the exception.
        if (! _infoSystem.equals(_existingSystem)) {
          throw new IllegalStateException("Migration didn't properly handle system(com.britetra.vertex.Utility.Room.entities.sysEntity).\n"
                  + " Expected:\n" + _infoSystem + "\n"
                  + " Found:\n" + _existingSystem);
        }
        // Same check for user with its 13 columns. Here birthday is NOT NULL, unlike the nullable
        // birthday in record.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUser.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsUser.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsUser.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0));
        _columnsUser.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsUser.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsUser.put("record", new TableInfo.Column("record", "INTEGER", true, 0));
        _columnsUser.put("sync_userId", new TableInfo.Column("sync_userId", "TEXT", false, 0));
        _columnsUser.put("isSyncedUser", new TableInfo.Column("isSyncedUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.britetra.vertex.Utility.Room.entities.userEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Record check with 33 columns. It carries its own type, gender, name, birthday, image,
        // weight, height, sync_userId and isSyncedUser columns, which are validated independently
        // of the user table.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(33);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecord.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsRecord.put("record_type", new TableInfo.Column("record_type", "INTEGER", true, 0));
        _columnsRecord.put("record_imported", new TableInfo.Column("record_imported", "INTEGER", true, 0));
        _columnsRecord.put("record_synced", new TableInfo.Column("record_synced", "INTEGER", true, 0));
        _columnsRecord.put("body_location", new TableInfo.Column("body_location", "INTEGER", true, 0));
        _columnsRecord.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsRecord.put("raw", new TableInfo.Column("raw", "TEXT", false, 0));
        _columnsRecord.put("sample_rate", new TableInfo.Column("sample_rate", "INTEGER", true, 0));
        _columnsRecord.put("goniometer_angle", new TableInfo.Column("goniometer_angle", "TEXT", false, 0));
        _columnsRecord.put("goniometer_speed", new TableInfo.Column("goniometer_speed", "TEXT", false, 0));
        _columnsRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsRecord.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsRecord.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
        _columnsRecord.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
        _columnsRecord.put("rep_duration", new TableInfo.Column("rep_duration", "INTEGER", true, 0));
        _columnsRecord.put("rep_distance", new TableInfo.Column("rep_distance", "REAL", true, 0));
        _columnsRecord.put("rep_energy", new TableInfo.Column("rep_energy", "REAL", true, 0));
        _columnsRecord.put("rep_maxSpeed", new TableInfo.Column("rep_maxSpeed", "REAL", true, 0));
        _columnsRecord.put("rep_noSprint", new TableInfo.Column("rep_noSprint", "INTEGER", true, 0));
        _columnsRecord.put("rep_changeDirection", new TableInfo.Column("rep_changeDirection", "INTEGER", true, 0));
        _columnsRecord.put("rep_acceleration", new TableInfo.Column("rep_acceleration", "REAL", true, 0));
        _columnsRecord.put("rep_deceleration", new TableInfo.Column("rep_deceleration", "REAL", true, 0));
        _columnsRecord.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRecord.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsRecord.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsRecord.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        // Not-null flag is false here, matching the record CREATE statement, where birthday has no
        // NOT NULL.
        _columnsRecord.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0));
        _columnsRecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsRecord.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsRecord.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsRecord.put("sync_userId", new TableInfo.Column("sync_userId", "TEXT", false, 0));
        _columnsRecord.put("isSyncedUser", new TableInfo.Column("isSyncedUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(com.britetra.vertex.Utility.Room.entities.recordEntity).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
      }
    }, "0c3456cd22d72270ff05f931eba80423", "0d9ca7af82335bee7010cc254a7e8cd1");
    // Packages the context, the file name from the Room configuration and the RoomOpenHelper
    // callback. The configured factory then creates the helper, so the schema logic above runs
    // whenever that helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers the three tables by name for change tracking. Names must match the CREATE
    // statements exactly, and a table left out of this list cannot be observed.
    return new InvalidationTracker(this, "system","user","record");
  }

  // Deletes every row in the three app tables and leaves their schema and the identity row intact,
  // then flushes the write-ahead log and compacts the file.
  @Override
  public void clearAllTables() {
    // Room's main-thread guard; it honors the allowMainThreadQueries setting made in AppDatabase.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // A single transaction makes the three DELETEs succeed or fail together. If one throws,
      // setTransactionSuccessful is skipped and endTransaction rolls them all back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `system`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `record`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, closing this transaction before the maintenance steps below.
      super.endTransaction();
      // Forces a full checkpoint so deleted pages move from the write-ahead log into the main
      // file. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open. For example, a call made from within runInTransaction
      // leaves inTransaction true here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy init: after the first call, the unlocked read returns the cached DAO.
  // Otherwise the null check is repeated under the lock on this database, so racing threads create
  // only one userDao_Impl.
  @Override
  public userDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new userDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same lazy, locked creation as userDao, using the same lock object, so DAO construction is
  // serialized across all three accessors.
  @Override
  public recordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new recordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  // As above. Once set, the field is never reset here, so the same sysDao_Impl is returned for the
  // life of this database object.
  @Override
  public sysDao sysDao() {
    if (_sysDao != null) {
      return _sysDao;
    } else {
      synchronized(this) {
        if(_sysDao == null) {
          _sysDao = new sysDao_Impl(this);
        }
        return _sysDao;
      }
    }
  }
}
