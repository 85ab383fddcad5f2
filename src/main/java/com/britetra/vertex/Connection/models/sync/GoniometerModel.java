/*
 * Carries one page of the get_gonimeter response: GoniometerSynced entries plus the token, the
 * message strings and a last flag. Gson binds each field through its SerializedName key.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoniometerModel {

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
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("last")
    @Expose
    private boolean last;
    /**
     * Bound to lowercase data_list, unlike DataModel's Data_list. The getDataList and setDataList
     * accessors read and write this field directly under a different name. The field is null when
     * the key is absent.
     */
    @SerializedName("data_list")
    @Expose
    private List<GoniometerSynced> data_list = null;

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

    public List<GoniometerSynced> getDataList() {
        return data_list;
    }

    public void setDataList(List<GoniometerSynced> dataList) {
        data_list = dataList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
