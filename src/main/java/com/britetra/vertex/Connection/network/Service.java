/*
 * Declares the HTTP calls the app makes to its backend through Retrofit. Each method maps to a
 * relative path, resolved against the base URL set when the Retrofit instance is built. Responses
 * are converted into model classes such as UsersModel, DataModel, GoniometerModel and ReportModel,
 * or into the login and register models, except downloadFile, which returns the raw body. Every
 * method returns a Call that does nothing until the caller runs execute or enqueue. All calls
 * except Login and Register send the caller's token in the Authorization header exactly as passed.
 */
package com.britetra.vertex.Connection.network;

import com.britetra.vertex.Connection.models.login.LoginModel;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.models.report.ReportModel;
import com.britetra.vertex.Connection.models.sync.DataModel;
import com.britetra.vertex.Connection.models.sync.GoniometerModel;
import com.britetra.vertex.Connection.models.sync.UsersModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface Service {

    /**
     * The int platform code goes out as the _platform query parameter, in its decimal text form.
     */
    @GET("VertexGETUsers")
    Call<UsersModel> getUsers(@Header("Authorization") String token,
                              @Query("_platform") int _platform);

    /**
     * Every field uses encoded = true, so Retrofit sends each value as given without form-encoding
     * it. A caller must encode characters such as & or = in names or notes itself, or the form
     * body splits in the wrong places. Numbers are sent as their decimal text.
     */
    @FormUrlEncoded
    @POST("VertexUserUpdate")
    Call<RegisterModel> updateUser(@Header("Authorization") String token,
                                   @Field(value = "user_ID", encoded = true) String user_ID,
                                   @Field(value = "first_name", encoded = true) String first_name,
                                   @Field(value = "last_name", encoded = true) String last_name,
                                   @Field(value = "note", encoded = true) String note,
                                   @Field(value = "birthday", encoded = true) long birthday,
                                   @Field(value = "type", encoded = true) int type,
                                   @Field(value = "gender", encoded = true) int gender,
                                   @Field(value = "weight", encoded = true) int weight,
                                   @Field(value = "height", encoded = true) int height);

    /**
     * Takes the same fields as updateUser but without user_ID, so nothing in the request names an
     * existing user.
     */
    @FormUrlEncoded
    @POST("VertexAddUser")
    Call<RegisterModel> addUser(@Header("Authorization") String token,
                                @Field(value = "first_name", encoded = true) String first_name,
                                @Field(value = "last_name", encoded = true) String last_name,
                                @Field(value = "note", encoded = true) String note,
                                @Field(value = "birthday", encoded = true) long birthday,
                                @Field(value = "type", encoded = true) int type,
                                @Field(value = "gender", encoded = true) int gender,
                                @Field(value = "weight", encoded = true) int weight,
                                @Field(value = "height", encoded = true) int height);

    /**
     * Takes no Authorization header. The email, the password and the device details go in the form
     * body, unencoded, exactly as given.
     */
    @FormUrlEncoded
    @POST("Applogin")
    Call<LoginModel> Login(@Field(value = "email", encoded = true) String user_email,
                           @Field(value = "password", encoded = true) String user_password,
                           @Field(value = "device_manufacturer", encoded = true) String device_manufacturer,
                           @Field(value = "device_model", encoded = true) String device_model,
                           @Field(value = "device_id", encoded = true) String device_id);

    /**
     * Sends the current token in the header and the device id in the body. The reply is parsed as
     * a LoginModel, the same type Login returns.
     */
    @FormUrlEncoded
    @POST("update_token")
    Call<LoginModel> Token(@Header("Authorization") String token,
                           @Field(value = "device_id", encoded = true) String device_id);

    /**
     * password and password2 are sent as two separate fields, and this interface does not compare
     * them. The gender is an int code sent as text.
     */
    @FormUrlEncoded
    @POST("AppRegister")
    Call<RegisterModel> Register(@Field(value = "first_name", encoded = true) String first_name,
                                 @Field(value = "last_name", encoded = true) String last_name,
                                 @Field(value = "institute", encoded = true) String institute,
                                 @Field(value = "bio", encoded = true) String bio,
                                 @Field(value = "gender", encoded = true) int genderInt,
                                 @Field(value = "password", encoded = true) String password,
                                 @Field(value = "password2", encoded = true) String password2,
                                 @Field(value = "mobile_number", encoded = true) String mobileNumber,
                                 @Field(value = "email", encoded = true) String email,
                                 @Field(value = "license_key", encoded = true) String license_key,
                                 @Field(value = "device_manufacturer", encoded = true) String device_manufacturer,
                                 @Field(value = "device_model", encoded = true) String device_model,
                                 @Field(value = "device_id", encoded = true) String device_id);

    /**
     * Sends the old password in password_old and the new one in password1, together with the
     * profile fields, as one form post authorised by the token.
     */
    @FormUrlEncoded
    @POST("APPRegister_Update")
    Call<RegisterModel> updateMainUser(@Header("Authorization") String token,
                                       @Field(value = "first_name", encoded = true) String first_name,
                                       @Field(value = "last_name", encoded = true) String last_name,
                                       @Field(value = "institute", encoded = true) String institute,
                                       @Field(value = "bio", encoded = true) String bio,
                                       @Field(value = "mobile_number", encoded = true) String mobileNumber,
                                       @Field(value = "password_old", encoded = true) String old_password,
                                       @Field(value = "password1", encoded = true) String password1);

    /**
     * A multipart post: the caller must wrap each text value in a RequestBody. The file goes as a
     * MultipartBody.Part, which carries its own part name and filename.
     */
    @Multipart
    @POST("AppSynchData")
    Call<RegisterModel> syncData(
            @Header("Authorization") String token,
            @Part("name") RequestBody name,
            @Part("institute") RequestBody institute,
            @Part("description") RequestBody description,
            @Part("Access_level") RequestBody Access_level,
            @Part MultipartBody.Part mainFile);

    /**
     * current is the page position sent to the server. The DataModel reply carries that page's
     * entries and a last flag.
     */
    @FormUrlEncoded
    @POST("get_data_list")
    Call<DataModel> getData_list(
            @Header("Authorization") String token,
            @Field(value = "user_ID", encoded = true) String user_ID,
            @Field(value = "current", encoded = true) int current);

    /**
     * The record_id argument is sent under the field name file_ID.
     */
    @FormUrlEncoded
    @POST("get_report")
    Call<ReportModel> getReport(
            @Header("Authorization") String token,
            @Field(value = "user_ID", encoded = true) String user_ID,
            @Field(value = "file_ID", encoded = true) String record_id);

    /**
     * Shares the remove_data path with removeData_all, and differs only in sending data_ID instead
     * of remove_all.
     */
    @FormUrlEncoded
    @POST("remove_data")
    Call<RegisterModel> removeData(
            @Header("Authorization") String token,
            @Field(value = "user_ID", encoded = true) String user_ID,
            @Field(value = "data_ID", encoded = true) String data_ID);

    /**
     * The boolean is written into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("remove_data")
    Call<RegisterModel> removeData_all(
            @Header("Authorization") String token,
            @Field(value = "user_ID", encoded = true) String user_ID,
            @Field(value = "remove_all", encoded = true) boolean remove_all);

    /**
     * Shares the remove_user path with removeUser_all. This variant sends only user_ID.
     */
    @FormUrlEncoded
    @POST("remove_user")
    Call<RegisterModel> removeUser(
            @Header("Authorization") String token,
            @Field(value = "user_ID", encoded = true) String user_ID);

    /**
     * Sends remove_all and no user_ID.
     */
    @FormUrlEncoded
    @POST("remove_user")
    Call<RegisterModel> removeUser_all(
            @Header("Authorization") String token,
            @Field(value = "remove_all", encoded = true) boolean remove_all);

    /**
     * Streaming keeps Retrofit from reading the whole body into memory. The caller therefore reads
     * from the ResponseBody stream and must close it when done.
     */
    @Streaming
    @GET("download_data")
    Call<ResponseBody> downloadFile(
            @Header("Authorization") String token,
            @Query("file_id") String file_id);

    /**
     * Every value, numbers included, arrives as a RequestBody the caller builds.
     */
    @Multipart
    @POST("upload_bin")
    Call<RegisterModel> uploadFile(
            @Header("Authorization") String token,
            @Part("user_ID") RequestBody user_ID,
            @Part("description") RequestBody description,
            @Part("Access_level") RequestBody Access_level,
            @Part("body_location") RequestBody body_location,
            @Part("sample_rate") RequestBody sample_rate,
            @Part("date") RequestBody date,
            @Part("synch_id") RequestBody synch_id,
            @Part MultipartBody.Part mainFile);

    /**
     * The key here is User_ID with a capital U, unlike user_ID in most other calls. The angle and
     * speed values go as strings, and the date goes as the decimal text of a long.
     */
    @FormUrlEncoded
    @POST("upload_goniometer")
    Call<RegisterModel> uploadGoniometer(
            @Header("Authorization") String token,
            @Field(value = "date", encoded = true) long date,
            @Field(value = "User_ID", encoded = true) String User_ID,
            @Field(value = "description", encoded = true) String description,
            @Field(value = "Access_level", encoded = true) String Access_level,
            @Field(value = "body_location", encoded = true) int body_location,
            @Field(value = "goniometer_angle", encoded = true) String goniometer_angle,
            @Field(value = "goniometer_speed", encoded = true) String goniometer_speed);

    /**
     * A GET that sends User_ID and current as query parameters, which Retrofit URL-encodes by
     * default, unlike the form fields above. The reply is a GoniometerModel page with a last flag.
     */
    @GET("get_gonimeter")
    Call<GoniometerModel> getData_list_goniometer(
            @Header("Authorization") String token,
            @Query("User_ID") String user_ID,
            @Query("current") int current);
}
