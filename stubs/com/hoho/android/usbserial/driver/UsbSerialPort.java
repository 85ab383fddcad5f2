// Stand-in for com.hoho.android.usbserial.driver.UsbSerialPort (usb-serial-for-android), written from the
// app's callers: an open serial port of a USB device. No USB device is present here.
package com.hoho.android.usbserial.driver;

import java.io.IOException;

public interface UsbSerialPort {

    void close() throws IOException;
}
