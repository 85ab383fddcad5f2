/*
 * Stores and reads one row of app settings and signed-in user data in the SQLite table system
 * through Room. Every update and every read except the row count targets the row whose id is 1, so
 * that row must already exist, for instance through add; until then updates change nothing and
 * reads return null, 0 or false. Each writer acquires a reusable compiled statement, binds
 * arguments in placeholder order inside a transaction, executes, marks success, then ends the
 * transaction and releases the statement. Each reader acquires a pooled query, reads the first
 * cursor row if there is one, and closes the cursor and releases the query in finally.
 */
package com.britetra.vertex.Utility.Room.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britetra.vertex.Utility.Room.entities.sysEntity;

/**
 * Implements sysDao against a single settings row, so no method here takes an id: the key 1 is
 * written into every WHERE clause. Booleans are kept as integers 1 and 0, and strings as TEXT or
 * NULL.
 */
public final class sysDao_Impl implements sysDao {
    /**
     * Database handle shared by every method. It opens and ends transactions for writes and runs
     * the cursor queries for reads.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the full-row INSERT used by add. Its bind order must follow the 31 column
     * names listed in its query.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSysEntity;

    /**
     * Each of the following SharedSQLiteStatement fields holds one fixed UPDATE. Room compiles it
     * on first acquire and reuses it while it is not in use, so each method must release what it
     * acquires.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetRecord_type;

    private final SharedSQLiteStatement __preparedStmtOfSetStore_type;

    private final SharedSQLiteStatement __preparedStmtOfSetToken;

    private final SharedSQLiteStatement __preparedStmtOfSetAcc;

    private final SharedSQLiteStatement __preparedStmtOfSetLivePreference;

    private final SharedSQLiteStatement __preparedStmtOfSetConfig;

    private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

    private final SharedSQLiteStatement __preparedStmtOfSetLogin;

    private final SharedSQLiteStatement __preparedStmtOfSetLogout;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Only defines the statements and the insertion adapter. Their SQL is read through createQuery
     * when a statement is first acquired, so a typo in a query surfaces at the first call, not
     * here.
     */
    public sysDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSysEntity = new EntityInsertionAdapter<sysEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so an entity left with id 0 is inserted
                // without an explicit key; any other id is stored as given. OR ABORT makes a key
                // clash throw, and the transaction in add then rolls back.
                return "INSERT OR ABORT INTO `system`(`id`,`token`,`jalali_calendar`,`display_alwaysOn`,`calibration_nodes`,`goniometer_type`,`user_id`,`user_first_name`,`user_last_name`,`user_gender`,`user_institute`,`user_biography`,`user_mobile`,`user_mail`,`isLogin`,`sensor_imu`,`sensor_gps`,`sensor_ecg`,`sensor_heart_rate`,`sensor_barometer`,`acc_range`,`tracker_sample_rate`,`record_type`,`store_type`,`show_3d`,`show_hr`,`show_acc`,`show_gr`,`show_mg`,`show_gps`,`show_br`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, sysEntity value) {
                // Bind indexes run from 1 to 31 in the column order of the INSERT above.
                // Reordering either side without the other silently stores values in the wrong
                // columns.
                stmt.bindLong(1, value.getId());
                // Nullable strings need bindNull because bindString does not take null. The same
                // check guards token and every user text field below.
                if (value.getToken() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getToken());
                }
                // Booleans become 1 or 0 here, and getPreference reads them back as nonzero means
                // true. For example show_3d true is stored as 1.
                final int _tmp;
                _tmp = value.isJalali_calendar() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isDisplay_alwaysOn() ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
                stmt.bindLong(5, value.getCalibration_nodes());
                stmt.bindLong(6, value.getGoniometer_type());
                stmt.bindLong(7, value.getUser_id());
                if (value.getUser_first_name() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUser_first_name());
                }
                if (value.getUser_last_name() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser_last_name());
                }
                stmt.bindLong(10, value.getUser_gender());
                if (value.getUser_institute() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUser_institute());
                }
                if (value.getUser_biography() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUser_biography());
                }
                if (value.getUser_mobile() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUser_mobile());
                }
                if (value.getUser_mail() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getUser_mail());
                }
                final int _tmp_2;
                _tmp_2 = value.isLogin() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isSensor_imu() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isSensor_gps() ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.isSensor_ecg() ? 1 : 0;
                stmt.bindLong(18, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isSensor_heart_rate() ? 1 : 0;
                stmt.bindLong(19, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.isSensor_barometer() ? 1 : 0;
                stmt.bindLong(20, _tmp_7);
                stmt.bindLong(21, value.getAcc_range());
                stmt.bindLong(22, value.getTracker_sample_rate());
                stmt.bindLong(23, value.getRecord_type());
                stmt.bindLong(24, value.getStore_type());
                final int _tmp_8;
                _tmp_8 = value.isShow_3d() ? 1 : 0;
                stmt.bindLong(25, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.isShow_hr() ? 1 : 0;
                stmt.bindLong(26, _tmp_9);
                final int _tmp_10;
                _tmp_10 = value.isShow_acc() ? 1 : 0;
                stmt.bindLong(27, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.isShow_gr() ? 1 : 0;
                stmt.bindLong(28, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.isShow_mg() ? 1 : 0;
                stmt.bindLong(29, _tmp_12);
                final int _tmp_13;
                _tmp_13 = value.isShow_gps() ? 1 : 0;
                stmt.bindLong(30, _tmp_13);
                final int _tmp_14;
                _tmp_14 = value.isShow_br() ? 1 : 0;
                stmt.bindLong(31, _tmp_14);
            }
        };
        // The UPDATEs from here on all end in WHERE id == 1. If row 1 is absent,
        // executeUpdateDelete changes zero rows and no error is raised.
        this.__preparedStmtOfSetRecord_type = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE system Set record_type =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetStore_type = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE system Set store_type =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetToken = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE system Set token =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetAcc = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE system Set acc_range =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetLivePreference = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order here is show_3d, display_alwaysOn, tracker_sample_rate,
                // acc_range, show_acc, show_mg, show_gr, show_hr, show_gps, show_br and then the
                // five sensor flags. setLivePreference binds by this order, not by its parameter
                // order.
                final String _query = "UPDATE system Set show_3d =?, display_alwaysOn =?, tracker_sample_rate =? , acc_range =? ,show_acc = ?, show_mg =?, show_gr =? , show_hr =? , show_gps =? , show_br =? , sensor_imu =?,sensor_gps =?,sensor_ecg =?,sensor_heart_rate =?,sensor_barometer =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetConfig = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same as the live-preference update, with jalali_calendar and calibration_nodes
                // in front, making 17 placeholders. record_type, store_type, goniometer_type, the
                // token and the user fields are left as they are.
                final String _query = "UPDATE system Set jalali_calendar =?, display_alwaysOn =?, calibration_nodes=?, show_3d =?, tracker_sample_rate =? , acc_range =? ,show_acc = ?, show_mg =?, show_gr =? , show_hr =?, show_gps =? , show_br =? , sensor_imu =?,sensor_gps =?,sensor_ecg =?,sensor_heart_rate =?,sensor_barometer =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rewrites five profile text columns. user_mail, user_gender, user_id, the token
                // and isLogin are not touched here; mail only changes through setLogin or clear.
                final String _query = "UPDATE system Set user_first_name =?, user_last_name =?, user_institute =?, user_biography =?, user_mobile =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetLogin = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Writes the login flag, token and six user text columns in one statement. The
                // order of these placeholders differs from the order of setLogin's parameters.
                final String _query = "UPDATE system Set isLogin =?, token =?, user_first_name =?, user_mobile =?, user_mail =?, user_last_name =?, user_institute =?, user_biography =? WHERE id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetLogout = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Takes no arguments: both values are SQL literals, so this statement is executed
                // without any binding.
                final String _query = "UPDATE system Set isLogin ='false', token='' Where id == 1";
                return _query;
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Resets only user_mail on row 1 to an empty string; all other columns keep their
                // values.
                final String _query = "UPDATE system Set user_mail='' Where id == 1";
                return _query;
            }
        };
    }

    /**
     * Inserts every entity passed in one transaction, so if one insert aborts, none of them are
     * kept.
     */
    @Override
    public void add(sysEntity... sysEntity) {
        __db.beginTransaction();
        try {
            // The adapter binds each entity with the bind method above and runs the INSERT once
            // per entity.
            __insertionAdapterOfSysEntity.insert(sysEntity);
            // Marking success before endTransaction is what commits the transaction; an exception
            // from insert skips this line, and endTransaction then rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates record_type on row 1 only. getRecord_type reads it back and returns 0 when the row
     * is missing.
     */
    @Override
    public void setRecord_type(int record_type) {
        // Acquired before the transaction opens, so the finally block below always has a statement
        // to release, even if beginTransaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetRecord_type.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, record_type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, letting the next caller reuse the compiled
            // statement. Skipping it would make later calls compile a fresh statement each time.
            __preparedStmtOfSetRecord_type.release(_stmt);
        }
    }

    @Override
    public void setStore_type(int store_type) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetStore_type.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, store_type);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetStore_type.release(_stmt);
        }
    }

    /**
     * A null token is stored as SQL NULL, which getToken then returns as null; an empty string is
     * stored as is.
     */
    @Override
    public void setToken(String token) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetToken.acquire();
        __db.beginTransaction();
        try {
            if (token == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, token);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetToken.release(_stmt);
        }
    }

    /**
     * Changes acc_range alone. setLivePreference and setConfig also write this column, so the last
     * of these calls wins.
     */
    @Override
    public void setAcc(int acc) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAcc.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, acc);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetAcc.release(_stmt);
        }
    }

    /**
     * Parameters list show_gr before show_mg, but the query expects show_mg sixth and show_gr
     * seventh. The bindings below follow the query, so callers pass by parameter name and position
     * as declared.
     */
    @Override
    public void setLivePreference(boolean show_3d, boolean alwaysOn, int tracker_sample_rate,
            int acc_range, boolean show_acc, boolean show_gr, boolean show_mg, boolean show_hr,
            boolean show_gps, boolean show_br, boolean sensor_imu, boolean sensor_gps,
            boolean sensor_ecg, boolean sensor_heart_rate, boolean sensor_barometer) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLivePreference.acquire();
        __db.beginTransaction();
        try {
            // _argIndex is set explicitly before each bind, keeping each value tied to its
            // placeholder number rather than to a running counter.
            int _argIndex = 1;
            final int _tmp;
            _tmp = show_3d ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            final int _tmp_1;
            _tmp_1 = alwaysOn ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_1);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, tracker_sample_rate);
            _argIndex = 4;
            _stmt.bindLong(_argIndex, acc_range);
            _argIndex = 5;
            final int _tmp_2;
            _tmp_2 = show_acc ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_2);
            // show_mg goes to placeholder 6 even though it is the seventh boolean parameter; see
            // the query order above.
            _argIndex = 6;
            final int _tmp_3;
            _tmp_3 = show_mg ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_3);
            // show_gr takes placeholder 7, matching show_gr =? in the SET list.
            _argIndex = 7;
            final int _tmp_4;
            _tmp_4 = show_gr ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_4);
            _argIndex = 8;
            final int _tmp_5;
            _tmp_5 = show_hr ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_5);
            _argIndex = 9;
            final int _tmp_6;
            _tmp_6 = show_gps ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_6);
            _argIndex = 10;
            final int _tmp_7;
            _tmp_7 = show_br ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_7);
            _argIndex = 11;
            final int _tmp_8;
            _tmp_8 = sensor_imu ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_8);
            _argIndex = 12;
            final int _tmp_9;
            _tmp_9 = sensor_gps ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_9);
            _argIndex = 13;
            final int _tmp_10;
            _tmp_10 = sensor_ecg ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_10);
            _argIndex = 14;
            final int _tmp_11;
            _tmp_11 = sensor_heart_rate ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_11);
            _argIndex = 15;
            final int _tmp_12;
            _tmp_12 = sensor_barometer ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_12);
            // One UPDATE writes all 15 columns, so the values land together or, on failure, none
            // of them do.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLivePreference.release(_stmt);
        }
    }

    /**
     * Writes 17 configuration columns in one statement. As in setLivePreference, show_gr precedes
     * show_mg in the parameters, while the query wants show_mg at 8 and show_gr at 9.
     */
    @Override
    public void setConfig(boolean isJalali, boolean alwaysOn, int calibration_nodes, boolean show_3d,
            int tracker_sample_rate, int acc_range, boolean show_acc, boolean show_gr,
            boolean show_mg, boolean show_hr, boolean show_gps, boolean show_br, boolean sensor_imu,
            boolean sensor_gps, boolean sensor_ecg, boolean sensor_heart_rate,
            boolean sensor_barometer) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetConfig.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = isJalali ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            final int _tmp_1;
            _tmp_1 = alwaysOn ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_1);
            _argIndex = 3;
            // calibration_nodes is stored as a plain integer with no range check; getCalibration
            // returns it unchanged.
            _stmt.bindLong(_argIndex, calibration_nodes);
            _argIndex = 4;
            final int _tmp_2;
            _tmp_2 = show_3d ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_2);
            _argIndex = 5;
            _stmt.bindLong(_argIndex, tracker_sample_rate);
            _argIndex = 6;
            _stmt.bindLong(_argIndex, acc_range);
            _argIndex = 7;
            final int _tmp_3;
            _tmp_3 = show_acc ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_3);
            // show_mg binds to placeholder 8, matching the query rather than the parameter list.
            _argIndex = 8;
            final int _tmp_4;
            _tmp_4 = show_mg ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_4);
            _argIndex = 9;
            final int _tmp_5;
            _tmp_5 = show_gr ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_5);
            _argIndex = 10;
            final int _tmp_6;
            _tmp_6 = show_hr ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_6);
            _argIndex = 11;
            final int _tmp_7;
            _tmp_7 = show_gps ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_7);
            _argIndex = 12;
            final int _tmp_8;
            _tmp_8 = show_br ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_8);
            _argIndex = 13;
            final int _tmp_9;
            _tmp_9 = sensor_imu ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_9);
            _argIndex = 14;
            final int _tmp_10;
            _tmp_10 = sensor_gps ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_10);
            _argIndex = 15;
            final int _tmp_11;
            _tmp_11 = sensor_ecg ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_11);
            _argIndex = 16;
            final int _tmp_12;
            _tmp_12 = sensor_heart_rate ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_12);
            _argIndex = 17;
            final int _tmp_13;
            _tmp_13 = sensor_barometer ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp_13);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetConfig.release(_stmt);
        }
    }

    /**
     * Each of the five strings may be null and is then stored as SQL NULL, overwriting any earlier
     * value.
     */
    @Override
    public void updateUser(String user_first_name, String user_last_name, String user_institute,
            String user_biography, String user_mobile) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (user_first_name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_first_name);
            }
            _argIndex = 2;
            if (user_last_name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_last_name);
            }
            _argIndex = 3;
            if (user_institute == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_institute);
            }
            _argIndex = 4;
            if (user_biography == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_biography);
            }
            _argIndex = 5;
            if (user_mobile == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_mobile);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateUser.release(_stmt);
        }
    }

    /**
     * Parameter order is isLogin, token, first name, last name, institute, biography, mobile,
     * mail, but the query expects mobile fourth and mail fifth. The indexes below follow the
     * query.
     */
    @Override
    public void setLogin(boolean isLogin, String token, String user_first_name, String user_last_name,
            String user_institute, String user_biography, String user_mobile, String user_mail) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLogin.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = isLogin ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            if (token == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, token);
            }
            _argIndex = 3;
            if (user_first_name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_first_name);
            }
            // user_mobile is bound at placeholder 4, ahead of user_mail at 5 and user_last_name at
            // 6.
            _argIndex = 4;
            if (user_mobile == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_mobile);
            }
            _argIndex = 5;
            if (user_mail == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_mail);
            }
            // user_last_name binds at 6 although it is the fourth parameter.
            _argIndex = 6;
            if (user_last_name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_last_name);
            }
            _argIndex = 7;
            if (user_institute == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_institute);
            }
            _argIndex = 8;
            if (user_biography == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, user_biography);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLogin.release(_stmt);
        }
    }

    /**
     * Executes the fixed logout UPDATE inside a transaction, using the same acquire and release
     * pattern as the other writers.
     */
    @Override
    public void setLogout() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLogout.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLogout.release(_stmt);
        }
    }

    /**
     * Despite the method's name, this blanks only user_mail on row 1.
     */
    @Override
    public void clear() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    /**
     * Returns row 1 as a new entity, or null if the table holds no row with id 1.
     */
    @Override
    public sysEntity getPreference() {
        final String _sql = "SELECT * FROM system Where id == 1";
        // Zero bind arguments, because the key is written into the SQL. The pooled query object is
        // returned in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name so the mapping does not depend on SELECT *
            // column order. A missing column throws IllegalArgumentException before any row is
            // read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfJalaliCalendar = _cursor.getColumnIndexOrThrow("jalali_calendar");
            final int _cursorIndexOfDisplayAlwaysOn = _cursor.getColumnIndexOrThrow("display_alwaysOn");
            final int _cursorIndexOfCalibrationNodes = _cursor.getColumnIndexOrThrow("calibration_nodes");
            final int _cursorIndexOfGoniometerType = _cursor.getColumnIndexOrThrow("goniometer_type");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfUserFirstName = _cursor.getColumnIndexOrThrow("user_first_name");
            final int _cursorIndexOfUserLastName = _cursor.getColumnIndexOrThrow("user_last_name");
            final int _cursorIndexOfUserGender = _cursor.getColumnIndexOrThrow("user_gender");
            final int _cursorIndexOfUserInstitute = _cursor.getColumnIndexOrThrow("user_institute");
            final int _cursorIndexOfUserBiography = _cursor.getColumnIndexOrThrow("user_biography");
            final int _cursorIndexOfUserMobile = _cursor.getColumnIndexOrThrow("user_mobile");
            final int _cursorIndexOfUserMail = _cursor.getColumnIndexOrThrow("user_mail");
            final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("isLogin");
            final int _cursorIndexOfSensorImu = _cursor.getColumnIndexOrThrow("sensor_imu");
            final int _cursorIndexOfSensorGps = _cursor.getColumnIndexOrThrow("sensor_gps");
            final int _cursorIndexOfSensorEcg = _cursor.getColumnIndexOrThrow("sensor_ecg");
            final int _cursorIndexOfSensorHeartRate = _cursor.getColumnIndexOrThrow("sensor_heart_rate");
            final int _cursorIndexOfSensorBarometer = _cursor.getColumnIndexOrThrow("sensor_barometer");
            final int _cursorIndexOfAccRange = _cursor.getColumnIndexOrThrow("acc_range");
            final int _cursorIndexOfTrackerSampleRate = _cursor.getColumnIndexOrThrow("tracker_sample_rate");
            final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("record_type");
            final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
            final int _cursorIndexOfShow3d = _cursor.getColumnIndexOrThrow("show_3d");
            final int _cursorIndexOfShowHr = _cursor.getColumnIndexOrThrow("show_hr");
            final int _cursorIndexOfShowAcc = _cursor.getColumnIndexOrThrow("show_acc");
            final int _cursorIndexOfShowGr = _cursor.getColumnIndexOrThrow("show_gr");
            final int _cursorIndexOfShowMg = _cursor.getColumnIndexOrThrow("show_mg");
            final int _cursorIndexOfShowGps = _cursor.getColumnIndexOrThrow("show_gps");
            final int _cursorIndexOfShowBr = _cursor.getColumnIndexOrThrow("show_br");
            final sysEntity _result;
            // Only the first row is read; the WHERE on id yields at most one row when id is the
            // key.
            if(_cursor.moveToFirst()) {
                _result = new sysEntity();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                // getString returns null for a NULL column, so a token or user field never set
                // comes back as null.
                _result.setToken(_cursor.getString(_cursorIndexOfToken));
                final boolean _tmp;
                // Any nonzero integer reads as true. For example a stored 1 gives true and 0 gives
                // false.
                _tmp = _cursor.getInt(_cursorIndexOfJalaliCalendar) != 0;
                _result.setJalali_calendar(_tmp);
                final boolean _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDisplayAlwaysOn) != 0;
                _result.setDisplay_alwaysOn(_tmp_1);
                _result.setCalibration_nodes(_cursor.getInt(_cursorIndexOfCalibrationNodes));
                _result.setGoniometer_type(_cursor.getInt(_cursorIndexOfGoniometerType));
                _result.setUser_id(_cursor.getInt(_cursorIndexOfUserId));
                _result.setUser_first_name(_cursor.getString(_cursorIndexOfUserFirstName));
                _result.setUser_last_name(_cursor.getString(_cursorIndexOfUserLastName));
                _result.setUser_gender(_cursor.getInt(_cursorIndexOfUserGender));
                _result.setUser_institute(_cursor.getString(_cursorIndexOfUserInstitute));
                _result.setUser_biography(_cursor.getString(_cursorIndexOfUserBiography));
                _result.setUser_mobile(_cursor.getString(_cursorIndexOfUserMobile));
                _result.setUser_mail(_cursor.getString(_cursorIndexOfUserMail));
                final boolean _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsLogin) != 0;
                _result.setLogin(_tmp_2);
                final boolean _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSensorImu) != 0;
                _result.setSensor_imu(_tmp_3);
                final boolean _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfSensorGps) != 0;
                _result.setSensor_gps(_tmp_4);
                final boolean _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSensorEcg) != 0;
                _result.setSensor_ecg(_tmp_5);
                final boolean _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfSensorHeartRate) != 0;
                _result.setSensor_heart_rate(_tmp_6);
                final boolean _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfSensorBarometer) != 0;
                _result.setSensor_barometer(_tmp_7);
                _result.setAcc_range(_cursor.getInt(_cursorIndexOfAccRange));
                _result.setTracker_sample_rate(_cursor.getInt(_cursorIndexOfTrackerSampleRate));
                _result.setRecord_type(_cursor.getInt(_cursorIndexOfRecordType));
                _result.setStore_type(_cursor.getInt(_cursorIndexOfStoreType));
                final boolean _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfShow3d) != 0;
                _result.setShow_3d(_tmp_8);
                final boolean _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfShowHr) != 0;
                _result.setShow_hr(_tmp_9);
                final boolean _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfShowAcc) != 0;
                _result.setShow_acc(_tmp_10);
                final boolean _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfShowGr) != 0;
                _result.setShow_gr(_tmp_11);
                final boolean _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfShowMg) != 0;
                _result.setShow_mg(_tmp_12);
                final boolean _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfShowGps) != 0;
                _result.setShow_gps(_tmp_13);
                final boolean _tmp_14;
                _tmp_14 = _cursor.getInt(_cursorIndexOfShowBr) != 0;
                _result.setShow_br(_tmp_14);
            } else {
                // No row 1 gives null, so callers must check for null before using the result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads calibration_nodes from row 1. A missing row returns 0, which cannot be told apart from
     * a stored 0.
     */
    @Override
    public int getCalibration() {
        final String _sql = "SELECT calibration_nodes FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // Index 0 is safe to use directly because the SELECT names exactly one column.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getCalibration, for record_type, with 0 when row 1 is absent.
     */
    @Override
    public int getRecord_type() {
        final String _sql = "SELECT record_type FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads store_type from row 1, returning 0 if the row is absent.
     */
    @Override
    public int getStore_type() {
        final String _sql = "SELECT store_type FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns null both when row 1 is missing and when its token is NULL. After setLogout the
     * result is an empty string instead.
     */
    @Override
    public String getToken() {
        final String _sql = "SELECT token FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like getToken: null for a missing row or a NULL column, and an empty string after clear.
     */
    @Override
    public String getMail() {
        final String _sql = "SELECT user_mail FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * A missing row reads as false; otherwise any nonzero stored value is true.
     */
    @Override
    public boolean isJalali() {
        final String _sql = "SELECT jalali_calendar FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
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
     * Counts every row in system, not just row 1, and returns that number; 0 means the table is
     * empty.
     */
    @Override
    public int isFirstRun() {
        // An aggregate COUNT always yields one row, so the 0 branch below is reached only if the
        // cursor returns no row at all.
        final String _sql = "SELECT COUNT() FROM system";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads the login column of row 1 with getInt; a missing row gives false.
     */
    @Override
    public boolean isLogin() {
        final String _sql = "SELECT isLogin FROM system Where id == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                // Nonzero means logged in; for example setLogin(true, ...) stores 1, which reads
                // back as true.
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
}
