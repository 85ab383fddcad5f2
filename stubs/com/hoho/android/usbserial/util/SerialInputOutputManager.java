// Stand-in for com.hoho.android.usbserial.util.SerialInputOutputManager (usb-serial-for-android), written from
// the app's callers: reads a UsbSerialPort on its own thread and hands the bytes to a Listener until stopped.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    private final UsbSerialPort mPort;
    private final Listener mListener;
    private volatile boolean mRunning;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    @Override
    public void run() {
        mRunning = true;
        byte[] buffer = new byte[4096];
        try {
            while (mRunning) {
                int len = mPort.read(buffer, 200);
                if (len > 0) mListener.onNewData(Arrays.copyOf(buffer, len));
            }
        } catch (IOException e) {
            mRunning = false;
            mListener.onRunError(e);
        }
    }

    public void stop() {
        mRunning = false;
    }

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }
}
