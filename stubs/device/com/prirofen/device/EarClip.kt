package com.prirofen.device

/**
 * The low-frequency pulse ear clip ("CES"). It speaks one of two command sets: the old one, 20-byte commands
 * 55 <op> 00 00 <args> answered with 55 <op> 00 00 ..., or the new one, 22-byte commands A5 5A 03 <op> <args>
 * answered with 55 AA 03 <op> ...; its answers are 20 bytes, one notification each; commands of the other set are ignored. Arguments are ASCII digits from byte 4:
 * 4C device info, 4D start ('1') or stop ('0'), 4E mode, 4F time (mm ss), 50 intensity (two digits). The info reply
 * carries from byte 4 the mode, the intensity (2 digits), the time left (mm ss), running ('1'/'0'), and the
 * battery (2 digits) at bytes 14-15, with 4C again at byte 18. Op 51 with byte 4 = 1 reports the clip coming off.
 */
class EarClip(name: String = "SY-CES-2301", mac: String = "C4:7F:51:00:53:01", val newCommands: Boolean = true) :
    Peripheral(name, mac) {
    var battery = 85
    var mode = 0
    var intensity = 0
    var minutes = 0
    var seconds = 0
    var running = false

    override fun heard(command: ByteArray) {
        val new = command.size == 22 && command[0] == 0xA5.toByte() && command[1] == 0x5A.toByte() && command[2].toInt() == 3
        val old = command.size == 20 && command[0].toInt() == 0x55 && command[2].toInt() == 0 && command[3].toInt() == 0
        if (new != newCommands || old == newCommands) return
        val op = (if (new) command[3] else command[1]).toInt()
        fun digits(from: Int, count: Int) = (from until from + count).fold(0) { n, i -> n * 10 + command[i] - 0x30 }
        when (op) {
            0x4C -> send(reply(0x4C, ascii("%d%02d%02d%02d%s00%02d00".format(mode, intensity, minutes, seconds, if (running) "1" else "0", battery)) + 0x4C.toByte()))
            0x4D -> running = command[4].toInt() == 0x31
            0x4E -> mode = digits(4, 1)
            0x4F -> { minutes = digits(4, 2); seconds = digits(6, 2) }
            0x50 -> intensity = digits(4, 2)
        }
    }

    /** The clip has come off the ear. */
    fun takeOff() = send(reply(0x51, byteArrayOf(1)))

    private fun ascii(text: String) = ByteArray(text.length) { text[it].code.toByte() }

    private fun reply(op: Int, body: ByteArray): ByteArray {
        val head = if (newCommands) Frames.bytes(0x55, 0xAA, 0x03, op) else Frames.bytes(0x55, op, 0, 0)
        return (head + body).copyOf(20)
    }
}
