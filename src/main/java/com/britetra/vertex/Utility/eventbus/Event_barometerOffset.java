/*
 * Carries one boolean outcome, given at construction and read back through isSuccess().
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_barometerOffset {

    boolean mResult_isSuccess;

    public Event_barometerOffset(boolean isSuccess) {
        this.mResult_isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return mResult_isSuccess;
    }
}
