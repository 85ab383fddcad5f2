// Stand-in for com.hoho.android.usbserial.driver.CdcAcmSerialDriver (usb-serial-for-android), written from the
// app's callers: the CDC ACM driver class the app's ProbeTable names for its tracker.
package com.hoho.android.usbserial.driver;

public class CdcAcmSerialDriver implements UsbSerialDriver {
}
