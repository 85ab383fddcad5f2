/*
 * Declares storage operations on recordEntity values: listing, lookup by id or user id, varargs
 * insert, deletion, and targeted updates to raw data, time, note, sync ids and report metrics.
 */
package com.britetra.vertex.Utility.Room.Dao;

import com.britetra.vertex.Utility.Room.entities.recordEntity;

import java.util.List;

public interface recordDao {

    List<recordEntity> getAll();

    List<recordEntity> getFullList();

    recordEntity getRecordById_full(int id);

    List<recordEntity> getAllRecordsByUserid(int id);

    void deleteByID(int id);

    void add(recordEntity... records);

    void deleteAll();

    int getCount();

    boolean isDuplicated(String raw);

    boolean isRecordExist(String sync_id);

    boolean countRecordByUserid(int id);

    recordEntity getRecordById(int id);

    String getRaw(int id);

    void setRaw(int id, String raw);

    void updateTime(int id, long time);

    void setSync_id(int id, String sync_userId, String sync_id, boolean isSynced);

    void updateRecord(int id, String note, String date);

    void editRecord(int id, int user_id, int body_location, int record_type);

    recordEntity getLastRecord();

    /**
     * The eight values after id match recordEntity's rep_duration through rep_deceleration fields
     * in order and type.
     */
    void setReport(int id, long duration, double distance, double energy, double maxSpeed, int noSprint, int changeDirection, double acceleration, double deceleration);

}
