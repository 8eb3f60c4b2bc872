/*
 * Carries a web loading error (type, code, message) as a Parcelable, so it can travel inside a
 * Bundle such as a fragment result.
 */
package com.wx.desktop.bathmos.observer

import android.os.Parcel
import android.os.Parcelable

class WebCodeError(
    private val errorType: Int,
    private val code: String,
    private val msg: String
) : Parcelable {

    fun getErrorCode(): String {
        return code
    }

    fun getErrorMessage(): String {
        return msg
    }


    fun getErrorType(): Int {
        return errorType
    }

    /**
     * The write order must match the reads in the Parcel constructor: errorType, then code, then
     * msg.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorType)
        parcel.writeString(code)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebCodeError?> {
        override fun createFromParcel(parcel: Parcel): WebCodeError {
            return WebCodeError(parcel)
        }

        override fun newArray(size: Int): Array<WebCodeError?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!, parcel.readString()!!
    )

}
