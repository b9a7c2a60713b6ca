/*
 * A checked exception carrying a text description of a BLE failure; it is passed to the callbacks.
 */
package com.lanlavan.libble.exception;

public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
