/*
 * Stores, changes and reads rows of the `record` table for Room, copying each row to and from a
 * recordEntity one column at a time through the RoomDatabase passed to the constructor. The
 * constructor sets up one insertion adapter and eight reusable write statements. Each write method
 * takes its statement, binds every placeholder in SQL order, runs it inside a transaction and
 * hands it back in a finally block. Each read method fills a pooled RoomSQLiteQuery, runs it,
 * finds column indexes by name, copies every row into a new recordEntity, and closes the cursor
 * and releases the query in finally. Flags are stored as 0/1 integers, and birthday is the one
 * numeric value that can be NULL. The join reads set the selected user columns after the record's
 * own fields, so those are the values the returned entities hold.
 */
package com.britetra.vertex.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.vertex.Utility.Room.entities.recordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs synchronously on the calling thread against __db and returns only when its
 * statement or query has finished. The class keeps no data of its own between calls, only the
 * prepared statement holders, so one instance can serve every caller of the record table.
 */
public final class recordDao_Impl implements recordDao {
  /**
   * The database that every statement, query and transaction here goes through. The insertion
   * adapter and all shared statements are bound to this same instance, so writes from add() and
   * from the update methods share its transaction handling.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT for the record table and the mapping from recordEntity getters to its 33
   * placeholders. add() is the only method here that uses it.
   */
  private final EntityInsertionAdapter<recordEntity> __insertionAdapterOfrecordEntity;

  /**
   * Reusable DELETE keyed by id. deleteByID takes it with acquire() and must give it back with
   * release(), which it does in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  /**
   * Reusable DELETE with no WHERE clause, used by deleteAll to empty the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable UPDATE of note and date for one id, used only by updateRecord.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecord;

  /**
   * Reusable UPDATE of the time column for one id, used only by updateTime.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  /**
   * Reusable UPDATE of user_id, body_location and record_type for one id, used only by editRecord.
   */
  private final SharedSQLiteStatement __preparedStmtOfEditRecord;

