/*
 * Holds one recorded session: the owner user id, record type, body location, a raw data string or
 * goniometer angle and speed strings, sample rate, date and duration, sync identifiers, and report
 * metrics, plus user details such as name, image, weight, height, gender and birthday. Four
 * initializer methods fill it for different sources. newRecord is for data captured now,
 * newRecord_import is for imported data, and the two newRecord_sync methods are for synced data.
 * Each one also marks its source in record_imported and resets note to an empty string. The rep_
 * metrics line up with recordDao.setReport.
 */
package com.britetra.vertex.Utility.Room.entities;

import android.util.Log;

public class recordEntity {
    /**
     * No newRecord method sets this; only setId assigns it.
     */
    private int id;
    private int user_id;
    /**
     * newRecord takes this as a parameter, and the import and IMU sync paths fix it at 0. The
     * goniometer sync path sets 1.
     */
    private int record_type;
    /**
     * Marks the source of the record. newRecord leaves it untouched, so it is 0 on a new object;
     * newRecord_import sets 1, and both newRecord_sync methods set 2.
     */
    private int record_imported;
    /**
     * record_synced and isSynced are separate fields. The newRecord_sync methods set only isSynced
     * to true, and record_synced changes only through its setter.
     */
    private boolean record_synced;
    /**
     * firstName, lastName, image, weight, height, gender, birthday and type are not set by any
     * newRecord method; only their setters change them.
     */
    private String firstName;
    private String lastName;
    private String sync_id;
    private int body_location;
    private String note;
    private String raw;
    private String goniometer_angle;
    private String goniometer_speed;
    private int sample_rate;
    private long time;
    private long date;
    private String image;
    private int weight;
    private int height;
    private int gender;
    /**
     * Because this is a boxed Long, it starts as null, unlike the other numeric fields, and
     * getBirthday can return null.
     */
    private Long birthday;
    /**
     * newRecord's type parameter goes to record_type, not to this field.
     */
    private int type;
    private boolean isSynced;
    private boolean isSyncedUser;
    private String sync_userId;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getSync_userId() {
        return sync_userId;
    }

    public void setSync_userId(String sync_userId) {
        this.sync_userId = sync_userId;
    }

    public boolean isSyncedUser() {
        return isSyncedUser;
    }

