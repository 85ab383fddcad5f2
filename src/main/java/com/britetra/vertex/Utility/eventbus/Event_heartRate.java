/*
 * Wraps one integer value, stored and returned unchanged through getValue().
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_heartRate {

    int mResult_value;

    public Event_heartRate(int value) {
        this.mResult_value = value;
    }

    public int getValue() {
        return mResult_value;
    }
}
