// Stand-in for FastBle's BleManager (com.clj.fastble, not served by any registry). Only the members the app calls.
// Bluetooth on/off goes to Android's BluetoothAdapter; where the library would use the radio (scan, GATT link,
// MTU, writes, notifications) it talks to the tracker stand-in standin.VertexTracker. Callbacks come on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.VertexTracker;

public class BleManager {
    private static final BleManager instance = new BleManager();
    /**
     * Every scan here ends after 5 s, with no scan rule read; FastBle's own default scan timeout
     * is 10 s.
     */
    private static final long SCAN_TIME = 5000;
    private static final int SPLIT_WRITE_NUM = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private Runnable scanEnd;
    private final Map<String, Link> links = new HashMap<>();

    /** One GATT link to the tracker: the gatt object, its callback and its notify callbacks by characteristic. */
    private class Link implements VertexTracker.Link {
        final BleDevice device;
        final BluetoothGatt gatt;
        final BleGattCallback callback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();

        Link(BleDevice device, BluetoothGatt gatt, BleGattCallback callback) {
            this.device = device;
            this.gatt = gatt;
            this.callback = callback;
        }

        @Override
        public void onNotify(byte[] value) {
            BleNotifyCallback cb = notifyCallbacks.get(VertexTracker.TX);
            if (cb != null) {
                handler.post(() -> cb.onCharacteristicChanged(value));
            }
        }

        @Override
        public void onLinkLost() {
            lost(this, false);
        }
    }

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
        // A new process holds no links and runs no scan.
        scanState = BleScanState.STATE_IDLE;
        if (!links.isEmpty()) {
            VertexTracker.inRange().disconnect();
            links.clear();
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isBlueEnable() {
        return adapter() != null && adapter().isEnabled();
    }

    public void enableBluetooth() {
        adapter().enable();
    }

    public void disableBluetooth() {
        adapter().disable();
        // With the radio off every link is lost.
        for (Link link : new ArrayList<>(links.values())) {
            VertexTracker.inRange().disconnect();
            lost(link, false);
        }
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        if (!isBlueEnable() || scanState == BleScanState.STATE_SCANNING) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        List<BleDevice> found = new ArrayList<>();
        handler.post(() -> callback.onScanStarted(true));
        VertexTracker tracker = VertexTracker.inRange();
        handler.postDelayed(() -> {
            if (scanState == BleScanState.STATE_SCANNING && tracker.isAdvertising()) {
                BleDevice device = new BleDevice(adapter().getRemoteDevice(VertexTracker.MAC), VertexTracker.NAME);
                found.add(device);
                callback.onLeScan(device);
                callback.onScanning(device);
            }
        }, 300);
        scanEnd = () -> {
            scanState = BleScanState.STATE_IDLE;
            callback.onScanFinished(found);
        };
        handler.postDelayed(scanEnd, SCAN_TIME);
    }

    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            handler.removeCallbacks(scanEnd);
            handler.post(scanEnd);
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothDevice remote = adapter().getRemoteDevice(mac);
        VertexTracker tracker = VertexTracker.inRange();
        BleDevice device = new BleDevice(remote, mac.equals(VertexTracker.MAC) ? VertexTracker.NAME : null);
        // Here a gatt is returned even with Bluetooth off, and the failure comes 300 ms later;
        // FastBle instead calls onConnectFail at once and returns null.
        BluetoothGatt gatt = remote.connectGatt(context, false, new BluetoothGattCallback() {
        });
        handler.post(callback::onStartConnect);
        handler.postDelayed(() -> {
            if (isBlueEnable() && device.getName() != null && tracker.isAdvertising()) {
                Link link = new Link(device, gatt, callback);
                links.put(mac, link);
                tracker.connect(link);
                callback.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS);
            } else {
                callback.onConnectFail(device, new BleException("Gatt Exception Occurred! status 133"));
            }
        }, 300);
        return gatt;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && links.containsKey(device.getMac());
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            list.add(link.device);
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        return link == null ? null : link.gatt;
    }

    public boolean requestConnectionPriority(BleDevice device, int priority) {
        // The priority is ignored and the answer only says whether the device is linked, where
        // FastBle passes the priority to BluetoothGatt.requestConnectionPriority and returns its
        // result.
        return isConnected(device);
    }

    public void disconnect(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            VertexTracker.inRange().disconnect();
            lost(link, true);
        }
    }

    private void lost(Link link, boolean isActive) {
        if (links.remove(link.device.getMac()) == null) {
            return;
        }
        handler.post(() -> link.callback.onDisConnected(isActive, link.device, link.gatt, 0));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, link.device.getDevice()));
    }

    public void setMtu(BleDevice device, int requiredMtu, BleMtuChangedCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        if (requiredMtu < 23 || requiredMtu > 512 || link == null) {
            handler.post(() -> callback.onSetMTUFailure(new BleException(link == null ? "device not connected" : "requiredMtu should be 23..512")));
            return;
        }
        handler.postDelayed(() -> callback.onMtuChanged(VertexTracker.inRange().exchangeMtu(requiredMtu)), 100);
    }

    public void notify(BleDevice device, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link == null || !VertexTracker.SERVICE.equals(uuid_service) || !VertexTracker.TX.equals(uuid_notify)) {
            handler.post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
            return;
        }
        link.notifyCallbacks.put(uuid_notify, callback);
        handler.post(callback::onNotifySuccess);
    }

    public boolean stopNotify(BleDevice device, String uuid_service, String uuid_notify) {
        Link link = device == null ? null : links.get(device.getMac());
        return link != null && link.notifyCallbacks.remove(uuid_notify) != null;
    }

    public void removeNotifyCallback(BleDevice device, String uuid_notify) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            link.notifyCallbacks.remove(uuid_notify);
        }
    }

    /** Sends data in parts of 20 bytes, each after the previous one succeeded. */
    public void write(BleDevice device, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        if (data == null || link == null || !VertexTracker.SERVICE.equals(uuid_service) || !VertexTracker.RX.equals(uuid_write)) {
            handler.post(() -> callback.onWriteFailure(new BleException(link == null ? "device not connected" : "this characteristic not support write!")));
            return;
        }
        writePart(link, data, 0, callback);
    }

    private void writePart(Link link, byte[] data, int from, BleWriteCallback callback) {
        int total = (data.length + SPLIT_WRITE_NUM - 1) / SPLIT_WRITE_NUM;
        byte[] part = Arrays.copyOfRange(data, from, Math.min(data.length, from + SPLIT_WRITE_NUM));
        handler.post(() -> {
            if (links.get(link.device.getMac()) != link) {
                callback.onWriteFailure(new BleException("device not connected"));
                return;
            }
            VertexTracker.inRange().write(part);
            callback.onWriteSuccess(from / SPLIT_WRITE_NUM + 1, total, part);
            if (from + SPLIT_WRITE_NUM < data.length) {
                writePart(link, data, from + SPLIT_WRITE_NUM, callback);
            }
        });
    }
}
