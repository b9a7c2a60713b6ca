/*
 * Data class of a Bluetooth device's ID, name and MAC; only deviceId is mutable.
 */
package com.prirofen.comm.bean

data class BluetoothDeviceData(
    var deviceId: String? = null,
    val deviceName: String? = null,
    val equipmentMac: String? = null
                              )
