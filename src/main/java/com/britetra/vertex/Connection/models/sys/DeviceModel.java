/*
 * Gson model of the phone, filled through its setters and then written into request bodies. Each
 * field goes out under the JSON key named in its @SerializedName.
 */
package com.britetra.vertex.Connection.models.sys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The phone's identity, filled by PreferenceTools.getDevice. Id, manufacturer and model go with
 * login, registration and token refresh under the same keys.
 */
public class DeviceModel {

    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device_manufacturer")
    @Expose
    private String manufacturer;
    @SerializedName("device_model")
    @Expose
    private String model;
    /**
     * version and release are filled through their setters and appear in the JSON under these
     * keys. No getter reads them back in this class.
     */
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("release")
    @Expose
    private String release;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRelease(String release) {
        this.release = release;
    }
}
