package com.prirofen.asleep.sleepData

import com.prirofen.asleep.device.Bench
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.device.ChestPatch
import com.prirofen.device.Frames
import com.prirofen.device.HeadBand
import com.prirofen.device.Posture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The frames the monitors send, as libParser and DataHelper read them. */
@RunWith(RobolectricTestRunner::class)
class FramesTest {
    /**
     * Read fresh on each use, so each test reaches DataHelper.instance as it stands after the
     * Bench.reset in setUp.
     */
    private val helper get() = DataHelper.instance

    @Before
    fun setUp() = Bench.reset()

    @Test
    fun libParserReadsEachFrameTypeAndRefusesShortOrWrongOnes() {
        // Copies a frame less its last cut bytes, so f(frame, 1) is one byte short of a whole
        // frame.
        fun f(frame: ByteArray, cut: Int = 0) = frame.copyOf(frame.size - cut)
        // A head-band frame: a 7-byte header (55 AA, device, two length bytes, sequence, type),
        // then 64 big-endian samples of a 40 uV sine plus 0 to 2, so it is 135 bytes long.
        val eeg = Frames.eeg(Frames.EEG, 40, false)
        assertEquals(1, DataParser.checkWearEEG(eeg, eeg.size))
        // Every sample here is 32767, the railed lead the band sends off the head, so the wear
        // check reads 0.
        assertEquals(0, DataParser.checkWearEEG(Frames.eeg(Frames.EEG_SWITCHED, 40, true), eeg.size))
        // With amplitude 1 each sample stays between -1 and 2, too flat to count as worn.
        assertEquals(0, DataParser.checkWearEEG(Frames.eeg(Frames.EEG, 1, false), eeg.size))
        // A 7-byte header and a 2-byte payload give the length of 9 passed here, as 9 is for the
        // 36.55 temperature, which goes in as the int16 3655.
        assertArrayEquals(intArrayOf(77, 97), DataParser.parseXLXY(Frames.pulseSpo2(77, 97), 9))
        assertEquals(36.55f, DataParser.parseEW(Frames.temperature(36.55), 9), 0.001f)
        // A 7-byte header, 1 rate byte and 32 int16 samples make 72 bytes; respiration's 1 rate
        // byte and 16 bytes make 24.
        assertEquals(64, DataParser.parseECG(Frames.ecg(64, false), 72))
        assertEquals(15, DataParser.parseHX(Frames.respiration(15), 24))
        // Goes through Posture in declared order; each sample adds a jitter of -8 to +8 mg to the
        // vector.
        val codes = Posture.values().map { p -> Frames.posture(1, Frames.HEAD_POSTURE, p.x, p.y, p.z).let { DataParser.parseTW(it, it.size) } }
        assertEquals(listOf(2, 5, 3, 4, 7, 6), codes)
        // The chest patch's own frame, device 2, with z at 1000 reads as code 2, the same as a
        // supine head.
        assertEquals(2, Frames.posture(2, Frames.CHEST_ACCELERATION, 0, 0, 1000).let { DataParser.parseTW(it, it.size) })
        // short, or of another type, or without the 55 AA header
        assertArrayEquals(intArrayOf(-1, -1), DataParser.parseXLXY(f(Frames.pulseSpo2(77, 97), 1), 8))
        // This is a pulse frame handed to the temperature parser, so its type byte does not match.
        assertEquals(-1.0f, DataParser.parseEW(Frames.pulseSpo2(77, 97), 9))
        assertEquals(-1, DataParser.parseHX(Frames.respiration(15).also { it[0] = 0 }, 24))
        // A length of 20 is shorter than the 135-byte frame.
        assertEquals(0, DataParser.checkWearEEG(eeg, 20))
    }

