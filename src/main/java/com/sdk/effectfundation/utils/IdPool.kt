/*
 * Keeps up to 1024 one-element int arrays for reuse: each getter takes a pooled array or allocates
 * one and resets its slot, and recycleId returns arrays to the shared queue. Every method is
 * synchronized on the object.
 */
package com.sdk.effectfundation.utils

import java.util.ArrayDeque
import java.util.Queue

/**
 * GL ID Pool to make GL ID reuse.
 *
 */
object IdPool {

    private val IdList: Queue<IntArray> = ArrayDeque<IntArray>()

    private const val POOL_LIMIT = 1024

    @JvmStatic
    @Synchronized
    fun getBufferId(): IntArray {
        val result = if (IdList.isEmpty()) {
            IntArray(1)
        } else {
            IdList.remove()
        }
        // Pooled arrays keep their old value, so the slot is reset; buffer and state arrays start
        // at -1, textures at 0.
        result[0] = -1
        return result
    }

    @Synchronized
    fun getStateId(): IntArray {
        val result = if (IdList.isEmpty()) {
            IntArray(1)
        } else {
            IdList.remove()
        }
        result[0] = -1
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTextureId(): IntArray {
        val result = if (IdList.isEmpty()) {
            IntArray(1)
        } else {
            IdList.remove()
        }
        result[0] = 0
        return result
    }

    @JvmStatic
    @Synchronized
    fun recycleId(id: IntArray?) {
        if (id == null || id.size != 1) {
            return
        }

        if (IdList.size >= POOL_LIMIT) {
            return
        }
        IdList.offer(id)
    }

    @Synchronized
    fun clean() {
        IdList.clear()
    }
}
