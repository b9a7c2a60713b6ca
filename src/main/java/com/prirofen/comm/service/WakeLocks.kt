/*
 * Creates a partial wake lock when none is given, acquires it only if it is not held yet, and
 * releases it only while it is held.
 */
package com.prirofen.comm.service

import android.content.Context
import android.os.PowerManager

/**
 * 取得（必要时新建）部分唤醒锁并持有，返回该锁，调用方保存后传给 safeRelease
 */
fun acquirePartialWakeLock(context: Context, wakeLock: PowerManager.WakeLock?, tag: String): PowerManager.WakeLock? {
    val lock = wakeLock ?: (context.getSystemService(Context.POWER_SERVICE) as PowerManager?)
        ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
    // Because of the isHeld check, repeated calls never acquire the lock twice.
    if (lock != null && !lock.isHeld) {
        lock.acquire()
    }
    return lock
}

/**
 * 只在持有时释放，重复调用不会抛出异常
 */
fun safeRelease(wakeLock: PowerManager.WakeLock?) {
    if (wakeLock != null && wakeLock.isHeld) {
        wakeLock.release()
    }
}
