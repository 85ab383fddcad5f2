// Stand-in for FastBle's BleDevice (com.clj.fastble): a found or connected device, passed between screens as a Parcelable.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    private final BluetoothDevice device;
    private final String name;

    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /**
     * Returns the name given to the constructor; FastBle asks the BluetoothDevice.
     */
    public String getName() {
        return name;
    }

    public String getMac() {
        return device.getAddress();
    }

    /**
     * Only the address; FastBle's key adds the name in front.
     */
    public String getKey() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in.readParcelable(BluetoothDevice.class.getClassLoader()), in.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
