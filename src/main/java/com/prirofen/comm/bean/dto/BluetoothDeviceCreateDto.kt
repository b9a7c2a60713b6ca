/*
 * Bluetooth device id, name, MAC and versions; all default to empty.
 */
package com.prirofen.comm.bean.dto

class BluetoothDeviceCreateDto (
    val deviceId: String="",
    val deviceName:String="",
    val hardwareVersion:String="",
    val equipmentMac:String="",
    val softwareVersion:String=""
)
