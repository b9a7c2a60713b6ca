package com.prirofen.backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Pulse-therapy sessions (pulse-records): each member's stored sessions, served newest first in pages. */
object Pulse : Module {
    private val sessions = ConcurrentHashMap<String, CopyOnWriteArrayList<Map<String, Any?>>>()

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/pulse-records") { call ->
            val member = Accounts.member(call)
            val details = call.json.getAsJsonObject("monitoringDetails") ?: throw Refused(400, "缺少参数 monitoringDetails")
            if ((details.getAsJsonArray("records")?.size() ?: 0) == 0) throw Refused(400, "缺少脉冲记录")
            sessions.getOrPut(member.id) { CopyOnWriteArrayList() }.add(0, mapOf(
                "id" to UUID.randomUUID().toString().replace("-", ""),
                "createdBy" to member.phone,
                "createdTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
                "deleteFlag" to "0",
                "enableFlag" to "1",
                "updatedBy" to null,
                "updatedTime" to null,
                "monitoringDetails" to details
            ))
            null
        }
        backend.route("GET", "/ASLEEP-ALPHA/pulse-records/pages") { call ->
            val all = sessions[Accounts.member(call).id] ?: emptyList<Map<String, Any?>>()
            val size = call.field("pageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: 10
            val current = call.field("current")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            mapOf(
                "current" to current, "orders" to emptyList<Any>(), "pages" to (all.size + size - 1) / size,
                "size" to size, "total" to all.size, "searchCount" to true,
                "records" to all.drop((current - 1) * size).take(size)
            )
        }
    }
}
