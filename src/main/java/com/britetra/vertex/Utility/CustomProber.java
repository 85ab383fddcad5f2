/*
 * Builds a USB serial prober whose table matches only the device with vendor ID 0x16D0 and product
 * ID 0x087E, and drives it as a CDC-ACM serial port.
 */
package com.britetra.vertex.Utility;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

//usb - 시리얼 통신을 위한 드러이버
public class CustomProber {
    public static UsbSerialProber getCustomProber() {
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(0x16D0, 0x087E, CdcAcmSerialDriver.class);
        return new UsbSerialProber(customTable);
    }
}
