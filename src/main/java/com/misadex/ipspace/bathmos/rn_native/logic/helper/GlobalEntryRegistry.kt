/*
 * Holds a process-wide, unsynchronized key-to-object map. register replaces any entry under an
 * existing key, and unregister of an absent key does nothing.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.helper

import logging.Logger

/**
 * RN模块全局ID注册表
 */
object GlobalEntryRegistry {
    val entries: MutableMap<String, Any> = mutableMapOf()

    fun register(key: String, entry: Any) {
        Logger.d("GlobalEntryRegistry", "register: $key")
        entries[key] = entry
    }

    fun unregister(key: String) {
        Logger.d("GlobalEntryRegistry", "unregister: $key")
        entries.remove(key)
    }

}
