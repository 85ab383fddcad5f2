/*
 * Gson model of the common reply to posts. The token signals acceptance, success_msg or error_msg
 * carries the text for the user, and sync_id is the server's id for the new item.
 */
package com.britetra.vertex.Connection.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to AppRegister and to most posts after login. A non-empty token means the call was
 * accepted; sync_id is the server's id of what was added or uploaded.
 */
public class RegisterModel {

    @SerializedName("token")
    @Expose
    private String token;
    /**
     * The getter is getSuccess_msg, unlike ReportModel's getSuccessMsg.
     */
    @SerializedName("success_msg")
    @Expose
    private String success_msg;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * Kept as a String, so a numeric id in the JSON is read as its text.
     */
    @SerializedName("sync_id")
    @Expose
    private String sync_id;

    public String getToken() {
        return token;
    }

    public String getSuccess_msg() {
        return success_msg;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getSync_id() {
        return sync_id;
    }
}
