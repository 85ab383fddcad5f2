/*
 * Gson model of one user in the server's user list. It has getters only, so every value comes from
 * the JSON. A missing key leaves a string null and a number 0.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user from VertexGETUsers. Keys are those VertexAddUser sends, with the server's id under
 * "user_ID".
 */
public class UserSynced {

    /**
     * Read as text, so a numeric id in the JSON still fits this String field.
     */
    @SerializedName("user_ID")
    @Expose
    private String id;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("note")
    @Expose
    private String note;
    /**
     * Milliseconds. Primitives here read as 0 when a key is absent.
     */
    @SerializedName("birthday")
    @Expose
    private long birthday;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("gender")
    @Expose
    private int gender;
    /**
     * weight and height are ints, so a fractional JSON value such as 70.5 fails to parse instead
     * of being rounded.
     */
    @SerializedName("weight")
    @Expose
    private int weight;
    @SerializedName("height")
    @Expose
    private int height;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNote() {
        return note;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getType() {
        return type;
    }

    public int getGender() {
        return gender;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }
}
