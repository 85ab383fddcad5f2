/*
 * Holds one report's eight numeric metrics, which Gson reads from the JSON object nested under a
 * ReportModel's report key. Each field is bound to a capitalised JSON key by its SerializedName.
 * The accessors only read and write those fields, with no checks or conversion.
 */
package com.britetra.vertex.Connection.models.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Report {

    /**
     * Boxed Integer rather than int, so a key missing from the JSON leaves the field null. A
     * caller unboxing a getter result into an int would then throw NullPointerException.
     */
    @SerializedName("Duration")
    @Expose
    private Integer duration;
    @SerializedName("Distance")
    @Expose
    private Integer distance;
    @SerializedName("Energy")
    @Expose
    private Integer energy;
    @SerializedName("Max_speed")
    @Expose
    private Integer maxSpeed;
    /**
     * The JSON key is No_sprint. Gson matches keys case-sensitively, so a key spelled any other
     * way leaves this field null.
     */
    @SerializedName("No_sprint")
    @Expose
    private Integer noSprint;
    @SerializedName("Acceleration")
    @Expose
    private Integer acceleration;
    @SerializedName("Change_direction")
    @Expose
    private Integer changeDirection;
    @SerializedName("Deceleration")
    @Expose
    private Integer deceleration;

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getEnergy() {
        return energy;
    }

    public void setEnergy(Integer energy) {
        this.energy = energy;
    }

    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Integer maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getNoSprint() {
        return noSprint;
    }

    public void setNoSprint(Integer noSprint) {
        this.noSprint = noSprint;
    }

    public Integer getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(Integer acceleration) {
        this.acceleration = acceleration;
    }

    public Integer getChangeDirection() {
        return changeDirection;
    }

    public void setChangeDirection(Integer changeDirection) {
        this.changeDirection = changeDirection;
    }

    public Integer getDeceleration() {
        return deceleration;
    }

    public void setDeceleration(Integer deceleration) {
        this.deceleration = deceleration;
    }

}
