package com.prirofen.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** A device bound to a member, in the names the app reads (get-user-equipment). */
class Equipment(val deviceId: String, val deviceName: String, val equipmentMac: String)

/** Each member's bound devices (user-equipments), keyed by device name. */
object Devices : Module {
    private val bound = ConcurrentHashMap<String, MutableMap<String, Equipment>>()

    private fun of(member: Member) = bound.getOrPut(member.id) { ConcurrentHashMap() }

    override fun install(backend: Backend) {
        backend.route("GET", "/ASLEEP-ALPHA/user-equipments/get-user-equipment") { call ->
            of(Accounts.member(call)).values.toList()
        }
        backend.route("POST", "/ASLEEP-ALPHA/user-equipments") { call ->
            val devices = of(Accounts.member(call))
            val name = call.required("deviceName")
            Equipment(UUID.randomUUID().toString().replace("-", ""), name, call.required("equipmentMac")).also { devices[name] = it }
        }
        backend.route("DELETE", "/ASLEEP-ALPHA/user-equipments/delete") { call ->
            of(Accounts.member(call)).remove(call.required("deviceName")) ?: throw Refused(500, "设备未绑定")
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/user-equipments/getEquipmentNum") { call ->
            mapOf("equipmentNum" to of(Accounts.member(call)).size)
        }
    }
}
