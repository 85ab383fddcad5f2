/*
 * Describes one stored recording entry inside a DataModel's Data_list: identifiers, size, date,
 * sample rate, body location and a duplicate flag. Each field is mapped from a JSON key with mixed
 * capitalisation. The getters and setters only store and return those values.
 */
package com.britetra.vertex.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataSynced {

    /**
     * File_id, File_Name, file_Size and file_Date differ in case from one another. Gson matches
     * keys exactly, so a JSON key whose case differs from the one written here leaves the field
     * null.
     */
    @SerializedName("File_id")
    @Expose
    private String fileId;
    @SerializedName("File_Name")
    @Expose
    private String fileName;
    @SerializedName("file_Size")
    @Expose
    private Integer fileSize;
    /**
     * A Long rather than an Integer, so a numeric date beyond the int range still parses. The
     * field is null when the key is missing.
     */
    @SerializedName("file_Date")
    @Expose
    private Long fileDate;

    @SerializedName("Sample_Rate")
    @Expose
    private Integer sampleRate;
    @SerializedName("body_location")
    @Expose
    private Integer bodyLocation;
    /**
     * Primitive and mapped from the isDuplicated key, so an absent key gives false. The setter
     * takes the name setDuplicated.
     */
    @SerializedName("isDuplicated")
    @Expose
    private boolean isDuplicated;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public Long getFileDate() {
        return fileDate;
    }

    public void setFileDate(Long fileDate) {
        this.fileDate = fileDate;
    }

    public Integer getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }

    public Integer getBodyLocation() {
        return bodyLocation;
    }

    public void setBodyLocation(Integer bodyLocation) {
        this.bodyLocation = bodyLocation;
    }

    public boolean isDuplicated() {
        return isDuplicated;
    }

    public void setDuplicated(boolean duplicated) {
        isDuplicated = duplicated;
    }
}
