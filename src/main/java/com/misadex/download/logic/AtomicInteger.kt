/*
 * Adds a value to an AtomicInteger but skips any add whose result would be negative.
 */
package com.misadex.download.logic

import java.util.concurrent.atomic.AtomicInteger

/**
 * 原子地加上 value；若结果为负数则保持不变。
 */
fun AtomicInteger.addNonNegative(value: Int) {
    while (true) {
        val current = this.get()
        val next = current + value
        if (next < 0) return
        // Fails if another thread changed the value since get, so the loop rereads it and retries.
        if (this.compareAndSet(current, next)) break
    }
}
