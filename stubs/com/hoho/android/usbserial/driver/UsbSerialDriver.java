// Stand-in for com.hoho.android.usbserial.driver.UsbSerialDriver (usb-serial-for-android), written from the
// app's callers: the type of the drivers a ProbeTable names. No USB device is present here.
package com.hoho.android.usbserial.driver;

public interface UsbSerialDriver {
}
