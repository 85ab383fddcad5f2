// Stand-in for com.hoho.android.usbserial.driver.ProbeTable (usb-serial-for-android), written from the app's
// callers: names the driver class of a USB vendor/product id pair; with no USB device present here, it keeps none.
package com.hoho.android.usbserial.driver;

public class ProbeTable {

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        return this;
    }
}
