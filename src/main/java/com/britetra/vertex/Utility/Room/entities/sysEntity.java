/*
 * Holds the settings and session values read and written through sysDao: the signed-in user's
 * token and profile, the login flag, the display and show_ switches, the sensor enables, the
 * calibration node count, tracker sample rate, accelerometer range, and the current record and
 * store types. insertSystemSetting fills a default set with id 1. The sysDao setters setLogin,
 * updateUser, setConfig and setLivePreference take parameters that match groups of these fields,
 * and single-field sysDao calls cover token, acc_range, record_type and store_type.
 */
package com.britetra.vertex.Utility.Room.entities;

public class sysEntity {
    private int id;

    /**
     * insertSystemSetting does not assign this, so on a new object it stays null until setToken
     * runs.
     */
    private String token;
    private String user_first_name;
    private String user_last_name;
    private String user_biography;
    /**
     * user_gender and user_id have no parameter in sysDao.setLogin or updateUser. Here only their
     * setters assign them, plus insertSystemSetting, which sets user_id to 0.
     */
    private int user_gender;
    private int user_id;
    private String user_mobile;
    private String user_mail;
    private String user_institute;
    private boolean isLogin;

    /**
     * From jalali_calendar to acc_range, setConfig has a parameter for every field except
     * goniometer_type. setLivePreference also leaves out jalali_calendar and calibration_nodes.
     */
    private boolean jalali_calendar;
    private boolean display_alwaysOn;
    private int goniometer_type;
    private boolean show_hr;
    private boolean show_acc;
    private boolean show_3d;
    private boolean show_gr;
    private boolean show_mg;
    private boolean show_gps;
    private boolean show_br;
    private int calibration_nodes;
    private int tracker_sample_rate;
    private int acc_range;

    /**
     * These are read and written singly through sysDao's getRecord_type/setRecord_type and
     * getStore_type/setStore_type.
     */
    private int record_type;
    private int store_type;

    /**
     * Sets defaults on this object only. The profile strings become empty and user_id becomes 0,
     * the Jalali calendar is on and the always-on display is off. sensor_imu is the only sensor
     * enabled, and every show_ flag is true except show_3d. token, isLogin and user_gender are not
     * assigned, so on a new object they stay null, false and 0.
     */
    public void insertSystemSetting() {
        // Every object prepared this way gets the same id of 1.
        this.id = 1;

        this.user_first_name = "";
        this.user_last_name = "";
        this.user_biography = "";
        this.user_id = 0;
        this.user_mobile = "";
        this.user_mail = "";
        this.user_institute = "";

        this.jalali_calendar = true;
        this.display_alwaysOn = false;
        // Set here and through its own setter; neither sysDao.setConfig nor setLivePreference has
        // a parameter for it.
        this.goniometer_type = 0;
        this.calibration_nodes = 3;
        this.tracker_sample_rate = 3;
        this.acc_range = 1;
        this.record_type = 0;
        this.store_type = 1;

        this.sensor_imu = true;
        this.sensor_gps = false;
        this.sensor_ecg = false;
        this.sensor_heart_rate = false;
        this.sensor_barometer = false;

        this.show_hr = true;
        this.show_acc = true;
        this.show_gr = true;
        this.show_mg = true;
        this.show_gps = true;
        this.show_br = true;
        this.show_3d = false;

    }

    public boolean isJalali_calendar() {
        return jalali_calendar;
    }

    public void setJalali_calendar(boolean jalali_calendar) {
        this.jalali_calendar = jalali_calendar;
    }

    public boolean isDisplay_alwaysOn() {
        return display_alwaysOn;
    }

    public void setDisplay_alwaysOn(boolean display_alwaysOn) {
        this.display_alwaysOn = display_alwaysOn;
    }

    public int getCalibration_nodes() {
        return calibration_nodes;
    }

    public void setCalibration_nodes(int calibration_node) {
        this.calibration_nodes = calibration_node;
    }

    public int getGoniometer_type() {
        return goniometer_type;
    }

    public void setGoniometer_type(int goniometer_type) {
        this.goniometer_type = goniometer_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_first_name() {
        return user_first_name;
    }

    public void setUser_first_name(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    public String getUser_last_name() {
        return user_last_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public String getUser_institute() {
        return user_institute;
    }

    public void setUser_institute(String user_institute) {
        this.user_institute = user_institute;
    }

    public String getUser_biography() {
        return user_biography;
    }

    public void setUser_biography(String user_biography) {
        this.user_biography = user_biography;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public int getRecord_type() {
        return record_type;
    }

    public void setRecord_type(int record_type) {
        this.record_type = record_type;
    }

    public int getStore_type() {
        return store_type;
    }

    public void setStore_type(int store_type) {
        this.store_type = store_type;
    }

    /**
     * Declared after the methods, these are set by insertSystemSetting, which enables only
     * sensor_imu. They match the last five parameters of both sysDao.setConfig and
     * setLivePreference.
     */
    private boolean sensor_imu;
    private boolean sensor_gps;
    private boolean sensor_ecg;
    private boolean sensor_heart_rate;
    private boolean sensor_barometer;

    public boolean isSensor_imu() {
        return sensor_imu;
    }

    public void setSensor_imu(boolean sensor_imu) {
        this.sensor_imu = sensor_imu;
    }

    public boolean isSensor_gps() {
        return sensor_gps;
    }

    public void setSensor_gps(boolean sensor_gps) {
        this.sensor_gps = sensor_gps;
    }

    public boolean isSensor_ecg() {
        return sensor_ecg;
    }

    public void setSensor_ecg(boolean sensor_ecg) {
        this.sensor_ecg = sensor_ecg;
    }

    public boolean isSensor_heart_rate() {
        return sensor_heart_rate;
    }

    public void setSensor_heart_rate(boolean sensor_heart_rate) {
        this.sensor_heart_rate = sensor_heart_rate;
    }

    public boolean isSensor_barometer() {
        return sensor_barometer;
    }

    public void setSensor_barometer(boolean sensor_barometer) {
        this.sensor_barometer = sensor_barometer;
    }

    public int getTracker_sample_rate() {
        return tracker_sample_rate;
    }

    public void setTracker_sample_rate(int tracker_sample_rate) {
        this.tracker_sample_rate = tracker_sample_rate;
    }

    public int getAcc_range() {
        return acc_range;
    }

    public void setAcc_range(int acc_range) {
        this.acc_range = acc_range;
    }

    public boolean isShow_hr() {
        return show_hr;
    }

    public void setShow_hr(boolean show_hr) {
        this.show_hr = show_hr;
    }

    public boolean isShow_acc() {
        return show_acc;
    }

    public void setShow_acc(boolean show_acc) {
        this.show_acc = show_acc;
    }

    public boolean isShow_3d() {
        return show_3d;
    }

    public void setShow_3d(boolean show_3d) {
        this.show_3d = show_3d;
    }

    public boolean isShow_gr() {
        return show_gr;
    }

    public void setShow_gr(boolean show_gr) {
        this.show_gr = show_gr;
    }

    public boolean isShow_mg() {
        return show_mg;
    }

    public void setShow_mg(boolean show_mg) {
        this.show_mg = show_mg;
    }

    public boolean isShow_gps() {
        return show_gps;
    }

    public void setShow_gps(boolean show_gps) {
        this.show_gps = show_gps;
    }

    public boolean isShow_br() {
        return show_br;
    }

    public void setShow_br(boolean show_br) {
        this.show_br = show_br;
    }
}
