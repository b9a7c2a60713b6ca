package com.prirofen.device

/** Body positions, as the acceleration (mg) a band on the head reads in them: x to the left ear, y to the crown, z out of the forehead. */
enum class Posture(val x: Int, val y: Int, val z: Int) {
    SUPINE(0, 0, 1000), PRONE(0, 0, -1000), RIGHT_SIDE(1000, 0, 0), LEFT_SIDE(-1000, 0, 0),
    UPRIGHT(0, 1000, 0), INVERTED(0, -1000, 0)
}

/**
 * The head band ("EEG"). Each switch command (A5 5A 04) puts it in EEG mode 1 and answers with a second of data:
 * EEG, posture, forehead temperature, pulse and SpO2, battery. A5 5A 01 00 00 <type> asks for one frame of a type
 * (type 02 also sets EEG mode 2); A5 5A 01 00 00 ED switches it off. In mode 1 its posture sensor is turned 90
 * degrees about z (x to the crown, y to the right ear). Off the head its EEG rails and it reads room temperature; worn the wrong way round it reads upside down.
 */
class HeadBand(name: String = "HT-EEG-2301", mac: String = "C4:7F:51:00:23:01") : Peripheral(name, mac) {
    var eegType = Frames.EEG
    var worn = true
    var reversed = false
    var posture = Posture.SUPINE
    var temperature = 36.6
    /** The sensor's pulse reading, which runs 15 above the true rate (the app takes 15 off). */
    var pulse = 77
    var spo2 = 97
    var battery = 80
    var off = false
        private set

    override fun heard(command: ByteArray) {
        if (off || command.size < 3 || command[0] != 0xA5.toByte() || command[1] != 0x5A.toByte()) return
        if (command.size == 3 && command[2].toInt() == 0x04) {
            eegType = Frames.EEG_SWITCHED
            listOf(Frames.EEG_SWITCHED, Frames.HEAD_POSTURE, Frames.TEMPERATURE, Frames.PULSE_SPO2, Frames.HEAD_BATTERY).forEach { send(frame(it)) }
        } else if (command.size == 6 && command[2].toInt() == 0x01) {
            val type = command[5].toInt() and 0xFF
            if (type == 0xED) powerOff() else {
                if (type == Frames.EEG) eegType = Frames.EEG
                send(frame(type))
            }
        }
    }

    /** Switches itself off: the power-off notice, repeated, then silence. */
    fun powerOff() {
        repeat(4) { send(Frames.POWER_OFF) }
        off = true
    }

    fun frame(type: Int): ByteArray = when (type) {
        Frames.EEG, Frames.EEG_SWITCHED -> Frames.eeg(eegType, 40, !worn)
        Frames.HEAD_POSTURE -> {
            val sign = if (reversed) -1 else 1
            val x = posture.x * sign
            val y = posture.y * sign
            if (eegType == Frames.EEG_SWITCHED) Frames.posture(1, type, y, -x, posture.z) else Frames.posture(1, type, x, y, posture.z)
        }
        Frames.TEMPERATURE -> Frames.temperature(if (worn) temperature else 25.4)
        Frames.PULSE_SPO2 -> if (worn) Frames.pulseSpo2(pulse, spo2) else Frames.pulseSpo2(0, 0)
        Frames.HEAD_BATTERY -> Frames.headBattery(battery)
        else -> Frames.frame(1, type, ByteArray(0))
    }
}

/**
 * The chest patch ("ECG"). Once notifications are on it streams on its own, once a second: heart rate with ECG,
 * respiration, acceleration and battery. A5 5A 02 00 00 <type> asks for one frame of a type.
 */
class ChestPatch(name: String = "HT-ECG-2301", mac: String = "C4:7F:51:00:33:01") : Peripheral(name, mac) {
    var heartRate = 64
    var respiration = 15
    var leadsOff = false
    var battery = 90
    private val tick = object : Runnable {
        override fun run() {
            if (!subscribed) return
            listOf(Frames.ECG, Frames.RESPIRATION, Frames.CHEST_ACCELERATION, Frames.CHEST_BATTERY).forEach { send(frame(it)) }
            main.postDelayed(this, 1000)
        }
    }

    override fun subscribed() {
        main.removeCallbacks(tick)
        main.postDelayed(tick, 1000)
    }

    override fun heard(command: ByteArray) {
        if (command.size == 6 && command[0] == 0xA5.toByte() && command[2].toInt() == 0x02) send(frame(command[5].toInt() and 0xFF))
    }

    fun frame(type: Int): ByteArray = when (type) {
        Frames.ECG -> Frames.ecg(heartRate, leadsOff)
        Frames.RESPIRATION -> Frames.respiration(respiration)
        Frames.CHEST_ACCELERATION -> Frames.posture(2, type, 0, 0, 1000)
        else -> Frames.chestBattery(battery)
    }
}

/** The hand band ("WCH"): it connects, and nothing it could send is read by the app. */
class HandBand(name: String = "SY-WCH-2301", mac: String = "C4:7F:51:00:43:01") : Peripheral(name, mac) {
    override fun heard(command: ByteArray) {}
}
