// Stand-in for com.hoho.android.usbserial.driver.UsbSerialProber (usb-serial-for-android), written from the
// app's callers: the prober built over the app's ProbeTable. No USB device is present here.
package com.hoho.android.usbserial.driver;

public class UsbSerialProber {

    /**
     * The table is ignored here.
     */
    public UsbSerialProber(ProbeTable probeTable) {
    }
}
