/*
 * Receives the outcome of BleManager.connect() on the main thread. isActiveDisConnected is true
 * only when the app itself called disconnect().
 */
package com.lanlavan.libble.callback;

import android.bluetooth.BluetoothGatt;

import com.lanlavan.libble.data.BleDevice;
import com.lanlavan.libble.exception.BleException;

public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
