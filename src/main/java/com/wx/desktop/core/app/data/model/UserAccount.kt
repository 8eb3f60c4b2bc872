/*
 * Bundles a provider name, an account id and an AccountToken into one parcelable value, with the
 * token nested through its own CREATOR.
 */
package com.wx.desktop.core.app.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UserAccount(
    val provider: String,
    val id: String,
    val accountToken: AccountToken,
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; the nested token needs AccountToken's class loader,
     * and each !! throws if that field comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(AccountToken::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provider)
        parcel.writeString(id)
        parcel.writeParcelable(accountToken, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserAccount> {
        override fun createFromParcel(parcel: Parcel): UserAccount = UserAccount(parcel)
        override fun newArray(size: Int): Array<UserAccount?> = arrayOfNulls(size)
    }
}
