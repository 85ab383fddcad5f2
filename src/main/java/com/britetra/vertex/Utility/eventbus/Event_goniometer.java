/*
 * Pairs a list of float arrays, named as quaternions, with a trigger flag; both are stored as
 * given and read back through getters.
 */
package com.britetra.vertex.Utility.eventbus;

import java.util.List;

public class Event_goniometer {

    private List<float[]> mQuaternion;
    private boolean mTrigger;

    public Event_goniometer(List<float[]> quaternion, boolean trigger) {
        this.mQuaternion = quaternion;
        this.mTrigger = trigger;
    }

    public List<float[]> getmQuaternion() {
        return mQuaternion;
    }

    public boolean isTrigger() {
        return mTrigger;
    }
}
