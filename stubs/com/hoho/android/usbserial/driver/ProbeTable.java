// Stand-in for com.hoho.android.usbserial.driver.ProbeTable (usb-serial-for-android), written from the app's
// callers: maps a USB vendor/product id pair to the driver class that serves it.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {

    private final Map<String, Class<? extends UsbSerialDriver>> mProducts = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mProducts.put(vendorId + ":" + productId, driverClass);
        return this;
    }
}
