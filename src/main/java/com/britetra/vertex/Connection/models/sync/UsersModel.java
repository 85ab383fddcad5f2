/*
 * Holds the VertexGETUsers response: the token, the message strings and a list of UserSynced
 * entries. Gson maps each field from its SerializedName key.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersModel {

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
     * The JSON key is users_list, while the field and its accessors use the name userSynced. The
     * list stays null when the key is absent.
     */
    @SerializedName("users_list")
    @Expose
    private List<UserSynced> userSynced = null;
    /**
     * A primitive int read from the _platform key, the same name Service.getUsers sends as a query
     * parameter. A missing key leaves it 0.
     */
    @SerializedName("_platform")
    @Expose
    private int _platform;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    public List<UserSynced> getUserSynced() {
        return userSynced;
    }

    public void setUserSynced(List<UserSynced> userSynced) {
        this.userSynced = userSynced;
    }

}
