package com.prirofen.comm.repository

/**
 * Repository基类,公用方法放在这
 */
open class BaseRepository {
}
