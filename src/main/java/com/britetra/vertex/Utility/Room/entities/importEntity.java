/*
 * Plain holder with one getter and setter per field and no checks. Folder and file entries share
 * the class, so the fields one kind does not use keep the Java defaults 0, false and null.
 */
package com.britetra.vertex.Utility.Room.entities;

/**
 * One entry of the device's SD-card listing, not a table row. A user folder fills user_id and,
 * when a local user with that id exists (isExist), the user's image, gender, type and full name.
 * A file in a folder fills user_id, file_name, size in bytes, date (epoch ms) and body_part, an
 * index into bodyLocations.
 */
public class importEntity {
    private int user_id;
    /**
     * Read through isExist() and written through setExist(); a folder with no local user keeps
     * false, and then its image, gender, type and name fields are left unset.
     */
    private boolean isExist;
    private String user_image;
    private int user_gender;
    private int user_type;
    private String user_fullname;
    private String file_name;
    /**
     * An int, so the largest size it holds is 2147483647 bytes.
     */
    private int size;
    private long date;
    /**
     * An index, not a position on the body; its meaning comes from the order of bodyLocations.
     */
    private int body_part;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getBody_part() {
        return body_part;
    }

    public void setBody_part(int body_part) {
        this.body_part = body_part;
    }
}
