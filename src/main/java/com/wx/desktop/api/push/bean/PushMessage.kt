package com.wx.desktop.api.push.bean

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

import java.io.Serializable

/**
 * Every field has a default, so PushMessage() builds an empty message; both Serializable and
 * Parcelable are implemented.
 */
@Keep
@Parcelize
data class PushMessage(
        val title: String = "",
        val description: String = "",
        val pushPlatform: String = "",
        val payload: String = "",
        val extra: Map<String, String> = emptyMap(),
        val passThrough: Boolean = false

): Serializable, Parcelable
