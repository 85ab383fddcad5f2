/*
 * Bundles a capture outcome: a file name, an integer body location and a long duration, all final
 * and set once by the constructor.
 */
package com.britetra.vertex.Utility.eventbus;

public class Event_captureStatus {

    private final String mResult_file_name;
    private final int mResult_bodyLocation;
    private final long mResult_duration;

    /**
     * Nothing is checked here, so a null file name is stored and later returned as null.
     */
    public Event_captureStatus(String file_name, int bodyLocation, long duration) {
        mResult_file_name = file_name;
        mResult_bodyLocation = bodyLocation;
        mResult_duration = duration;
    }

    public String getFile_name() {
        return mResult_file_name;
    }

    public int getBodyLocation() {
        return mResult_bodyLocation;
    }

    public long getDuration() {
        return mResult_duration;
    }
}
