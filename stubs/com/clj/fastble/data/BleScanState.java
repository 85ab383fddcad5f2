// Stand-in for FastBle's BleScanState (com.clj.fastble): the scanner's state as BleManager.getScanSate() reports it.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private final int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
