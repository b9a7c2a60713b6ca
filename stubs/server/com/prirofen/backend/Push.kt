package com.prirofen.backend

import java.util.concurrent.ConcurrentHashMap

/**
 * Push registrations (ASLEEP-ALPHA/message-pushs): each member's bedtime push time and JPush alias. A plain stand-in
 * for the push service: what it registers or drops it writes to the log.
 */
object Push : Module {
    private val registrations = ConcurrentHashMap<Member, Map<String, String>>()

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/message-pushs/jpushMessage") { call ->
            val member = Accounts.member(call)
            registrations[member] = mapOf("time" to call.required("time"), "alias" to call.required("alias"))
            Backend.log("push set for ${member.phone}: ${registrations[member]}")
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/message-pushs/deleteJpushMessage") { call ->
            val member = Accounts.member(call)
            Backend.log("push deleted for ${member.phone}: ${registrations.remove(member)}")
            null
        }
    }
}
