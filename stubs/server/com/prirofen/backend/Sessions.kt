package com.prirofen.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One uploaded monitoring session: its three files by name (eeg_/data_<ts>, timeinfo_<ts>, otherinfo_<ts>). */
class Session(val phone: String, val sleepEndTime: String, val files: Map<String, ByteArray>) {
    val id: String = UUID.randomUUID().toString().replace("-", "").take(16)

    /** The file whose name starts with [prefix], as text lines. */
    fun lines(prefix: String): List<String> =
        files.entries.firstOrNull { it.key.substringAfterLast('/').startsWith(prefix) }
            ?.let { String(it.value).lines().map { l -> l.trim() }.filter { l -> l.isNotEmpty() } } ?: emptyList()
}

/**
 * The sessions each member uploaded (ASLEEP-ALPHA/file-monitors/uploadSleepFiles, taken by [Uploads]), kept for the
 * reports.
 */
object Sessions {
    private val byPhone = ConcurrentHashMap<String, MutableList<Session>>()

    /** Called with each new session before its upload is answered (the reports analyse it then). */
    val added = CopyOnWriteArrayList<(Session) -> Unit>()

    fun add(phone: String, sleepEndTime: String, files: Map<String, ByteArray>): Session =
        Session(phone, sleepEndTime, files).also { session ->
            added.forEach { it(session) }
            byPhone.getOrPut(phone) { CopyOnWriteArrayList() }.add(session)
        }

    fun of(phone: String): List<Session> = byPhone[phone] ?: emptyList()
}
