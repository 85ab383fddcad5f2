/*
 * Carries a list of strings; the reference is stored without copying, so later edits by the caller
 * show through the getter.
 */
package com.britetra.vertex.Utility.eventbus;

import java.util.List;

public class Event_deviceInfo {

    List<String> mResult_info;

    public Event_deviceInfo(List<String> info) {
        this.mResult_info = info;
    }

    public List<String> getDevice_info() {
        return mResult_info;
    }
}
