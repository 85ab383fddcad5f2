/*
 * Carries a result code plus at most one payload, chosen by the constructor used: an error number,
 * a list of names, or a byte buffer.
 */
package com.britetra.vertex.Utility.eventbus;

import java.util.List;

public class Event_sd {

    private int mResult_code;
    private int mResult_error;
    /**
     * Both getFiles_list() and getFolders_list() return this same field.
     */
    private List<String> mResult_list;
    private byte[] mFile_buffer;

    /**
     * Fields the chosen constructor does not set keep Java defaults: error 0, list and buffer
     * null.
     */
    public Event_sd(int code) {
        mResult_code = code;
    }

    public Event_sd(int code, List<String> list) {
        mResult_code = code;
        mResult_list = list;
    }

    public Event_sd(int code, byte[] file_buffer) {
        mResult_code = code;
        mFile_buffer = file_buffer;
    }

    public Event_sd(int code, int error) {
        mResult_code = code;
        mResult_error = error;
    }

    public int getCode() {
        return mResult_code;
    }

    public int getError() {
        return mResult_error;
    }

    public List<String> getFiles_list() {
        return mResult_list;
    }

    public List<String> getFolders_list() {
        return mResult_list;
    }

    public byte[] getFile_buffer() {
        return mFile_buffer;
    }
}
