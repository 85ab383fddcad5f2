/*
 * Holds one candidate file in an import list: its path, file name and size text, the user it maps
 * to, and the per-item state of whether it is selected, is importing and its percent progress. One
 * of two methods fills it. add_withRegex also takes body location, date and duration and sets
 * user_withRegex true. add_simple sets user_withRegex false and supplies defaults for location and
 * date. Selection, importing and percent can change later through setters, while path, file name,
 * size and duration have only getters.
 */
package com.britetra.vertex.Utility.Room.entities;

public class importDataEntity {

    private boolean user_withRegex;
    private boolean user_exist;
    private boolean user_selected;
    private boolean importing;
    private int percent;
    private int user_id;
    private String user_fullname;
    private int body_location;
    private long date;
    private long duration;
    private String path;
    private String file_name;
    private String size;

    /**
     * Sets every descriptive field; importing and percent keep their current values, which are
     * false and 0 on a new object.
     */
    public void add_withRegex(boolean user_selected, boolean user_exist, int user_id, String user_fullname, int body_location, long date, long duration, String path, String file_name, String size) {

        this.user_withRegex = true;
        this.user_selected = user_selected;
        this.user_exist = user_exist;
        this.user_id = user_id;
        this.user_fullname = user_fullname;
        this.body_location = body_location;
        this.date = date;
        this.duration = duration;
        this.path = path;
        this.file_name = file_name;
        this.size = size;

    }

    /**
     * Takes no date, location or duration. body_location is forced to 0 and date becomes
     * System.currentTimeMillis() at the moment of the call. duration is not assigned, so on a new
     * object getDuration returns 0.
     */
    public void add_simple(boolean user_selected, boolean user_exist, int user_id, String user_fullname, String path, String file_name, String size) {
        this.user_withRegex = false;
        this.user_selected = user_selected;
        this.user_exist = user_exist;
        this.user_id = user_id;
        this.user_fullname = user_fullname;
        this.path = path;
        this.file_name = file_name;
        this.size = size;
        this.body_location = 0;
        this.date = System.currentTimeMillis();
    }

    public boolean isUser_selected() {
        return user_selected;
    }

    public void setUser_selected(boolean user_selected) {
        this.user_selected = user_selected;
    }

    public boolean isUser_exist() {
        return user_exist;
    }

    public boolean isUser_withRegex() {
        return user_withRegex;
    }

    public boolean isImporting() {
        return importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public int getBody_location() {
        return body_location;
    }

    public void setBody_location(int body_location) {
        this.body_location = body_location;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getFile_name() {
        return file_name;
    }
}
