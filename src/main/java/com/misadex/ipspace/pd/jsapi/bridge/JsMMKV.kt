/*
 * Lets JavaScript running in a J2V8 runtime read and write MMKV key-value stores, one store per
 * repoId, through a global object named MMKV. register builds that object and binds the methods
 * below to it. Scripts must call initialize(repoId) first: while mmkvMap has no entry for a
 * repoId, every getter returns its default, and every setter, remove and cleanMMKV does nothing.
 * close and cleanAll drop entries, so later calls need initialize again.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import androidx.annotation.Keep
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import com.tencent.mmkv.MMKV
import logging.Logger3
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

@Keep
object JsMMKV {
    private const val TAG = "JsMMKV"

    /**
     * Open stores keyed by repoId; an entry exists only from a successful initialize until the
     * next close or cleanAll.
     */
    private var mmkvMap: HashMap<String, MMKV> = HashMap()

    // 加锁，线程安全
    private val lock: Lock = ReentrantLock()

    /**
     * Binds each method to the JavaScript object under its own name; the Class array must match
     * the Kotlin parameter types for J2V8 to find the method by reflection, which is why putLong
     * is listed with Double.
     */
    private fun registerJavaMethod(obj: V8Object) {
        obj.registerJavaMethod(this, "initialize", "initialize", arrayOf(String::class.java))
        obj.registerJavaMethod(this, "getString", "getString", arrayOf(String::class.java, String::class.java, String::class.java))
        obj.registerJavaMethod(this, "putString", "putString", arrayOf(String::class.java, String::class.java, String::class.java))

        // key defaultVal repoId
        obj.registerJavaMethod(this, "getLong", "getLong", arrayOf(String::class.java, Long::class.java, String::class.java))
        // key value repoId
        obj.registerJavaMethod(this, "putLong", "putLong", arrayOf(String::class.java, Double::class.java, String::class.java))

        obj.registerJavaMethod(this, "getInt", "getInt", arrayOf(String::class.java, Int::class.java, String::class.java))
        obj.registerJavaMethod(this, "putInt", "putInt", arrayOf(String::class.java, Int::class.java, String::class.java))

        obj.registerJavaMethod(this, "getBoolean", "getBoolean", arrayOf(String::class.java, Boolean::class.java, String::class.java))
        obj.registerJavaMethod(this, "putBoolean", "putBoolean", arrayOf(String::class.java, Boolean::class.java, String::class.java))

        obj.registerJavaMethod(this, "getFloat", "getFloat", arrayOf(String::class.java, Float::class.java, String::class.java))
        obj.registerJavaMethod(this, "putFloat", "putFloat", arrayOf(String::class.java, Float::class.java, String::class.java))
        obj.registerJavaMethod(this, "containsKey", "containsKey", arrayOf(String::class.java, String::class.java))
        obj.registerJavaMethod(this, "close", "close", arrayOf(String::class.java))
        obj.registerJavaMethod(this, "remove", "remove", arrayOf(String::class.java, String::class.java))
        obj.registerJavaMethod(this, "cleanAll", "cleanAll", arrayOf<Class<*>>())
        obj.registerJavaMethod(this, "cleanMMKV", "cleanMMKV", arrayOf(String::class.java))
    }

    /**
     * Wipes the data of every open store, then empties mmkvMap, so each repoId has to be
     * initialized again before it can be read or written.
     */
    fun cleanAll() {
        // 清理所有mmkv列表数据
        for (mmKV in mmkvMap.values) {
            mmKV.clearAll()
        }
        mmkvMap.clear()
    }

    /**
     * Wipes one store's data but keeps it open in mmkvMap, so later writes still reach it; an
     * unknown fileId is ignored.
     */
    fun cleanMMKV(fileId: String) {
        // 清理指定mmkv列表数据
        val mmKV = mmkvMap[fileId]
        mmKV?.clearAll()
    }

    /**
     * Takes the store out of mmkvMap before closing it, so later reads return defaults until
     * initialize runs again; an unknown repoId is ignored.
     */
    fun close(repoId: String) {
        val mmKV = mmkvMap.remove(repoId)
        mmKV?.close()
    }

    fun containsKey(key: String, repoId: String): Boolean {
        val mmKV = mmkvMap[repoId]
        return if (mmKV != null) {
            mmKV!!.containsKey(key)
        } else {
            false
        }
    }

    fun getBoolean(key: String, defaultVal: Boolean, repoId: String): Boolean {
        val mmKV = mmkvMap[repoId]
        return if (mmKV != null) {
            mmKV!!.getBoolean(key, defaultVal)
        } else {
            defaultVal
        }
    }

    fun getFloat(key: String, defaultVal: Float, repoId: String): Float {
        val mmKV = mmkvMap[repoId]
        return if (mmKV != null) {
            mmKV!!.getFloat(key, defaultVal)
        } else {
            defaultVal
        }
    }

    fun getInt(key: String, defaultVal: Int, repoId: String): Int {
        val mmKV = mmkvMap[repoId]
        return if (mmKV != null) {
            mmKV!!.getInt(key, defaultVal)
        } else {
            defaultVal
        }
    }

    /**
     * Returns Double because JavaScript numbers are doubles; a stored 1700000000123 comes back as
     * 1.700000000123E12, and only integers up to 2^53 in magnitude convert exactly.
     */
    fun getLong(key: String, defaultVal: Long, repoId: String): Double {
        val mmKV = mmkvMap[repoId]
        return if (mmKV != null) {
            mmKV!!.getLong(key, defaultVal).toDouble()
        } else {
            // v8不支持long，转成double
            defaultVal.toDouble()
        }
    }

    fun getString(key: String, defaultVal: String, repoId: String): String {
        val mmKV = mmkvMap[repoId]
        // The Java getString result is nullable, and a missing store also gives null; both cases
        // end in defaultVal below.
        val pdMmkvStr = if (mmKV != null) {
            mmKV!!.getString(key, defaultVal)
        } else {
            null
        }

        return pdMmkvStr ?: defaultVal
    }

    /**
     * Creates the store once per repoId under the lock, and a repeated call keeps the existing
     * instance. MULTI_PROCESS_MODE lets other processes open the same store. If mmkvWithID throws,
     * the error is logged and no entry is added, so reads for that repoId keep returning defaults.
     */
    fun initialize(repoId: String) {
        try {
            lock.lock()
            if (mmkvMap[repoId] == null) {
                mmkvMap[repoId] = MMKV.mmkvWithID(repoId, MMKV.MULTI_PROCESS_MODE, "YOUR_CRYPT_KEY")
            }
        } catch (e: RuntimeException) {
            Logger3.instance.e(TAG, "mmkv fail msg：${e.message}")
        } finally {
            lock.unlock()
        }
    }

    fun putBoolean(key: String, value: Boolean, repoId: String) {
        val mmKV = mmkvMap[repoId]
        mmKV?.putBoolean(key, value)
    }

    fun putFloat(key: String, value: Float, repoId: String) {
        val mmKV = mmkvMap[repoId]
        mmKV?.putFloat(key, value)
    }

    fun putInt(key: String, value: Int, repoId: String) {
        val mmKV = mmkvMap[repoId]
        mmKV?.putInt(key, value)
    }

    /**
     * Truncates toward zero before storing, so 3.9 is stored as 3, and NaN becomes 0.
     */
    fun putLong(key: String, value: Double, repoId: String) {
        val mmKV = mmkvMap[repoId]
        mmKV?.putLong(key, value.toLong())
    }

    fun putString(key: String, value: String, repoId: String) {
        val kv = mmkvMap[repoId]
        kv?.putString(key, value)
    }

    /**
     * Publishes the bound methods to scripts as the global MMKV; closing obj afterwards releases
     * only the Java handle, and the global keeps the object reachable from JavaScript.
     */
    fun register(v8: V8) {
        val obj = V8Object(v8)
        registerJavaMethod(obj)
        v8.add("MMKV", obj)
        obj.close()
    }

    fun remove(key: String, repoId: String) {
        val mmKV = mmkvMap[repoId]
        mmKV?.remove(key)
    }
}
