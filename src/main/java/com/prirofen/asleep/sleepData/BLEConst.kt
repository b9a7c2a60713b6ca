/*
 * Names and integer codes for four device kinds, plus three connection-state codes above the type
 * codes.
 */
package com.prirofen.asleep.sleepData

const val HEAD_NAME = "EEG"
const val CHEST_NAME = "ECG"
const val HAND_NAME = "WCH"
const val LF_NAME = "CES"
const val HEAD_TYPE = 1
const val CHEST_TYPE = 2
const val HAND_TYPE = 3
const val LF_TYPE = 4
const val DISCONNECT = 10
const val CONNECTED = 11
const val CONNECTING = 12
