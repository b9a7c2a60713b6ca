/*
 * Receives the result of enabling notifications, then each notified value as a copied byte array,
 * on the main thread.
 */
package com.lanlavan.libble.callback;

import com.lanlavan.libble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
