/*
 * Plain class wrapping one read-only count, so equality is by reference.
 */
package com.prirofen.comm.bean

class CollectMusicNum constructor(val collectMusicNum:Int) {

}
