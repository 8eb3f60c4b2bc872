/*
 * Carries the product shown in the payment sheet between components as a hand-written Parcelable.
 */
package com.misadex.ipspace.ui

import android.os.Parcel
import android.os.Parcelable

data class ProductInfo(
    val name: String,
    val price: Float,
    val payParameters: String,
    val policyInfo: String? = null, //政策文案
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeString(payParameters)
        parcel.writeString(policyInfo)
    }

    companion object CREATOR : Parcelable.Creator<ProductInfo> {
        /**
         * The !! assertions throw if name or payParameters was written as null. policyInfo may
         * legitimately be null.
         */
        override fun createFromParcel(parcel: Parcel): ProductInfo {
            return ProductInfo(
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProductInfo?> {
            return arrayOfNulls(size)
        }
    }
}
