package com.prirofen.backend

import java.util.concurrent.ConcurrentHashMap

/** Each member's favourite music ids, shared by the music endpoints; getCollectMusicNum counts them. */
object Favourites : Module {
    val ids = ConcurrentHashMap<String, MutableSet<String>>()

    fun of(member: Member): MutableSet<String> = ids.getOrPut(member.id) { ConcurrentHashMap.newKeySet() }

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/sleep-music-collects/getCollectMusicNum") { call ->
            mapOf("collectMusicNum" to of(Accounts.member(call)).size)
        }
    }
}
