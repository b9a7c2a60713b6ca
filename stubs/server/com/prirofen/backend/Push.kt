package com.prirofen.backend

import java.util.concurrent.ConcurrentHashMap

/** Bedtime reminders to push (ASLEEP-ALPHA/message-pushs): one {time, alias} per member, written to the log. */
object Push : Module {
    class Reminder(val time: String, val alias: String)

    private val reminders = ConcurrentHashMap<String, Reminder>()

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/message-pushs/jpushMessage") { call ->
            val member = Accounts.member(call)
            val reminder = Reminder(call.required("time"), call.required("alias"))
            reminders[member.phone] = reminder
            Backend.log("push set ${member.phone} time ${reminder.time} alias ${reminder.alias}")
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/message-pushs/deleteJpushMessage") { call ->
            val member = Accounts.member(call)
            reminders.remove(member.phone)
            Backend.log("push deleted ${member.phone}")
            null
        }
    }
}
