package com.prirofen.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Sleep music (ASLEEP-ALPHA/sleep-musics, sleep-music-collects, sleep-music-listens): a small catalogue whose audio
 * is one short placeholder tone made here, the members' favourites ([Favourites]) and play counts, and the
 * brain-wave picks that answer an uploaded EEG segment with a sleep stage and a track.
 */
object Music : Module {
    class Track(val id: String, val name: String, val type: Int, val author: String, val path: String, val img: String) {
        val listens = AtomicInteger(0)
        val listeners: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private const val TONE_SECONDS = 2
    private val names = mapOf(
        1 to listOf("α波放松", "θ波入眠", "δ波深睡"),
        2 to listOf("雨声", "海浪", "溪流", "鸟鸣", "风声", "雷雨", "篝火", "森林", "夜虫", "瀑布", "小雨", "山谷",
            "湖畔", "竹林", "晨露", "落叶", "雪夜", "潮汐"),
        3 to listOf("月光", "梦幻曲", "摇篮曲", "小夜曲", "G弦上的咏叹调", "卡农")
    )

    /** Made on first use: the files are served at the running server's port. */
    private val catalogue: List<Track> by lazy {
        val tone = tone()
        var n = 0
        names.flatMap { (type, list) ->
            val cover = Files.put(cover(Color(0x30 * type, 0x60, 0xC0)), "image/png")
            list.map { Track("${++n}", it, type, if (type == 2) "自然" else "思音", Files.put(tone, "audio/wav"), cover) }
        }
    }

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/sleep-musics/getSleepMusicList") { call ->
            val phone = Accounts.member(call).phone
            page(call, catalogue.filter { it.type.toString() == call.field("musicType") }, phone)
        }
        backend.route("POST", "/ASLEEP-ALPHA/sleep-music-collects/getUserCollectMusic") { call ->
            val phone = Accounts.member(call).phone
            val type = call.field("musicType").orEmpty()
            page(call, catalogue.filter { it.id in Favourites.of(phone) && (type.isEmpty() || it.type.toString() == type) }, phone)
        }
        backend.route("POST", "/ASLEEP-ALPHA/sleep-music-collects/addMusicCollect") { call ->
            val phone = Accounts.member(call).phone
            val track = track(call.required("musicId"))
            when (call.required("collectStatus")) {
                "1" -> Favourites.of(phone).add(track.id)
                "0" -> Favourites.of(phone).remove(track.id)
                else -> throw Refused(400, "collectStatus无效")
            }
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/sleep-music-listens/addMusicListen") { call ->
            val phone = Accounts.member(call).phone
            val track = track(call.required("musicId"))
            track.listens.incrementAndGet()
            track.listeners.add(phone)
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/sleep-musics/getSleepMusic") { call ->
            Accounts.member(call)
            val stage = stage(call)
            pick(call, stage, if (stage == "W") "50,40" else "30", "2")
        }
        backend.route("POST", "/ASLEEP-ALPHA/sleep-musics/getAwakenUpMusic") { call ->
            Accounts.member(call)
            call.required("awaken_time")
            pick(call, stage(call), "30,50,70", "3")
        }
    }

    private fun track(id: String) = catalogue.firstOrNull { it.id == id } ?: throw Refused(404, "音乐不存在")

    private fun page(call: Call, tracks: List<Track>, phone: String): List<Map<String, Any?>> {
        val num = call.field("pageNum")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = call.field("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 15
        return tracks.drop((num - 1) * size).take(size).map { bean(it, phone) }
    }

    private fun bean(t: Track, phone: String?) = mapOf(
        "musicId" to t.id, "musicName" to t.name, "musicType" to t.type, "author" to t.author,
        "musicPath" to t.path, "musicImg" to t.img, "totalTime" to "00:%02d".format(TONE_SECONDS),
        "collectStatus" to if (phone != null && t.id in Favourites.of(phone)) 1 else 0,
        "listenStatus" to if (phone != null && phone in t.listeners) 1 else 0, "listenMusicNum" to t.listens.get()
    )

    /** A track of the asked type for the stage, the n-th request taking the n-th track. */
    private fun pick(call: Call, stage: String, volume: String, frequency: String): Map<String, Any?> {
        val list = catalogue.filter { it.type.toString() == call.field("music_type") }.ifEmpty { catalogue }
        val n = call.field("require_num")?.toIntOrNull() ?: 1
        return bean(list[(n - 1).mod(list.size)], null) + mapOf("sleepStage" to stage, "volume" to volume, "frequency" to frequency)
    }

    /**
     * A plain stand-in for the real server's stage analysis: the mean step between neighbouring samples of the
     * EEG frames' payloads (55 AA frames, payload after byte 7). Fast, busy signal reads as awake, smoother as
     * ever deeper sleep.
     */
    private fun stage(call: Call): String {
        val file = call.parts.firstOrNull { it.name == "file" && it.filename != null }?.bytes
        if (file == null || file.isEmpty()) throw Refused(400, "缺少脑波文件")
        val samples = mutableListOf<Int>()
        var i = 0
        while (i + 5 <= file.size) {
            if (file[i] == 0x55.toByte() && file[i + 1] == 0xAA.toByte()) {
                val len = ((file[i + 3].toInt() and 0xFF) shl 8 or (file[i + 4].toInt() and 0xFF)) + 5
                for (j in i + 7 until minOf(i + len, file.size)) samples.add(file[j].toInt() and 0xFF)
                i += len
            } else i++
        }
        if (samples.size < 2) throw Refused(400, "脑波数据无效")
        val step = samples.zipWithNext { a, b -> abs(a - b) }.average()
        return when {
            step > 40 -> "W"
            step > 20 -> "N1"
            step > 8 -> "N2"
            else -> "N3"
        }
    }

    /** A 440 Hz tone, 8 kHz 16-bit mono WAV. */
    private fun tone(): ByteArray {
        val rate = 8000
        val n = rate * TONE_SECONDS
        val buf = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        for (k in 0 until n) buf.putShort((sin(2 * PI * 440 * k / rate) * 8000).toInt().toShort())
        return buf.array()
    }

    private fun cover(color: Color): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
