/*
 * Describes one goniometer entry inside a GoniometerModel's data_list: a sync id, a body location,
 * a date, the speed and angle values and a duplicate flag. Gson maps these from snake_case keys,
 * apart from isDuplicated.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoniometerSynced {

    @SerializedName("sync_id")
    @Expose
    private String sync_id;
    @SerializedName("body_location")
    @Expose
    private Integer body_location;
    /**
     * Long, so a date that does not fit an int still parses. The field is null when the key is
     * missing.
     */
    @SerializedName("date")
    @Expose
    private Long date;
    /**
     * Speed and angle arrive as strings, not numbers, matching the string fields that
     * Service.uploadGoniometer sends. This class does no parsing of them.
     */
    @SerializedName("goniometer_speed")
    @Expose
    private String goniometer_speed;
    @SerializedName("goniometer_angle")
    @Expose
    private String goniometer_angle;
    /**
     * Primitive, so an absent isDuplicated key reads as false.
     */
    @SerializedName("isDuplicated")
    @Expose
    private boolean isDuplicated;

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public Integer getBody_location() {
        return body_location;
    }

    public void setBody_location(Integer body_location) {
        this.body_location = body_location;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getGoniometer_speed() {
        return goniometer_speed;
    }

    public void setGoniometer_speed(String goniometer_speed) {
        this.goniometer_speed = goniometer_speed;
    }

    public String getGoniometer_angle() {
        return goniometer_angle;
    }

    public void setGoniometer_angle(String goniometer_angle) {
        this.goniometer_angle = goniometer_angle;
    }

    public boolean isDuplicated() {
        return isDuplicated;
    }

    public void setDuplicated(boolean duplicated) {
        isDuplicated = duplicated;
    }
}
