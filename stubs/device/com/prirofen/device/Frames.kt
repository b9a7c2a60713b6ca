package com.prirofen.device

/**
 * The sleep monitors' frames, in the layout libParser reads (see src/main/cpp/parser.c): 55 AA, the device
 * (1 head band, 2 chest patch), the length less 5 (two bytes, big-endian), a sequence number, the frame type and
 * its payload.
 */
object Frames {
    const val EEG_SWITCHED = 0x01
    const val EEG = 0x02
    const val HEAD_POSTURE = 0xF4
    const val PULSE_SPO2 = 0xF8
    const val TEMPERATURE = 0xFC
    const val HEAD_BATTERY = 0xEF
    const val ECG = 0xF0
    const val RESPIRATION = 0xEC
    const val CHEST_ACCELERATION = 0xE4
    const val CHEST_BATTERY = 0x00

    /** The head band's power-off notice, a bare 6-byte notification. */
    val POWER_OFF = bytes(0xA5, 0x5A, 0x01, 0x00, 0x06, 0xF0)

    private var sequence = 0

    fun frame(device: Int, type: Int, payload: ByteArray): ByteArray {
        val length = payload.size + 2
        return bytes(0x55, 0xAA, device, length shr 8, length and 0xFF, sequence++ and 0xFF, type) + payload
    }

    fun int16(vararg values: Int): ByteArray =
        ByteArray(values.size * 2) { (if (it % 2 == 0) values[it / 2] shr 8 else values[it / 2]).toByte() }

    fun bytes(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }

    /** 64 EEG samples (uV): a 10 Hz rhythm of [amplitude], or a lead stuck at the rail when [railed]. */
    fun eeg(type: Int, amplitude: Int, railed: Boolean): ByteArray = frame(1, type, int16(*IntArray(64) {
        if (railed) 32767 else (amplitude * Math.sin(it * 2 * Math.PI * 10 / 250)).toInt() + it % 3
    }))

    /** Five acceleration samples (mg) of the vector x, y, z. */
    fun posture(device: Int, type: Int, x: Int, y: Int, z: Int): ByteArray =
        frame(device, type, int16(*IntArray(15) { listOf(x, y, z)[it % 3] + (it % 5) * 4 - 8 }))

    fun temperature(celsius: Double): ByteArray = frame(1, TEMPERATURE, int16(Math.round(celsius * 100).toInt()))

    fun pulseSpo2(pulse: Int, spo2: Int): ByteArray = frame(1, PULSE_SPO2, bytes(pulse, spo2))

    fun headBattery(percent: Int): ByteArray = frame(1, HEAD_BATTERY, bytes(percent))

    /** Heart rate and 32 ECG samples; a 10-byte frame with rate 0 while the leads are off. */
    fun ecg(rate: Int, leadsOff: Boolean): ByteArray =
        if (leadsOff) frame(2, ECG, bytes(0, 0, 0)) else frame(2, ECG, bytes(rate) + int16(*IntArray(32) { if (it == 8) 900 else it * 3 }))

    fun respiration(rate: Int): ByteArray = frame(2, RESPIRATION, bytes(rate) + ByteArray(16) { (it * 8).toByte() })

    fun chestBattery(percent: Int): ByteArray = frame(2, CHEST_BATTERY, bytes(percent))
}
