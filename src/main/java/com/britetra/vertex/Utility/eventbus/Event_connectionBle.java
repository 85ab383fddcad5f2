/*
 * Reports a BLE connection status code, optionally with the BleDevice involved and a turned-off
 * flag.
 */
package com.britetra.vertex.Utility.eventbus;

import com.clj.fastble.data.BleDevice;

public class Event_connectionBle {

    private int mStatus;
    private BleDevice mBleDevice;
    private boolean mTurnedOff;

    /**
     * In this status-only form, getBleDevice() returns null and isTurnedOff() returns false.
     */
    public Event_connectionBle(int status) {
        this.mStatus = status;
    }

    public Event_connectionBle(int status, BleDevice bleDevice, boolean isTurnedOff) {
        this.mStatus = status;
        this.mBleDevice = bleDevice;
        this.mTurnedOff = isTurnedOff;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isTurnedOff() {
        return mTurnedOff;
    }
}
