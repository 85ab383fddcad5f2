package com.britetra.vertex.Utility.Room.Dao;

import com.britetra.vertex.Utility.Room.entities.sysEntity;

public interface sysDao {
    boolean isLogin();

    String getToken();

    String getMail();

    void add(sysEntity... setting);

    void setLogin(boolean isLogin, String token,
                  String userFirstName, String userLastName,
                  String userInstitute, String userBiography,
                  String userMobile, String userMail);

    void clear();

    void setLogout();

    void setToken(String token);

    void updateUser(String userFirstName, String userLastName,
                    String userInstitute, String userBiography,
                    String userMobile);

    /**
     * Unlike setLivePreference, this takes goniometerType and show3d, and puts goniometerType
     * before sensorImu, so the two calls cannot share one argument list.
     */
    void setConfig(boolean jalaliCalendar, boolean displayAlwaysOn,
                   int goniometerType,
                   boolean sensorImu, int calibrationNodes, int trackerSampleRate,
                   boolean sensorGps, boolean sensorEcg, boolean sensorHeartRate, boolean sensorBarometer,
                   boolean showHr, boolean showAcc, boolean showGr, boolean showMg, boolean showGps,
                   boolean showBr, boolean show3d);

    /**
     * calibrationNodes and trackerSampleRate come before sensorImu here but after goniometerType
     * in setConfig; goniometerType and show3d are not touched by this call.
     */
    void setLivePreference(boolean jalaliCalendar, boolean displayAlwaysOn,
                           int calibrationNodes, int trackerSampleRate,
                           boolean sensorImu, boolean sensorGps, boolean sensorEcg,
                           boolean sensorHeartRate, boolean sensorBarometer,
                           boolean showHr, boolean showAcc, boolean showGr, boolean showMg,
                           boolean showGps, boolean showBr);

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
