package com.prirofen.backend

import java.util.concurrent.ConcurrentHashMap

/** Each member's favourite tracks (music ids), by phone. */
object Favourites {
    private val byPhone = ConcurrentHashMap<String, MutableSet<String>>()

    fun of(phone: String): MutableSet<String> = byPhone.computeIfAbsent(phone) { ConcurrentHashMap.newKeySet() }
}
