/*
 * Holds one mutable sleep monitor ID, which is empty by default.
 */
package com.prirofen.comm.bean

data class SleepID(
    var sleepMonitorId: String =""
)
