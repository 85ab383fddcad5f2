/*
 * Supplies one shared Room database stored under the name "data", with three DAO accessors that
 * AppDatabase_Impl implements.
 */
package com.britetra.vertex.Utility.Room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.britetra.vertex.Utility.Room.Dao.recordDao;
import com.britetra.vertex.Utility.Room.Dao.sysDao;
import com.britetra.vertex.Utility.Room.Dao.userDao;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static final String db_name = "data";

    /**
     * Synchronized so concurrent first calls build a single instance; later calls return it
     * unchanged. The context only matters on the first call, and only its application context is
     * kept.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // If no migration path exists for a stored schema version, the destructive fallback
            // drops and recreates the tables, so existing rows are lost. Main-thread queries are
            // permitted for every DAO.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, db_name)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract userDao userDao();
    public abstract recordDao recordDao();
    public abstract sysDao sysDao();
}
