/*
 * Carries one page of the get_data_list response: the recording entries as DataSynced objects,
 * plus the token, the message strings and a last flag. Gson binds each field by its SerializedName
 * key, and the accessors pass values through unchanged.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataModel {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("success_msg")
    @Expose
    private String successMsg;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * A primitive boolean, so if the JSON omits the key it reads as false rather than null.
     */
    @SerializedName("last")
    @Expose
    private boolean last;
    /**
     * Bound to Data_list with a capital D, unlike the lowercase data_list in GoniometerModel.
     * Stays null when the key is absent, so an empty page can arrive as null rather than as an
     * empty list.
     */
    @SerializedName("Data_list")
    @Expose
    private List<DataSynced> dataList = null;

    public String getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(String successMsg) {
        this.successMsg = successMsg;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public List<DataSynced> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataSynced> dataList) {
        this.dataList = dataList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
