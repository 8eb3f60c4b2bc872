/*
 * Backs a Kotlin property with an integer preference under a fixed key; every read and write goes
 * straight to PreferenceUtil with no caching, and defaultValue is passed as the read fallback.
 */
package com.wx.desktop.common.util

import app.datastore.PreferenceUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPrefDelegate(private val key: String, private val defaultValue: Int = 0) : ReadWriteProperty<Any?, Int> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        return PreferenceUtil.getInt(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        PreferenceUtil.putInt(key, value)
    }
}
