/*
 * Receiver that turns four system actions into BroadcastListener calls. Bluetooth being switched
 * off and a device's ACL link dropping both become onBleDisconnect. A USB device being attached or
 * detached becomes onOTG_Status. Which of these actually arrive depends on the IntentFilter used
 * at registration.
 */
package com.britetra.vertex.Utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import androidx.annotation.Nullable;

import com.clj.fastble.data.BleDevice;

/**
 * Turns the system's Bluetooth and USB broadcasts into listener calls. The listener is set after
 * registration, so broadcasts that arrive before it are dropped.
 */
public class BSN_BroadcastReceiver extends BroadcastReceiver {
    private BroadcastListener mListener;

    public interface BroadcastListener {
        void onBleDisconnect(@Nullable BleDevice device, boolean bluetoothOff);

        void onOTG_Status(boolean connected);
    }

    public void setOn_BroadcastListener(BroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener or no action there is nothing to dispatch, so the broadcast is ignored.
        if (mListener == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Only STATE_OFF is reported. Turning on, the turning-off phase, or a missing
                // extra (read as ERROR) all fall through silently.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                    mListener.onBleDisconnect(null, true);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The system device is wrapped in a FastBle BleDevice, the type the listener works
                // with, and named after the device. bluetoothOff false marks a single dropped link
                // rather than the adapter going off.
                mListener.onBleDisconnect(new BleDevice(device, device.getName()), false);
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                // Any attached USB device counts, not only a particular OTG accessory.
                mListener.onOTG_Status(true);
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                mListener.onOTG_Status(false);
                break;
        }
    }
}
