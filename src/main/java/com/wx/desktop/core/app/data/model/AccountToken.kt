/*
 * Carries a token string and its creation time in milliseconds through Android parcels, defaulting
 * the time to when the object is built.
 */
package com.wx.desktop.core.app.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class AccountToken(
    val token: String,
    val createdAt: Long = System.currentTimeMillis(),
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null token from the parcel
     * throws at the !! assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeLong(createdAt)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AccountToken> {
        override fun createFromParcel(parcel: Parcel): AccountToken = AccountToken(parcel)
        override fun newArray(size: Int): Array<AccountToken?> = arrayOfNulls(size)
    }
}
