/*
 * Pairs a platform device with the signal strength seen when it was found. Equality and hash use
 * only the MAC address, so lists and sets treat repeated sightings of one device as one entry
 * regardless of RSSI.
 */
package com.lanlavan.libble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && getMac().equals(((BleDevice) o).getMac());
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }
}
