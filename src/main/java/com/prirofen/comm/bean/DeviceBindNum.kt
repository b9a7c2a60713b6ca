/*
 * Plain class holding one read-only equipmentNum count, so equality is by reference.
 */
package com.prirofen.comm.bean

class DeviceBindNum constructor(val equipmentNum:Int) {
}
