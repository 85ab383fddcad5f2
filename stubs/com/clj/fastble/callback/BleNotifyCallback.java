// Stand-in for FastBle's BleNotifyCallback (com.clj.fastble): a subscription made by BleManager.notify and the values it brings, delivered on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
