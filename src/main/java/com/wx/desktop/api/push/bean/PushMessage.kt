/*
 * Holds one push message as a value whose fields all default to empty or false, and passes it on
 * by Java serialization or by Parcel. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order, so a new field has to be added to both.
 */
package com.wx.desktop.api.push.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PushMessage(
        val title: String = "",
        val description: String = "",
        val pushPlatform: String = "",
        val payload: String = "",
        val extra: Map<String, String> = emptyMap(),
        val passThrough: Boolean = false,
        val msgId: String = "",
        val foreground: Boolean = false

): Serializable, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(pushPlatform)
        dest.writeString(payload)
        // The map goes out as its size followed by alternating key and value strings; for example,
        // {a=1} is written as 1, "a", "1".
        dest.writeInt(extra.size)
        extra.forEach { (k, v) -> dest.writeString(k); dest.writeString(v) }
        dest.writeInt(if (passThrough) 1 else 0)
        dest.writeString(msgId)
        dest.writeInt(if (foreground) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PushMessage> {
        /**
         * Reads fields back in write order; a null string becomes empty, and a boolean is true
         * only when its int is 1.
         */
        override fun createFromParcel(source: Parcel): PushMessage = PushMessage(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            (0 until source.readInt()).associate { (source.readString() ?: "") to (source.readString() ?: "") },
            source.readInt() == 1,
            source.readString() ?: "",
            source.readInt() == 1
        )

        override fun newArray(size: Int): Array<PushMessage?> = arrayOfNulls(size)
    }
}
