/*
 * Wraps one HW_interface value from the constructor and hands it back unchanged through getData().
 */
package com.britetra.vertex.Utility.eventbus;

import com.britetra.vertex.Utility.HW_interface;

public class Event_data {

    HW_interface mResult_data;

    public Event_data(HW_interface data) {
        mResult_data = data;
    }

    public HW_interface getData() {
        return mResult_data;
    }
}
