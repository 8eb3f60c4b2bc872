/*
 * Carries an error type, code and message through a Bundle as a Parcelable.
 */
package com.wx.desktop.bathmos.logic.observer

import android.os.Parcel
import android.os.Parcelable

class WebCodeError(val type: Int, val code: String, val message: String) : Parcelable {
    /**
     * Fields are read back in the order writeToParcel writes them: int, then code, then message.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebCodeError> {
        override fun createFromParcel(parcel: Parcel): WebCodeError {
            return WebCodeError(parcel)
        }

        override fun newArray(size: Int): Array<WebCodeError?> {
            return arrayOfNulls(size)
        }
    }

}
