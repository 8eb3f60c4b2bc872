package startup

import android.content.Context
import com.tencent.mmkv.MMKV
import logging.Logger3

/**
 * Per-process start of a service process (the pendant): its key-value stores (MMKV) are initialised
 * once per process before the first store is opened.
 */
object ProcessInitializer {
    @Volatile
    private var initialized = false

    @JvmStatic
    @Synchronized
    fun init(context: Context, processName: String, isMainProcess: Boolean) {
        if (initialized) return
        val root = MMKV.initialize(context)
        initialized = true
        Logger3.i("ProcessInitializer", "init: process=$processName main=$isMainProcess mmkv=$root")
    }
}
