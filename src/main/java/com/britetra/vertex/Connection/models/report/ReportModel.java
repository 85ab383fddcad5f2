/*
 * Wraps the get_report response from Service: the token and message strings at top level, and the
 * metrics as a nested Report. Gson fills each field from its SerializedName key.
 */
package com.britetra.vertex.Connection.models.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportModel {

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
     * Starts null and stays null when the JSON has no report key or its value is null, so callers
     * must check it before reading any metric.
     */
    @SerializedName("report")
    @Expose
    private Report report = null;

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

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }
}
