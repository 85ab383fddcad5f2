/*
 * Declares access to the settings and session values kept in sysEntity: the login flag, token and
 * profile of the signed-in user, the display, show_ and sensor preferences, calibration nodes,
 * accelerometer range, and the record and store types. Groups of fields change through setLogin,
 * updateUser, setConfig and setLivePreference, and single fields through setToken, setAcc,
 * setRecord_type and setStore_type. getPreference returns the whole sysEntity.
 */
package com.britetra.vertex.Utility.Room.Dao;

import com.britetra.vertex.Utility.Room.entities.sysEntity;

public interface sysDao {
    boolean isLogin();

    String getToken();

    String getMail();

    /**
     * Takes sysEntity values as varargs; sysEntity.insertSystemSetting prepares one with id 1 and
     * default settings.
     */
    void add(sysEntity... setting);

    /**
     * Covers the login flag, the token and six profile strings; sysEntity's user_gender and
     * user_id have no parameter here.
     */
    void setLogin(boolean isLogin, String token,
                  String userFirstName, String userLastName,
                  String userInstitute, String userBiography,
                  String userMobile, String userMail);

    void clear();

    void setLogout();

    void setToken(String token);

    /**
     * Takes the same profile strings as setLogin, except the mail.
     */
    void updateUser(String userFirstName, String userLastName,
                    String userInstitute, String userBiography,
                    String userMobile);

    /**
     * Unlike setLivePreference, this takes jalaliCalendar and calibrationNodes, and puts
     * calibrationNodes before show3d, so the two calls cannot share one argument list.
     */
    void setConfig(boolean jalaliCalendar, boolean displayAlwaysOn,
                   int calibrationNodes,
                   boolean show3d, int trackerSampleRate, int accRange,
                   boolean showAcc, boolean showGr, boolean showMg, boolean showHr,
                   boolean showGps, boolean showBr, boolean sensorImu, boolean sensorGps, boolean sensorEcg,
                   boolean sensorHeartRate, boolean sensorBarometer);

    /**
     * show3d comes first here but after calibrationNodes in setConfig; jalaliCalendar and
     * calibrationNodes are not touched by this call.
     */
    void setLivePreference(boolean show3d, boolean displayAlwaysOn,
                           int trackerSampleRate, int accRange,
                           boolean showAcc, boolean showGr, boolean showMg,
                           boolean showHr, boolean showGps,
                           boolean showBr, boolean sensorImu, boolean sensorGps, boolean sensorEcg,
                           boolean sensorHeartRate, boolean sensorBarometer);

    sysEntity getPreference();

    boolean isJalali();

    void setAcc(int accRange);

    int getCalibration();

    void setRecord_type(int recordType);

    int getRecord_type();

    void setStore_type(int storeType);

    int getStore_type();

    int isFirstRun();
}
