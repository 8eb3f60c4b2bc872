package com.misadex.push

/** A vendor push channel as the older PushApiModule drives it (VivoPushManager). */
interface PushManager {
    suspend fun getRegId(): String?
    fun disable()
}