    @Test
    fun dataHelperReadsASessionsFrames() {
        Bench.phone()
        val band = HeadBand().apply { battery = 60 }
        val patch = ChestPatch()
        helper.headDev = HNBleDevice(null, band.name, band.mac, 10, 1)
        helper.chestDev = HNBleDevice(null, patch.name, patch.mac, 10, 2)
        Bench.connect(band, patch)
        val events = mutableListOf<String>()
        helper.batteryListener = object : DataHelper.BatteryListener {
            override fun onEEGOff() { events += "off" }
            override fun onEEGBatteryChange(power: Int) { events += "head $power" }
            override fun onECGOff() {}
            override fun onECGBatteryChange(power: Int) { events += "chest $power" }
        }
        helper.startSleep()
        helper.sendAll()
        helper.sendAll() // as RealMonitorService does each second; from the second on, data counts
        // The band answers the switch command with a temperature frame of 36.6, which ends this
        // wait.
        Bench.until { helper.te > 36 }
        fun head(vararg frames: ByteArray) { frames.forEach { band.send(it) }; Bench.until { true } }
        // The band's pulse of 77 is read as 62, fifteen less; the switch command left it in EEG
        // mode 1.
        assertEquals(listOf(62, 97, Frames.EEG_SWITCHED), listOf(helper.hr, helper.ox, helper.eegType))
        head(Frames.pulseSpo2(50, 100))
        // Pulse 50 gives 45 rather than 35, and SpO2 100 leaves 97 in place.
        assertEquals(listOf(45, 97), listOf(helper.hr, helper.ox))
        head(Frames.pulseSpo2(80, 89))
        // SpO2 89 leaves 97 in place, while 94 below is taken.
        assertEquals(listOf(65, 97), listOf(helper.hr, helper.ox))
        head(Frames.pulseSpo2(80, 94))
        assertEquals(94, helper.ox)
        // eegType 1 swaps 3 and 7, 4 and 6; eegType 2 does not
        head(Frames.posture(1, Frames.HEAD_POSTURE, 1000, 0, 0))
        assertEquals(7, helper.pt)
        head(Frames.posture(1, Frames.HEAD_POSTURE, 0, 1000, 0))
        assertEquals(4, helper.pt)
        // A type-2 EEG frame puts the helper in mode 2, so the same x of 1000 reads 3, unswapped.
        head(Frames.eeg(Frames.EEG, 40, false), Frames.posture(1, Frames.HEAD_POSTURE, 1000, 0, 0))
        assertEquals(listOf(Frames.EEG, 3), listOf(helper.eegType, helper.pt))
        // a cut-off frame is dropped at the next header, a stray piece without one is ignored
        head(Frames.temperature(30.0).copyOf(8), Frames.bytes(1, 2, 3, 4, 5, 6, 7, 8), Frames.pulseSpo2(90, 96))
        // The cut temperature frame changes nothing, so te stays 36.6; pulse 90 becomes 75.
        assertEquals(listOf(75, 96, 36.6f), listOf(helper.hr, helper.ox, helper.te))
        repeat(10) { head(Frames.headBattery(60)) }
        // Ten battery frames at the same 60 give a single "head 60".
        assertEquals(listOf("head 60"), events)
        // The patch posts its first burst 1000 ms after notifications are on: heart rate 64,
        // respiration 15, battery 90.
        Bench.pass(1000)
        assertEquals(listOf(64, 15), listOf(helper.hr, helper.br))
        assertEquals("chest 90", events.last())
        assertTrue(helper.ecgFile, File(helper.ecgFile).run { name.startsWith("ecg_") && length() > 0 })
        patch.leadsOff = true
        Bench.pass(1000)
        // A leads-off ECG frame carries rate 0.
        assertEquals(0, helper.hr)
        band.powerOff()
        Bench.until { events.last() == "off" }
        // powerOff sends its notice four times, yet onEEGOff fires once.
        assertEquals(1, events.count { it == "off" })
    }

    @Test
    fun wearCheckThresholds() {
        helper.eegType = Frames.EEG_SWITCHED
        val eeg = Frames.eeg(Frames.EEG_SWITCHED, 40, false)
        val warm = Frames.temperature(36.6)
        val upsideDown = Frames.posture(1, Frames.HEAD_POSTURE, -1000, 0, 0)
        fun check(n: Int, temperature: ByteArray = warm, reversed: Int = 0, heartbeats: Int = 0, leadsOff: Boolean = false): List<Boolean> {
            var result = listOf<Boolean>()
            var ended = false
            helper.checkResultListener = object : DataHelper.CheckResultListener {
                override fun onChecked(head: Boolean, chest: Boolean, hand: Boolean, reverse: Int) { result = listOf(head, chest) }
                override fun onCheckEnd() { ended = true }
            }
            helper.startCheck()
            // Splits a frame into 20-byte pieces, as notifications bring them; the EEG frame takes
            // 7.
            fun feed(frame: ByteArray, to: (ByteArray) -> Unit) = frame.toList().chunked(20).forEach { to(it.toByteArray()) }
            repeat(n) { feed(eeg, helper::onHeadDataChanged); feed(temperature, helper::onHeadDataChanged) }
            repeat(reversed) { feed(upsideDown, helper::onHeadDataChanged) }
            repeat(heartbeats) { feed(Frames.ecg(64, leadsOff), helper::onChestDataChanged) }
            Bench.until { ended }
            return result
        }
        // Six EEG and temperature pairs pass the head check, five do not, and neither do six with
        // a temperature of 33.0.
        assertEquals(listOf(true, false), check(6))
        assertEquals(listOf(false, false), check(5))
        assertEquals(listOf(false, false), check(6, Frames.temperature(33.0)))
        // One upside-down posture frame is let through, two are not.
        assertEquals(listOf(true, false), check(6, reversed = 1))
        assertEquals(listOf(false, false), check(6, reversed = 2))
        // Seven good ECG frames pass the chest check; six, or seven with the leads off, do not.
        assertEquals(listOf(false, true), check(0, heartbeats = 7))
        assertEquals(listOf(false, false), check(0, heartbeats = 6))
        assertEquals(listOf(false, false), check(0, heartbeats = 7, leadsOff = true))
    }
}