  /**
   * Reusable UPDATE that writes the three sync columns of one row in a single statement, used only
   * by setSync_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetSync_id;

  /**
   * Reusable UPDATE of the eight report columns of one row, used only by setReport.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetReport;

  /**
   * Reusable UPDATE of the raw column of one row, used only by setRaw.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetRaw;

  /**
   * Only builds the statement holders and stores the database. Each holder supplies its SQL
   * through createQuery, and the statement is compiled when it is first acquired, so this
   * constructor does not touch the database.
   */
  public recordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter supplies two things: the INSERT text in createQuery and the copying of field
    // values in bind. Its insert method calls bind once per entity on the same compiled statement.
    this.__insertionAdapterOfrecordEntity = new EntityInsertionAdapter<recordEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind(): id is 1 and
        // isSyncedUser is 33, so adding or moving a column means renumbering every later bind
        // call. nullif(?, 0) turns an id of 0 into NULL. An entity with id 0 is therefore inserted
        // with a NULL id, and the database picks the key when id is an integer primary key, while
        // an entity with id 7 is inserted as 7. OR ABORT makes a constraint conflict fail the
        // statement with an exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `record`(`id`,`user_id`,`record_type`,`record_imported`,`record_synced`,`body_location`,`note`,`raw`,`sample_rate`,`goniometer_angle`,`goniometer_speed`,`time`,`date`,`isSynced`,`sync_id`,`rep_duration`,`rep_distance`,`rep_energy`,`rep_maxSpeed`,`rep_noSprint`,`rep_changeDirection`,`rep_acceleration`,`rep_deceleration`,`type`,`gender`,`first_name`,`last_name`,`birthday`,`image`,`weight`,`height`,`sync_userId`,`isSyncedUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, recordEntity value) {
        // The id is bound as given; the nullif in the SQL, not this line, maps 0 to NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUser_id());
        stmt.bindLong(3, value.getRecord_type());
        stmt.bindLong(4, value.getRecord_imported());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers below treat any nonzero value as true.
        final int _tmp;
        _tmp = value.isRecord_synced() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getBody_location());
        // Nullable text fields bind an explicit NULL because bindString does not accept a null
        // value. The same pattern repeats for raw, the goniometer strings, sync_id, the names,
        // image and sync_userId.
        if (value.getNote() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNote());
        }
        if (value.getRaw() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRaw());
        }
        // Primitive int and long getters cannot be null, so columns such as sample_rate, time and
        // date always receive a number.
        stmt.bindLong(9, value.getSample_rate());
        if (value.getGoniometer_angle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGoniometer_angle());
        }
        if (value.getGoniometer_speed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGoniometer_speed());
        }
        // time and date are bound as 64-bit integers here, and the readers read them back with
        // getLong.
        stmt.bindLong(12, value.getTime());
        stmt.bindLong(13, value.getDate());
        final int _tmp_1;
        _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getSync_id() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSync_id());
        }
        // rep_duration is bound as a long. The double metrics use bindDouble so fractional values
        // keep their precision, and the count metrics rep_noSprint and rep_changeDirection use
        // bindLong.
        stmt.bindLong(16, value.getRep_duration());
        stmt.bindDouble(17, value.getRep_distance());
        stmt.bindDouble(18, value.getRep_energy());
        stmt.bindDouble(19, value.getRep_maxSpeed());
        stmt.bindLong(20, value.getRep_noSprint());
        stmt.bindLong(21, value.getRep_changeDirection());
        stmt.bindDouble(22, value.getRep_acceleration());
        stmt.bindDouble(23, value.getRep_deceleration());
        // type and gender come from the entity's own fields. The join reads later may overwrite
        // these values in the entities they return with values from the user table.
        stmt.bindLong(24, value.getType());
        stmt.bindLong(25, value.getGender());
        if (value.getFirstName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getLastName());
        }
        // birthday is a boxed Long, the only numeric field that bind checks for null, so an absent
        // birthday is stored as NULL rather than as a number.
        if (value.getBirthday() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getBirthday());
        }
        if (value.getImage() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getImage());
        }
        stmt.bindLong(30, value.getWeight());
        stmt.bindLong(31, value.getHeight());
        if (value.getSync_userId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getSync_userId());
        }
        // The last flag, isSyncedUser, goes into placeholder 33, the final one in the column list
        // above.
        final int _tmp_2;
        _tmp_2 = value.isSyncedUser() ? 1 : 0;
        stmt.bindLong(33, _tmp_2);
      }
    };
    // createQuery only supplies the SQL; the compiled statement is created and cached by
    // SharedSQLiteStatement when deleteByID first acquires it.
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM record WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A DELETE without a WHERE clause removes every row of the record table.
        final String _query = "DELETE FROM record";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is note, date, id, and updateRecord binds the values at positions
        // 1, 2 and 3 to match.
        final String _query = "UPDATE record SET note = ?, date =? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // time is placeholder 1 and id is placeholder 2.
        final String _query = "UPDATE record SET time = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfEditRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is user_id, body_location, record_type, then id at position 4.
        final String _query = "UPDATE record SET user_id = ?, body_location =? , record_type =? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetSync_id = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run sync_userId, isSynced, sync_id, id. This is not the order of
        // setSync_id's parameters, so that method binds by these SQL positions, not by parameter
        // position.
        final String _query = "UPDATE record SET sync_userId=?, isSynced =?, sync_id = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: the eight report values in the order written here, then id at
        // position 9. setReport binds them in exactly this sequence.
        final String _query = "UPDATE record SET rep_duration =?, rep_distance = ?, rep_energy = ?, rep_maxSpeed = ?, rep_noSprint = ?, rep_changeDirection = ?, rep_acceleration = ?, rep_deceleration = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRaw = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // raw is placeholder 1 and id is placeholder 2.
        final String _query = "UPDATE record SET raw =? WHERE id =?";
        return _query;
      }
    };
  }

  /**
   * Inserts all given entities in one transaction. The adapter's insert loops over the array and
   * binds each entity into the shared INSERT, and the transaction is marked successful only after
   * every row has been written. If any insert throws, endTransaction runs without that mark and
   * every row of this call is rolled back. For example, add(a, b, c) where b hits a constraint
   * leaves none of the three stored. An empty array commits an empty transaction.
   */
  @Override
  public void add(final recordEntity... value) {
    // The transaction is opened before the first insert so that all rows of the batch commit or
    // roll back together.
    __db.beginTransaction();
    try {
      __insertionAdapterOfrecordEntity.insert(value);
      // Marking success as the last step inside try means only a fully completed batch is
      // committed.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits when the transaction was marked successful and rolls back
      // otherwise. It sits in finally so the transaction is closed even when an insert throws.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the given id. An id that matches no row deletes nothing and raises no
   * error, because the affected-row count from executeUpdateDelete is ignored.
   */
  @Override
  public void deleteByID(final int id) {
    // Takes the shared compiled statement, or a fresh one when the cached statement is still held
    // elsewhere. Every placeholder is bound before executing, so no value from an earlier call is
    // reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // Binding is done before the transaction starts; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release follows endTransaction in finally, so the statement goes back for reuse even when
      // the delete throws. Without the release, the cached statement stays marked as in use and
      // every later acquire has to compile a new one.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  /**
   * Empties the record table with one statement in one transaction. On a table that is already
   * empty it changes nothing and does not fail.
   */
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // There are no placeholders, so the statement runs as acquired.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement in finally keeps the cached copy available for the next deleteAll.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Rewrites the note and date of the row with the given id and leaves its other columns as they
   * are. A null note or date stores NULL in that column, and an id with no row changes nothing.
   */
  @Override
  public void updateRecord(final int id, final String note, final String date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecord.acquire();
    // Each placeholder index is set just before its bind: 1 for note, 2 for date, 3 for id.
    int _argIndex = 1;
    if (note == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, note);
    }
    _argIndex = 2;
    // date is bound through bindString, so it is stored as whatever text the caller passes.
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally, so an exception in execution does not leave the shared
      // statement locked.
      __preparedStmtOfUpdateRecord.release(_stmt);
    }
  }

  /**
   * Sets the time column of a single row. It is a one-column counterpart to updateRecord and
   * leaves note and date unchanged.
   */
  @Override
  public void updateTime(final int id, final long time) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    int _argIndex = 1;
    // time is placeholder 1 and id is placeholder 2. Swapping these two binds would write the id
    // into time and match the time value against id.
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  /**
   * Reassigns the user, body location and record type of one row. The parameters arrive with id
   * first, but id is bound last at placeholder 4 to match the WHERE clause.
   */
  @Override
  public void editRecord(final int id, final int user_id, final int body_location,
      final int record_type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfEditRecord.acquire();
    int _argIndex = 1;
    // Bind order follows the SET list: user_id is 1, body_location is 2, record_type is 3.
    _stmt.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, body_location);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, record_type);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, id);
    // The single UPDATE runs in its own transaction, so the three columns change together.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfEditRecord.release(_stmt);
    }
  }

  /**
   * Writes the result of a sync for one row. sync_userId, the isSynced flag and sync_id are set by
   * one UPDATE, so a reader never sees one of them changed without the others. Null ids store
   * NULL; for example, setSync_id(5, null, null, false) clears both ids and the flag of row 5.
   */
  @Override
  public void setSync_id(final int id, final String sync_userId, final String sync_id,
      final boolean isSynced) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSync_id.acquire();
    int _argIndex = 1;
    // sync_userId takes placeholder 1 even though it is the second parameter.
    if (sync_userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sync_userId);
    }
    _argIndex = 2;
    // The flag becomes 1 or 0 for placeholder 2, using the same encoding bind() uses for isSynced.
    final int _tmp = isSynced ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // sync_id, the third parameter, goes into placeholder 3, and the id follows at 4.
    if (sync_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sync_id);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to its holder whether the update succeeded or threw.
      __preparedStmtOfSetSync_id.release(_stmt);
    }
  }

  /**
   * Overwrites all eight report columns of one row at once. There is no partial form, so a caller
   * that changes one metric must pass the current values of the other seven. Integer values go
   * through bindLong and fractional ones through bindDouble; id is placeholder 9.
   */
  @Override
  public void setReport(final int id, final long rep_duration, final double rep_distance,
      final double rep_energy, final double rep_maxSpeed, final int rep_noSprint,
      final int rep_changeDirection, final double rep_acceleration, final double rep_deceleration) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetReport.acquire();
    int _argIndex = 1;
    // rep_duration is a long and keeps its full 64-bit range in bindLong.
    _stmt.bindLong(_argIndex, rep_duration);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, rep_distance);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, rep_energy);
    _argIndex = 4;
    _stmt.bindDouble(_argIndex, rep_maxSpeed);
    _argIndex = 5;
    // The two counters are ints, widened to long for bindLong.
    _stmt.bindLong(_argIndex, rep_noSprint);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, rep_changeDirection);
    _argIndex = 7;
    _stmt.bindDouble(_argIndex, rep_acceleration);
    _argIndex = 8;
    _stmt.bindDouble(_argIndex, rep_deceleration);
    _argIndex = 9;
    // id comes last, matching the WHERE clause after the eight SET columns.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally like every other shared statement here.
      __preparedStmtOfSetReport.release(_stmt);
    }
  }

  /**
   * Replaces the raw column of one row; a null value stores NULL. getRaw reads the same column
   * back, and isDuplicated compares against it.
   */
  @Override
  public void setRaw(final int id, final String raw) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRaw.acquire();
    int _argIndex = 1;
    // A null raw needs bindNull because bindString does not accept null.
    if (raw == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, raw);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the statement back so the next setRaw can reuse it.
      __preparedStmtOfSetRaw.release(_stmt);
    }
  }

  /**
   * Returns every record row with the latest date first, as fully filled entities. An empty table
   * gives an empty list, not null. Only date is sorted on, so rows with equal dates come back in
   * no guaranteed order.
   */
  @Override
  public List<recordEntity> getAll() {
    final String _sql = "SELECT * FROM record order by date desc";
    // The SQL has no placeholders, so the pooled query is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are found by name once, before the loop, so each row only does positional
      // reads. A renamed or missing column throws IllegalArgumentException here, before any row is
      // read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      // The list is sized to the cursor's row count so it does not have to grow while being
      // filled.
      final List<recordEntity> _result = new ArrayList<recordEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs on an empty result.
      while (_cursor.moveToNext()) {
        final recordEntity _item;
        _item = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _item.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _item.setRecord_imported(_tmpRecord_imported);
        // Flags are read as int, and any nonzero value becomes true: 1 gives true, 0 gives false,
        // 2 gives true.
        final boolean _tmpRecord_synced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        _tmpRecord_synced = _tmp != 0;
        _item.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _item.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _item.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _item.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _item.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _item.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp1;
        _tmp1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp1 != 0;
        _item.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _item.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _item.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _item.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _item.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _item.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _item.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _item.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _item.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _item.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _item.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _item.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        // birthday is checked with isNull before getLong, so a NULL stays a null Long instead of
        // being read as a number.
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _item.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _item.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp2;
        _tmp2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp2 != 0;
        _item.setSyncedUser(_tmpSyncedUser);
        // Each row gets its own new entity, so the list never holds the same object twice.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, whether the mapping
      // finishes or throws. Once released, the query object goes back to the pool and must not be
      // used again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only the records whose user_id matches a row of the user table, highest record id
   * first; the INNER JOIN leaves out records without such a user. Besides all record columns it
   * selects first_name, last_name, gender, type and birthday from user. Those values are set on
   * each entity after the record's own fields, so they are what the entity holds when returned.
   */
  @Override
  public List<recordEntity> getFullList() {
    // record.* is followed by five user columns whose names also appear in record, so the result
    // has two columns with each of those names.
    final String _sql = "SELECT record.*, user.first_name,user.last_name,user.gender,user.type,user.birthday FROM record INNER JOIN user ON record.user_id = user.id order by record.id Desc";
    // No placeholders, so the argument count is 0, as in getAll.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      // Index lookups for the joined user columns. The values read through these indexes are set
      // after the record's fields.
      final int _cursorIndexOfFirstName1 = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName1 = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfGender1 = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfType1 = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBirthday1 = _cursor.getColumnIndexOrThrow("birthday");
      // Sized to the joined row count, which can be smaller than the record table because of the
      // INNER JOIN.
      final List<recordEntity> _result = new ArrayList<recordEntity>(_cursor.getCount());
      // On an empty join the loop never runs and the empty list is returned.
      while (_cursor.moveToNext()) {
        final recordEntity _item;
        _item = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _item.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _item.setRecord_imported(_tmpRecord_imported);
        // Same 0/1 decoding as in getAll: any nonzero record_synced reads as true.
        final boolean _tmpRecord_synced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        _tmpRecord_synced = _tmp != 0;
        _item.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _item.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _item.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _item.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _item.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _item.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp_1 != 0;
        _item.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _item.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _item.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _item.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _item.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _item.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _item.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _item.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _item.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _item.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _item.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _item.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        // The record-side birthday keeps NULL as null; the joined value read below replaces it
        // anyway.
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _item.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _item.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp_2 != 0;
        _item.setSyncedUser(_tmpSyncedUser);
        // These setters run after the record-side ones, so on return the entity's names, gender,
        // type and birthday carry the values read through these second indexes.
        final String _tmpFirst_name_1;
        _tmpFirst_name_1 = _cursor.getString(_cursorIndexOfFirstName1);
        _item.setFirstName(_tmpFirst_name_1);
        final String _tmpLast_name_1;
        _tmpLast_name_1 = _cursor.getString(_cursorIndexOfLastName1);
        _item.setLastName(_tmpLast_name_1);
        final int _tmpGender_1;
        _tmpGender_1 = _cursor.getInt(_cursorIndexOfGender1);
        _item.setGender(_tmpGender_1);
        final int _tmpType_1;
        _tmpType_1 = _cursor.getInt(_cursorIndexOfType1);
        _item.setType(_tmpType_1);
        final Long _tmpBirthday_1;
        // The joined birthday gets the same isNull check, so a NULL leaves the entity's birthday
        // null.
        if (_cursor.isNull(_cursorIndexOfBirthday1)) {
          _tmpBirthday_1 = null;
        } else {
          _tmpBirthday_1 = _cursor.getLong(_cursorIndexOfBirthday1);
        }
        _item.setBirthday(_tmpBirthday_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and query are freed in finally, as in every read method here.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the given id, or null when none exists, so callers must handle null. Only
   * the first row is read, which is the only row when id is unique.
   */
  @Override
  public recordEntity getRecordById(final int id) {
    final String _sql = "SELECT * FROM record WHERE id =?";
    // An argument count of 1 matches the single placeholder, which the next line binds to the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved even when no row matches; a schema mismatch throws before the empty
      // check.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      final recordEntity _result;
      // moveToFirst returns false on an empty result, which selects the null branch below.
      if (_cursor.moveToFirst()) {
        _result = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _result.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _result.setRecord_imported(_tmpRecord_imported);
        final boolean _tmpRecord_synced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        // Nonzero means true, as in the list readers.
        _tmpRecord_synced = _tmp != 0;
        _result.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _result.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _result.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _result.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _result.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _result.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp_1 != 0;
        _result.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _result.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _result.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _result.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _result.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _result.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _result.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _result.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _result.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _result.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        // A NULL birthday is kept as null.
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _result.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _result.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp_2 != 0;
        _result.setSyncedUser(_tmpSyncedUser);
      } else {
        // No matching row means the method returns null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query are freed in finally on both the found and not-found paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads only the raw column of one row, without mapping the other columns. It returns null when
   * no row has that id; otherwise it returns what getString gives for the stored value.
   */
  @Override
  public String getRaw(final int id) {
    final String _sql = "SELECT raw FROM record WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Column 0 is raw, because it is the only selected column.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // A missing row gives null, the same value a caller sees for a stored NULL, so the two
        // cases cannot be told apart from the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports whether a row with record_type 0 already holds exactly this raw text. It reads the id
   * of the first match and answers true when that id is nonzero, so a first matching id of 12
   * gives true, and false when nothing matches. A null raw binds NULL, and raw = NULL is never
   * true in SQL, so no row matches and the result is false.
   */
  @Override
  public boolean isDuplicated(final String raw) {
    // Only rows whose record_type is 0 are compared; rows of other types never count as
    // duplicates, even with identical raw text.
    final String _sql = "SELECT id FROM record WHERE record_type =0 AND raw=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (raw == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, raw);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // Only the first matching row is looked at; further matches do not change the answer.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one record joined to its user, or null when the id is missing or its user_id has no
   * user row. Besides record.*, it selects image, the names, gender, type, birthday, height,
   * weight, sync_userId and isSyncedUser from user. Those are set on the entity after the record's
   * own fields, so they are the final values.
   */
  @Override
  public recordEntity getRecordById_full(final int id) {
    // Ten user columns are added after record.*, each with a name that also exists in record, and
    // the id placeholder filters on record.id.
    final String _sql = "SELECT record.*, user.image,user.first_name,user.last_name,user.gender,user.type,user.birthday,user.height,user.weight, user.sync_userId, user.isSyncedUser FROM record INNER JOIN user ON record.user_id = user.id WHERE record.id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is the record id; the join condition needs no binding.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      // Lookups for the ten joined user columns. The values read through them are applied after
      // the record's fields.
      final int _cursorIndexOfImage1 = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfFirstName1 = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName1 = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfGender1 = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfType1 = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBirthday1 = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfHeight1 = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWeight1 = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfSyncUserId1 = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser1 = _cursor.getColumnIndexOrThrow("isSyncedUser");
      final recordEntity _result;
      // With no matching record, or a record whose user is missing, moveToFirst is false and null
      // is returned.
      if (_cursor.moveToFirst()) {
        _result = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _result.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _result.setRecord_imported(_tmpRecord_imported);
        final boolean _tmpRecord_synced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        _tmpRecord_synced = _tmp != 0;
        _result.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _result.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _result.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _result.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _result.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _result.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp_1 != 0;
        _result.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _result.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _result.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _result.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _result.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _result.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _result.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _result.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _result.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _result.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _result.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _result.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp_2 != 0;
        _result.setSyncedUser(_tmpSyncedUser);
        // The joined user columns are applied last, so these reads decide the returned entity's
        // image, names, gender, type, birthday, height, weight and both sync user fields.
        final String _tmpImage_1;
        _tmpImage_1 = _cursor.getString(_cursorIndexOfImage1);
        _result.setImage(_tmpImage_1);
        final String _tmpFirst_name_1;
        _tmpFirst_name_1 = _cursor.getString(_cursorIndexOfFirstName1);
        _result.setFirstName(_tmpFirst_name_1);
        final String _tmpLast_name_1;
        _tmpLast_name_1 = _cursor.getString(_cursorIndexOfLastName1);
        _result.setLastName(_tmpLast_name_1);
        final int _tmpGender_1;
        _tmpGender_1 = _cursor.getInt(_cursorIndexOfGender1);
        _result.setGender(_tmpGender_1);
        final int _tmpType_1;
        _tmpType_1 = _cursor.getInt(_cursorIndexOfType1);
        _result.setType(_tmpType_1);
        // The joined birthday uses the same isNull check, so a missing birthday on the user row
        // leaves the entity's birthday null.
        final Long _tmpBirthday_1;
        if (_cursor.isNull(_cursorIndexOfBirthday1)) {
          _tmpBirthday_1 = null;
        } else {
          _tmpBirthday_1 = _cursor.getLong(_cursorIndexOfBirthday1);
        }
        _result.setBirthday(_tmpBirthday_1);
        final int _tmpHeight_1;
        _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight1);
        _result.setHeight(_tmpHeight_1);
        final int _tmpWeight_1;
        _tmpWeight_1 = _cursor.getInt(_cursorIndexOfWeight1);
        _result.setWeight(_tmpWeight_1);
        final String _tmpSync_userId_1;
        _tmpSync_userId_1 = _cursor.getString(_cursorIndexOfSyncUserId1);
        _result.setSync_userId(_tmpSync_userId_1);
        // The joined flag is decoded the same way, with nonzero as true.
        final boolean _tmpSyncedUser_1;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSyncedUser1);
        _tmpSyncedUser_1 = _tmp_3 != 0;
        _result.setSyncedUser(_tmpSyncedUser_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are freed in finally whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the highest id, or null when the table is empty. When ids are assigned by
   * the database on insert, this is the row with the largest key, which is not necessarily the
   * latest insert if a larger id was inserted explicitly.
   */
  @Override
  public recordEntity getLastRecord() {
    // LIMIT 1 after sorting by id DESC leaves at most one row, so moveToFirst alone decides
    // between an entity and null.
    final String _sql = "SELECT * FROM record ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      final recordEntity _result;
      // An empty table gives no row and the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _result.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _result.setRecord_imported(_tmpRecord_imported);
        final boolean _tmpRecord_synced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        // Nonzero record_synced reads as true.
        _tmpRecord_synced = _tmp != 0;
        _result.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _result.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _result.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _result.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _result.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _result.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp_1 != 0;
        _result.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _result.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _result.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _result.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _result.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _result.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _result.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _result.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _result.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _result.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        // A NULL birthday stays null on the returned entity.
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _result.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _result.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp_2 != 0;
        _result.setSyncedUser(_tmpSyncedUser);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are released on every path out of the method.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all records of one user, highest id first. A user with no records gives an empty list.
   * There is no join, so the user fields on each entity come only from the record row itself.
   */
  @Override
  public List<recordEntity> getAllRecordsByUserid(final int user_id) {
    final String _sql = "SELECT * FROM record Where user_id=? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // user_id fills the single placeholder; a user_id with no records simply yields no rows.
    _statement.bindLong(_argIndex, user_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
      final int _cursorIndexOfRecordImported = _cursor.getColumnIndexOrThrow("record_imported");
      final int _cursorIndexOfRecordSynced = _cursor.getColumnIndexOrThrow("record_synced");
      final int _cursorIndexOfBodyLocation = _cursor.getColumnIndexOrThrow("body_location");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfRaw = _cursor.getColumnIndexOrThrow("raw");
      final int _cursorIndexOfSampleRate = _cursor.getColumnIndexOrThrow("sample_rate");
      final int _cursorIndexOfGoniometerAngle = _cursor.getColumnIndexOrThrow("goniometer_angle");
      final int _cursorIndexOfGoniometerSpeed = _cursor.getColumnIndexOrThrow("goniometer_speed");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
      final int _cursorIndexOfSyncId = _cursor.getColumnIndexOrThrow("sync_id");
      final int _cursorIndexOfRepDuration = _cursor.getColumnIndexOrThrow("rep_duration");
      final int _cursorIndexOfRepDistance = _cursor.getColumnIndexOrThrow("rep_distance");
      final int _cursorIndexOfRepEnergy = _cursor.getColumnIndexOrThrow("rep_energy");
      final int _cursorIndexOfRepMaxSpeed = _cursor.getColumnIndexOrThrow("rep_maxSpeed");
      final int _cursorIndexOfRepNoSprint = _cursor.getColumnIndexOrThrow("rep_noSprint");
      final int _cursorIndexOfRepChangeDirection = _cursor.getColumnIndexOrThrow("rep_changeDirection");
      final int _cursorIndexOfRepAcceleration = _cursor.getColumnIndexOrThrow("rep_acceleration");
      final int _cursorIndexOfRepDeceleration = _cursor.getColumnIndexOrThrow("rep_deceleration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      // The list is sized to the number of the user's rows.
      final List<recordEntity> _result = new ArrayList<recordEntity>(_cursor.getCount());
      // The loop visits each of the user's rows once in id-descending order, so the list keeps
      // that order.
      while (_cursor.moveToNext()) {
        final recordEntity _item;
        _item = new recordEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUser_id(_tmpUser_id);
        final int _tmpRecord_type;
        _tmpRecord_type = _cursor.getInt(_cursorIndexOfRecordType);
        _item.setRecord_type(_tmpRecord_type);
        final int _tmpRecord_imported;
        _tmpRecord_imported = _cursor.getInt(_cursorIndexOfRecordImported);
        _item.setRecord_imported(_tmpRecord_imported);
        final boolean _tmpRecord_synced;
        final int _tmp;
        // Flags decode with any nonzero as true.
        _tmp = _cursor.getInt(_cursorIndexOfRecordSynced);
        _tmpRecord_synced = _tmp != 0;
        _item.setRecord_synced(_tmpRecord_synced);
        final int _tmpBody_location;
        _tmpBody_location = _cursor.getInt(_cursorIndexOfBodyLocation);
        _item.setBody_location(_tmpBody_location);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpRaw;
        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
        _item.setRaw(_tmpRaw);
        final int _tmpSample_rate;
        _tmpSample_rate = _cursor.getInt(_cursorIndexOfSampleRate);
        _item.setSample_rate(_tmpSample_rate);
        final String _tmpGoniometer_angle;
        _tmpGoniometer_angle = _cursor.getString(_cursorIndexOfGoniometerAngle);
        _item.setGoniometer_angle(_tmpGoniometer_angle);
        final String _tmpGoniometer_speed;
        _tmpGoniometer_speed = _cursor.getString(_cursorIndexOfGoniometerSpeed);
        _item.setGoniometer_speed(_tmpGoniometer_speed);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpSynced;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSynced);
        _tmpSynced = _tmp_1 != 0;
        _item.setSynced(_tmpSynced);
        final String _tmpSync_id;
        _tmpSync_id = _cursor.getString(_cursorIndexOfSyncId);
        _item.setSync_id(_tmpSync_id);
        final long _tmpRep_duration;
        _tmpRep_duration = _cursor.getLong(_cursorIndexOfRepDuration);
        _item.setRep_duration(_tmpRep_duration);
        final double _tmpRep_distance;
        _tmpRep_distance = _cursor.getDouble(_cursorIndexOfRepDistance);
        _item.setRep_distance(_tmpRep_distance);
        final double _tmpRep_energy;
        _tmpRep_energy = _cursor.getDouble(_cursorIndexOfRepEnergy);
        _item.setRep_energy(_tmpRep_energy);
        final double _tmpRep_maxSpeed;
        _tmpRep_maxSpeed = _cursor.getDouble(_cursorIndexOfRepMaxSpeed);
        _item.setRep_maxSpeed(_tmpRep_maxSpeed);
        final int _tmpRep_noSprint;
        _tmpRep_noSprint = _cursor.getInt(_cursorIndexOfRepNoSprint);
        _item.setRep_noSprint(_tmpRep_noSprint);
        final int _tmpRep_changeDirection;
        _tmpRep_changeDirection = _cursor.getInt(_cursorIndexOfRepChangeDirection);
        _item.setRep_changeDirection(_tmpRep_changeDirection);
        final double _tmpRep_acceleration;
        _tmpRep_acceleration = _cursor.getDouble(_cursorIndexOfRepAcceleration);
        _item.setRep_acceleration(_tmpRep_acceleration);
        final double _tmpRep_deceleration;
        _tmpRep_deceleration = _cursor.getDouble(_cursorIndexOfRepDeceleration);
        _item.setRep_deceleration(_tmpRep_deceleration);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _item.setGender(_tmpGender);
        final String _tmpFirst_name;
        _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        _item.setFirstName(_tmpFirst_name);
        final String _tmpLast_name;
        _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        _item.setLastName(_tmpLast_name);
        final Long _tmpBirthday;
        // birthday keeps NULL as null.
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _item.setBirthday(_tmpBirthday);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpSync_userId;
        _tmpSync_userId = _cursor.getString(_cursorIndexOfSyncUserId);
        _item.setSync_userId(_tmpSync_userId);
        final boolean _tmpSyncedUser;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedUser);
        _tmpSyncedUser = _tmp_2 != 0;
        _item.setSyncedUser(_tmpSyncedUser);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed in finally.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Answers whether the user has any records: it counts the rows with that user_id and turns the
   * count into a boolean. For example, 3 rows give true and 0 rows give false.
   */
  @Override
  public boolean countRecordByUserid(final int user_id) {
    // COUNT() with no argument counts rows, the same as COUNT(*), and an aggregate without GROUP
    // BY always returns exactly one row.
    final String _sql = "SELECT COUNT() FROM record Where user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any positive count becomes true; only a count of 0 gives false.
        _result = _tmp != 0;
      } else {
        // Reached only if the cursor has no row, which the aggregate above does not produce.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Tells whether any record carries the given sync_id. EXISTS yields exactly one row holding 1 or
   * 0, which maps to true or false. A null sync_id binds NULL, and sync_id = NULL matches nothing
   * in SQL, so the result is false.
   */
  @Override
  public boolean isRecordExist(final String sync_id) {
    // EXISTS stops at the first match, so the answer does not depend on how many rows share the
    // sync_id.
    final String _sql = "SELECT EXISTS(SELECT * FROM record where sync_id=?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sync_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sync_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // 1 from EXISTS becomes true and 0 becomes false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows of the record table. COUNT(id) skips NULL ids and always returns one row, so
   * an empty table gives 0 through the cursor; the else branch only applies if no row comes back.
   */
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(id) FROM record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The count is read as an int from the only column of the only row.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and query are released in finally even for this single-value read.
      _cursor.close();
      _statement.release();
    }
  }
}
