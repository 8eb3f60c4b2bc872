package com.wx.desktop.common.util

import app.datastore.PreferenceUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Works like IntPrefDelegate but for nullable strings. The fallback is null unless defaultValue is
 * given.
 */
class StringPrefDelegate(private val key: String, private val defaultValue: String? = null) : ReadWriteProperty<Any?, String?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String? = PreferenceUtil.getString(key, defaultValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        PreferenceUtil.putString(key, value)
    }
}
