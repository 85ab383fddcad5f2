// Stand-in for com.hoho.android.usbserial.util.SerialInputOutputManager (usb-serial-for-android), written from
// the app's callers: the app only stops one it holds. No USB device is present here, so none ever runs.
package com.hoho.android.usbserial.util;

public class SerialInputOutputManager {

    public void stop() {
    }
}
