/*
 * Reports one scan: whether it started, each newly seen device once, and the final de-duplicated
 * list.
 */
package com.lanlavan.libble.callback;

import com.lanlavan.libble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
