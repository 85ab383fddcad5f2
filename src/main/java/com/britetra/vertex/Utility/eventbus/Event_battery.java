/*
 * Wraps one integer percentage, stored and returned unchanged with no range check.
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_battery {

    int mResult_percent;

    public Event_battery(int percent) {
        this.mResult_percent = percent;
    }

    public int getPercent() {
        return mResult_percent;
    }
}
