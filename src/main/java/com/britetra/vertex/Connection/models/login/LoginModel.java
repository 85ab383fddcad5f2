/*
 * Gson model of the server's login reply. The token and error_msg decide whether the call
 * succeeded, and the other fields carry the account's profile. Each field is read from the JSON
 * key named in its @SerializedName, and a key missing from the reply leaves that string null.
 */
package com.britetra.vertex.Connection.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to Applogin and update_token. An empty or missing token means the call was refused;
 * update_token fills only the token.
 */
public class LoginModel {

    /**
     * Tested for emptiness by the callers: null and "" both count as a refused call.
     */
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    /**
     * The caller overwrites this with the mail it typed before storing the login.
     */
    @SerializedName("email")
    @Expose
    private String mail;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("institute")
    @Expose
    private String institute;
    @SerializedName("bio")
    @Expose
    private String bio;
    @SerializedName("mobile_number")
    @Expose
    private String mobile_number;

    public String getToken() {
        return token;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getMail() {
        return mail;
    }

    /**
     * This is the only setter. Every other field is filled only from the server's JSON.
     */
    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getInstitute() {
        return institute;
    }

    public String getBio() {
        return bio;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
