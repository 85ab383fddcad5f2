/*
 * Wraps one integer status passed to the constructor and returned by result().
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_accConfig {

    int mResult;

    public Event_accConfig(int status) {
        this.mResult = status;
    }

    public int result() {
        return mResult;
    }
}
