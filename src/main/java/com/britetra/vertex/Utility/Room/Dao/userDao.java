/*
 * Declares storage operations on userEntity values: listing all or by user_type, fetching by id,
 * by last name or the latest entry, varargs insert, updates including image and sync state,
 * deletion, counting, and existence checks by sync_id or overall.
 */
package com.britetra.vertex.Utility.Room.Dao;

import com.britetra.vertex.Utility.Room.entities.userEntity;

import java.util.List;

public interface userDao {
    List<userEntity> getAll();

    List<userEntity> getAllByType(int user_type);

    String getFirstName();

    userEntity getLastUser();

    void addUser(userEntity... setting);

    void delete(userEntity user);

    int lastUser();

    void updateUser(int id, int gender, int ut, String fn, String ln, String nt, double wg, double hg);

    void setImage(int userID, String image);

    String getUserImg(int userID);

    List<userEntity> getByLastname(String lname);

    userEntity getUser(int uid);

    void deleteUser(int uid);

    void update(userEntity user);

    int getCount();

    void deleteAll();

    void syncUser(int id, boolean synced, String sync_id);

    boolean isUserExist(String sync_id);

    boolean isExist();
}
