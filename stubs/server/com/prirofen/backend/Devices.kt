package com.prirofen.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A bound device, in the JSON names the app reads (BluetoothDeviceData). */
class Device(val deviceName: String, val equipmentMac: String) {
    val deviceId: String = UUID.randomUUID().toString().replace("-", "").take(16)
}

/** Each member's bound devices (ASLEEP-ALPHA user-equipments): listed, bound, unbound by name and counted. */
object Devices : Module {
    private val devices = ConcurrentHashMap<String, CopyOnWriteArrayList<Device>>()

    private fun of(call: Call) = devices.getOrPut(Accounts.member(call).id) { CopyOnWriteArrayList() }

    override fun install(backend: Backend) {
        backend.route("GET", "/ASLEEP-ALPHA/user-equipments/get-user-equipment") { call -> of(call).toList() }
        backend.route("POST", "/ASLEEP-ALPHA/user-equipments") { call ->
            val list = of(call)
            val name = call.required("deviceName")
            list.removeIf { it.deviceName == name }
            Device(name, call.field("equipmentMac") ?: "").also { list += it }
        }
        backend.route("DELETE", "/ASLEEP-ALPHA/user-equipments/delete") { call ->
            val name = call.required("deviceName")
            if (!of(call).removeIf { it.deviceName == name }) throw Refused(500, "设备未绑定")
            null
        }
        backend.route("POST", "/ASLEEP-ALPHA/user-equipments/getEquipmentNum") { call ->
            mapOf("equipmentNum" to of(call).size)
        }
    }
}
