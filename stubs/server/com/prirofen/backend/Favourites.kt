package com.prirofen.backend

import java.util.concurrent.ConcurrentHashMap

/** Each member's favourite music ids (by phone), shared by the music endpoints; getCollectMusicNum counts them. */
object Favourites : Module {
    private val byPhone = ConcurrentHashMap<String, MutableSet<String>>()

    fun of(phone: String): MutableSet<String> = byPhone.computeIfAbsent(phone) { ConcurrentHashMap.newKeySet() }

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/sleep-music-collects/getCollectMusicNum") { call ->
            mapOf("collectMusicNum" to of(Accounts.member(call).phone).size)
        }
    }
}
