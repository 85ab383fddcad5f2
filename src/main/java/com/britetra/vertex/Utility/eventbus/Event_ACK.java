/*
 * Holds an acknowledgement outcome: a success flag and an integer code, both set by the
 * constructor and read back unchanged.
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_ACK {

    boolean mSuccess;
    int mResult_code;

    public Event_ACK(boolean onSuccess, int code){
        this.mSuccess = onSuccess;
        this.mResult_code = code;
    }


    public boolean onSuccess() {
        return mSuccess;
    }

    public int getCode() {
        return mResult_code;
    }
}