    public void setSyncedUser(boolean syncedUser) {
        isSyncedUser = syncedUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getRecord_type() {
        return record_type;
    }

    public void setRecord_type(int record_type) {
        this.record_type = record_type;
    }

    public int getRecord_imported() {
        return record_imported;
    }

    public void setRecord_imported(int record_imported) {
        this.record_imported = record_imported;
    }

    public boolean isRecord_synced() {
        return record_synced;
    }

    public void setRecord_synced(boolean record_synced) {
        this.record_synced = record_synced;
    }

    public int getBody_location() {
        return body_location;
    }

    public void setBody_location(int body_location) {
        this.body_location = body_location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getGoniometer_angle() {
        return goniometer_angle;
    }

    public void setGoniometer_angle(String goniometer_angle) {
        this.goniometer_angle = goniometer_angle;
    }

    public String getGoniometer_speed() {
        return goniometer_speed;
    }

    public void setGoniometer_speed(String goniometer_speed) {
        this.goniometer_speed = goniometer_speed;
    }

    public int getSample_rate() {
        return sample_rate;
    }

    public void setSample_rate(int sample_rate) {
        this.sample_rate = sample_rate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public long getRep_duration() {
        return rep_duration;
    }

    public void setRep_duration(long rep_duration) {
        this.rep_duration = rep_duration;
    }

    public double getRep_distance() {
        return rep_distance;
    }

    public void setRep_distance(double rep_distance) {
        this.rep_distance = rep_distance;
    }

    public double getRep_energy() {
        return rep_energy;
    }

    public void setRep_energy(double rep_energy) {
        this.rep_energy = rep_energy;
    }

    public double getRep_maxSpeed() {
        return rep_maxSpeed;
    }

    public void setRep_maxSpeed(double rep_maxSpeed) {
        this.rep_maxSpeed = rep_maxSpeed;
    }

    public int getRep_noSprint() {
        return rep_noSprint;
    }

    public void setRep_noSprint(int rep_noSprint) {
        this.rep_noSprint = rep_noSprint;
    }

    public int getRep_changeDirection() {
        return rep_changeDirection;
    }

    public void setRep_changeDirection(int rep_changeDirection) {
        this.rep_changeDirection = rep_changeDirection;
    }

    public double getRep_acceleration() {
        return rep_acceleration;
    }

    public void setRep_acceleration(double rep_acceleration) {
        this.rep_acceleration = rep_acceleration;
    }

    public double getRep_deceleration() {
        return rep_deceleration;
    }

    public void setRep_deceleration(double rep_deceleration) {
        this.rep_deceleration = rep_deceleration;
    }

    /**
     * These report metrics are declared after their accessors. recordDao.setReport takes them in
     * this order, and no newRecord method sets them, so on a new object they stay 0.
     */
    private long rep_duration;
    private double rep_distance;
    private double rep_energy;
    private double rep_maxSpeed;
    private int rep_noSprint;
    private int rep_changeDirection;
    private double rep_acceleration;
    private double rep_deceleration;

    /**
     * date becomes System.currentTimeMillis(), while time takes full_rec_time. id and
     * record_imported are not touched, and note is reset to empty.
     */
    public void newRecord(int user_id, int type, int body_loc, String gonio_live_angle, String gonio_live_speed, String rawArray, int rate, long full_rec_time) {
        this.record_type = type;
        this.user_id = user_id;
        this.body_location = body_loc;
        this.note = "";
        this.raw = rawArray;
        this.goniometer_angle = gonio_live_angle;
        this.goniometer_speed = gonio_live_speed;
        this.sample_rate = rate;
        this.date = System.currentTimeMillis();
        this.time = full_rec_time;
        // The date in this message is the field just set, because no parameter shadows it; raw is
        // concatenated into the message in full.
        Log.i("newRecord", "user_id:" + user_id + "body_location:" + body_loc + " | raw:" + rawArray + " | sample_rate:" + rate + " | date:" + date + " | time:" + full_rec_time);
    }

    /**
     * Unlike newRecord, the date comes from the caller, record_type is fixed at 0 and the
     * goniometer fields stay unset. sms fills sample_rate and total fills time.
     */
    public void newRecord_import(int userId, int location, String rawArray, int sms, long date, long total) {
        this.record_type = 0;
        this.record_imported = 1;
        this.user_id = userId;
        this.body_location = location;
        this.note = "";
        this.raw = rawArray;
        this.sample_rate = sms;
        this.date = date;
        this.time = total;
        Log.i("newRecord", "imported");
    }

    /**
     * Uses the same field mapping as newRecord_import, but record_imported is 2 instead of 1,
     * sync_userId and sync_id are filled, and isSynced is true.
     */
    public void newRecord_syncIMU(int userId, String syncUserId, String sid, int location, String rawArray, int sms, long date, long total) {
        this.record_type = 0;
        this.record_imported = 2;
        this.isSynced = true;
        this.user_id = userId;
        this.sync_userId = syncUserId;
        this.sync_id = sid;
        this.body_location = location;
        this.note = "";
        this.raw = rawArray;
        this.sample_rate = sms;
        this.date = date;
        this.time = total;
        Log.i("newRecord_sync", "IMU");
    }

    /**
     * Fills goniometer speed and angle, the date from rdate, and the sync ids. It leaves raw,
     * sample_rate and time at their prior values, which are null, 0 and 0 on a new object.
     */
    public void newRecord_syncGoniometer(int userId, String syncUserId, String sid, String gonioSpeed, String gonioAngle, int location, long rdate) {
        this.record_type = 1;
        this.record_imported = 2;
        this.isSynced = true;
        this.user_id = userId;
        this.sync_userId = syncUserId;
        this.sync_id = sid;
        this.goniometer_speed = gonioSpeed;
        this.goniometer_angle = gonioAngle;
        this.body_location = location;
        this.date = rdate;
        this.note = "";
        Log.i("newRecord_sync", "Goniometer");
    }

}
