package com.prirofen.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Files the stand-in keeps and hands out by URL (avatars, audio, uploads). */
object Files : Module {
    private val files = ConcurrentHashMap<String, Raw>()

    /** Keeps the bytes and returns the URL they are served at. */
    fun put(bytes: ByteArray, type: String): String {
        val name = UUID.randomUUID().toString()
        files[name] = Raw(type, bytes)
        return "http://127.0.0.1:${Backend.port}/files/$name"
    }

    override fun install(backend: Backend) {
        backend.route("GET", "/files/*") { call -> files[call.path.substringAfterLast('/')] ?: throw Refused(404, "文件不存在") }
    }
}
