/*
 * Receives the connect and disconnect events that HNBleManager fans out.
 */
package com.lanlavan.libble;

import com.lanlavan.libble.data.BleDevice;

public interface IBTObserver {
    void onConnect(BleDevice bleDevice);
    void onDisconnect(BleDevice bleDevice, boolean isActiveDisconnect);
}
