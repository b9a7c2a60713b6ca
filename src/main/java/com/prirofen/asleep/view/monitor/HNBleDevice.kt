/*
 * Mutable entry for one Bluetooth device, whose name and status DeviceAdapter reads to draw each
 * row.
 */
package com.prirofen.asleep.view.monitor

import com.lanlavan.libble.data.BleDevice

data class HNBleDevice(
    var device: BleDevice? = null,
    var name: String? = null,
    var mac: String? = null,
    var status: Int = 0,
    var type: Int = -1,
    var power: Int = 101,
    var signal: Int = 0
) {
}
