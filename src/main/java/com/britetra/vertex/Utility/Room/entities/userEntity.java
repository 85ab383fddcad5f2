/*
 * Mutable bean for one user row. The DAO reads it field by field through __bindUser and fills it
 * back through the setters in __queryUsers. Callers fill it either with the setters or with
 * newUser or newSyncedUser.
 */
package com.britetra.vertex.Utility.Room.entities;

/**
 * One row of the user table. type and gender are 0 or 1 (0 athlete, 0 male). sync_userId is the
 * server's id of the user and isSyncedUser tells whether the server holds the current values.
 */
public class userEntity {
    /**
     * Zero on a new user; the DAO insert turns 0 into NULL through nullif, so the table assigns
     * the id.
     */
    private int id;
    private int type;
    private int gender;
    private String image;
    private String firstName;
    private String lastName;
    private String note;
    /**
     * Kept as a long and stored whole; the DAO reads it back with getLong.
     */
    private long birthday;
    private int weight;
    private int height;
    private int record;
    private String sync_userId;
    /**
     * Written as 1 or 0, and read back as true for any nonzero value.
     */
    private boolean isSyncedUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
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

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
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

    /**
     * A user made or edited on this device: the server copy, if any, is now out of date.
     * id and sync_userId are left as they were.
     */
    public void newUser(int type, int gender, String firstName, String lastName, long birthday, int weight, int height, String note, String image) {
        this.type = type;
        this.gender = gender;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.weight = weight;
        this.height = height;
        this.note = note;
        this.image = image;
        // Clears the flag on every call, so editing a synced user through this method marks it as
        // changed.
        this.isSyncedUser = false;
    }

    /**
     * A user pulled from the server under its server id, so it starts as synced and without an
     * image.
     */
    public void newSyncedUser(int type, int gender, String firstName, String lastName, long birthday, int weight, int height, String note, String syncUserId) {
        // newUser must run first: it clears isSyncedUser and the image, and the two lines after it
        // then set the server id and the synced flag. Run in the other order, the flag would end
        // up false.
        newUser(type, gender, firstName, lastName, birthday, weight, height, note, null);
        this.sync_userId = syncUserId;
        this.isSyncedUser = true;
    }
}
