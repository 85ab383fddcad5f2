// Stand-in for FastBle's BleException (com.clj.fastble, not served by any registry): the failure handed to callbacks.
package com.clj.fastble.exception;

/**
 * A concrete class here; FastBle's is abstract.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
