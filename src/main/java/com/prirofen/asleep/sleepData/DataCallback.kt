/*
 * Receives single float readings; xinLvXueYang gets two values together in one call.
 */
package com.prirofen.asleep.sleepData

interface DataCallback {
    fun eeg1(value: Float)
    fun eeg2(value: Float)
    fun ecg(value: Float)
    fun xinLvXueYang(xl: Float, xy: Float)
    fun eWen(value: Float)
    fun tiWei(value: Float)
}
