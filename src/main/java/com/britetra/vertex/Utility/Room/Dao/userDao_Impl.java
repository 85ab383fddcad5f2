/*
 * Implements userDao on a RoomDatabase. Whole-entity writes go through the insertion, deletion and
 * update adapters built in the constructor. Single-column changes go through shared prepared
 * statements: each is acquired, bound in the order of its SQL, then run and released by
 * __executeUpdate. Reads all go through __queryUsers, __queryString or __queryInt. These three
 * open a cursor, map its columns and free both cursor and query whatever happens. __bindUser is
 * the single place that fixes the order of the thirteen user columns, and both the insert and the
 * update adapter rely on it.
 */
package com.britetra.vertex.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.vertex.Utility.Room.entities.userEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the user table, kept by hand like recordDao_Impl. Every write runs in its own
 * transaction, every value is bound as a parameter, and every read closes its cursor and releases
 * its query in a finally block.
 */
public final class userDao_Impl implements userDao {
  /**
   * The database every adapter and statement here is built on; all transactions begin and end on
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<userEntity> __insertionAdapterOfuserEntity;

  private final EntityDeletionOrUpdateAdapter<userEntity> __deletionAdapterOfuserEntity;

  private final EntityDeletionOrUpdateAdapter<userEntity> __updateAdapterOfuserEntity;

  /**
   * Each shared statement is handed out by acquire and must be handed back through release, which
   * __executeUpdate always does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

  private final SharedSQLiteStatement __preparedStmtOfSetImage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSyncUser;

  /**
   * Builds every adapter and shared statement once, so each DAO call reuses them; each one
   * supplies its SQL through createQuery.
   */
  public userDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column list and bind indexes stay in the same order: 1 is id up to 13 for isSyncedUser.
    this.__insertionAdapterOfuserEntity = new EntityInsertionAdapter<userEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets the table pick the id of a new user; a given id is kept as it is.
        return "INSERT OR ABORT INTO `user`(`id`,`type`,`gender`,`image`,`first_name`,`last_name`,`note`,`birthday`,`weight`,`height`,`record`,`sync_userId`,`isSyncedUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, userEntity value) {
        __bindUser(stmt, value);
      }
    };
    // Deletes by primary key alone; every other field of the given entity is ignored.
    this.__deletionAdapterOfuserEntity = new EntityDeletionOrUpdateAdapter<userEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, userEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The 13 columns as in the insert, then the id of the row to change as the 14th.
    this.__updateAdapterOfuserEntity = new EntityDeletionOrUpdateAdapter<userEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `user` SET `id` = ?,`type` = ?,`gender` = ?,`image` = ?,`first_name` = ?,`last_name` = ?,`note` = ?,`birthday` = ?,`weight` = ?,`height` = ?,`record` = ?,`sync_userId` = ?,`isSyncedUser` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, userEntity value) {
        __bindUser(stmt, value);
        // The same id fills both the SET and the WHERE parameter, so the row keeps its key: for id
        // 5 the statement runs as `id` = 5 ... WHERE `id` = 5.
        stmt.bindLong(14, value.getId());
      }
    };
    // Changes only these seven columns; image, birthday, record and both sync columns keep their
    // stored values.
    this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run gender, type, names, note, weight, height, then id, which differs
        // from the parameter order of updateUser; the binds below follow this SQL.
        final String _query = "UPDATE user SET gender = ?, type = ?, first_name = ?, last_name = ?, note = ?, weight = ?, height = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET image = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
    // Writes the sync flag and the server id together, so neither can change without the other.
    this.__preparedStmtOfSyncUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET isSyncedUser = ?, sync_userId = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Fills placeholders 1 to 13 in the column order of the insert and update queries; reordering a
   * column in either query needs the same change here.
   */
  private static void __bindUser(SupportSQLiteStatement stmt, userEntity value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getType());
    stmt.bindLong(3, value.getGender());
    __bindString(stmt, 4, value.getImage());
    __bindString(stmt, 5, value.getFirstName());
    __bindString(stmt, 6, value.getLastName());
    __bindString(stmt, 7, value.getNote());
    // The birthday long is bound whole, with no narrowing to int.
    stmt.bindLong(8, value.getBirthday());
    stmt.bindLong(9, value.getWeight());
    stmt.bindLong(10, value.getHeight());
    stmt.bindLong(11, value.getRecord());
    __bindString(stmt, 12, value.getSync_userId());
    // Booleans are stored as 1 and 0; the reader takes any nonzero value as true.
    stmt.bindLong(13, value.isSyncedUser() ? 1 : 0);
  }

  /**
   * Never hands null to bindString; a null value is written as SQL NULL instead.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Inserts all given users in one transaction; a clash with an existing id aborts and keeps none.
   */
  @Override
  public void addUser(final userEntity... setting) {
    __db.beginTransaction();
    try {
      // Takes the whole varargs array; an empty array inserts nothing and the transaction still
      // commits.
      __insertionAdapterOfuserEntity.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final userEntity user) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so a user that is no longer stored is not an error.
      __deletionAdapterOfuserEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row with the user's id. An id that matches no row changes
   * nothing.
   */
  @Override
  public void update(final userEntity user) {
    __db.beginTransaction();
    try {
      __updateAdapterOfuserEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final int id, final int gender, final int ut, final String fn,
      final String ln, final String nt, final double wg, final double hg) {
    // Binds follow the SQL order: gender goes to 1, ut to 2, and so on, with id last at 8.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
    _stmt.bindLong(1, gender);
    _stmt.bindLong(2, ut);
    __bindString(_stmt, 3, fn);
    __bindString(_stmt, 4, ln);
    __bindString(_stmt, 5, nt);
    _stmt.bindDouble(6, wg);
    _stmt.bindDouble(7, hg);
    // id is the WHERE parameter; an id with no row changes nothing and raises no error.
    _stmt.bindLong(8, id);
    __executeUpdate(__preparedStmtOfUpdateUser, _stmt);
  }

  @Override
  public void setImage(final int userID, final String image) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetImage.acquire();
    // A null image clears the column to NULL.
    __bindString(_stmt, 1, image);
    _stmt.bindLong(2, userID);
    __executeUpdate(__preparedStmtOfSetImage, _stmt);
  }

  @Override
  public void deleteUser(final int uid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    // An id with no row deletes nothing.
    _stmt.bindLong(1, uid);
    __executeUpdate(__preparedStmtOfDeleteUser, _stmt);
  }

  /**
   * Removes every user. The ids are AUTOINCREMENT, so users added later get ids above the old
   * highest one.
   */
  @Override
  public void deleteAll() {
    __executeUpdate(__preparedStmtOfDeleteAll, __preparedStmtOfDeleteAll.acquire());
  }

  /**
   * Marks a user as synced or not and stores the server's id for it, in one statement.
   */
  @Override
  public void syncUser(final int id, final boolean synced, final String sync_id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSyncUser.acquire();
    // Stored as 1 or 0, the same encoding __bindUser uses for the full row.
    _stmt.bindLong(1, synced ? 1 : 0);
    __bindString(_stmt, 2, sync_id);
    _stmt.bindLong(3, id);
    __executeUpdate(__preparedStmtOfSyncUser, _stmt);
  }

  /**
   * Runs one prepared statement in its own transaction. If executeUpdateDelete throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back.
   */
  private void __executeUpdate(SharedSQLiteStatement shared, SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction has ended and also on failure, so the shared statement is
      // free for the next acquire.
      shared.release(_stmt);
    }
  }

  @Override
  public List<userEntity> getAll() {
    return __queryUsers(RoomSQLiteQuery.acquire("SELECT * FROM user", 0));
  }

  @Override
  public List<userEntity> getAllByType(final int user_type) {
    // The argument count given to acquire must match the number of ? placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE type = ?", 1);
    _statement.bindLong(1, user_type);
    return __queryUsers(_statement);
  }

  /**
   * Users whose last name matches the pattern with LIKE, so the caller may pass % and _.
   */
  @Override
  public List<userEntity> getByLastname(final String lname) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE last_name LIKE ?", 1);
    if (lname == null) {
      // LIKE NULL is never true in SQL, so a null name yields an empty list.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, lname);
    }
    return __queryUsers(_statement);
  }

  /**
   * The user with the highest id, which is the one added last; null when there is no user.
   */
  @Override
  public userEntity getLastUser() {
    // LIMIT 1 makes the list hold one user at most, so taking element 0 is the whole result.
    final List<userEntity> _list = __queryUsers(RoomSQLiteQuery.acquire("SELECT * FROM user ORDER BY id DESC LIMIT 1", 0));
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * The user with this id, or null when there is none.
   */
  @Override
  public userEntity getUser(final int uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE id = ?", 1);
    _statement.bindLong(1, uid);
    final List<userEntity> _list = __queryUsers(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  /**
   * Turns every row of a query into a userEntity. Column indexes are looked up once by name, and
   * getColumnIndexOrThrow throws if one is missing, so every query passed here must return all
   * thirteen columns, as SELECT * does. No rows gives an empty list, never null. The cursor is
   * closed and the query released even when reading throws.
   */
  private List<userEntity> __queryUsers(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("first_name");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("last_name");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfRecord = _cursor.getColumnIndexOrThrow("record");
      final int _cursorIndexOfSyncUserId = _cursor.getColumnIndexOrThrow("sync_userId");
      final int _cursorIndexOfSyncedUser = _cursor.getColumnIndexOrThrow("isSyncedUser");
      // getCount sizes the list to the exact number of rows.
      final List<userEntity> _result = new ArrayList<userEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final userEntity _item = new userEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item.setImage(_cursor.getString(_cursorIndexOfImage));
        _item.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
        _item.setLastName(_cursor.getString(_cursorIndexOfLastName));
        _item.setNote(_cursor.getString(_cursorIndexOfNote));
        _item.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
        _item.setWeight(_cursor.getInt(_cursorIndexOfWeight));
        _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
        _item.setRecord(_cursor.getInt(_cursorIndexOfRecord));
        _item.setSync_userId(_cursor.getString(_cursorIndexOfSyncUserId));
        _item.setSyncedUser(_cursor.getInt(_cursorIndexOfSyncedUser) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * First name of the user added last, or null when there is no user.
   */
  @Override
  public String getFirstName() {
    // Only first_name is selected, so __queryString reads it from column 0.
    return __queryString(RoomSQLiteQuery.acquire("SELECT first_name FROM user ORDER BY id DESC LIMIT 1", 0));
  }

  /**
   * Image file name of one user. null means no such user or no image.
   */
  @Override
  public String getUserImg(final int userID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT image FROM user WHERE id = ?", 1);
    _statement.bindLong(1, userID);
    return __queryString(_statement);
  }

  /**
   * Id of the user added last, or 0 when there is no user.
   */
  @Override
  public int lastUser() {
    // For an empty table __queryInt finds no row and returns 0.
    return __queryInt(RoomSQLiteQuery.acquire("SELECT id FROM user ORDER BY id DESC LIMIT 1", 0));
  }

  @Override
  public int getCount() {
    // COUNT always returns exactly one row, so the result is 0 for an empty table rather than a
    // missing row.
    return __queryInt(RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM user", 0));
  }

  /**
   * True when a user already carries this server id. A null id never matches.
   */
  @Override
  public boolean isUserExist(final String sync_id) {
    // EXISTS always yields one row holding 0 or 1, which is compared with 0 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM user WHERE sync_userId = ?)", 1);
    if (sync_id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sync_id);
    }
    return __queryInt(_statement) != 0;
  }

  @Override
  public boolean isExist() {
    return __queryInt(RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM user)", 0)) != 0;
  }

  /**
   * Reads column 0 of the first row, or returns null when there is no row; callers must select the
   * wanted value first.
   */
  private String __queryString(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads column 0 of the first row, or returns 0 when there is no row, so "no row" and a stored 0
   * look the same to callers.
   */
  private int __queryInt(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
