/*
 * Holds the details of one resource update as an Android Parcelable whose twelve fields are all
 * nullable and start as null. writeToParcel writes two strings and then ten boxed values, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Any added field
 * must sit at the same position in both.
 */
package com.wx.desktop.api.bathmos.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class ResUpdateDetail() : Parcelable {


    var checkCode: String? = null
    var downUrl: String? = null
    var effectiveBeginDate: Long? = null
    var effectiveEndDate: Long? = null
    var isForce: Boolean? = null
    var isUpdate: Boolean? = null
    var newVersion: Int? = null
    var resMinVersion: Int? = null
    var resType: Int? = null
    var resourceID: Int? = null
    var roleID: Int? = null
    var size: Int? = null

    override fun toString(): String {
        return "ResUpdateDetail(checkCode=$checkCode, downUrl=$downUrl, effectiveBeginDate=$effectiveBeginDate, effectiveEndDate=$effectiveEndDate, isForce=$isForce, isUpdate=$isUpdate, newVersion=$newVersion, resMinVersion=$resMinVersion, resType=$resType, resourceID=$resourceID, roleID=$roleID, size=$size)"
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.checkCode)
        parcel.writeString(this.downUrl)
        // writeValue stores a type tag with each value, so a null Long, Boolean or Int comes back
        // as null without needing a sentinel.
        parcel.writeValue(this.effectiveBeginDate)
        parcel.writeValue(this.effectiveEndDate)
        parcel.writeValue(this.isForce)
        parcel.writeValue(this.isUpdate)
        parcel.writeValue(this.newVersion)
        parcel.writeValue(this.resMinVersion)
        parcel.writeValue(this.resType)
        parcel.writeValue(this.resourceID)
        parcel.writeValue(this.roleID)
        parcel.writeValue(this.size)
    }


    class ResUpdateDetailCreator :
        Parcelable.Creator<ResUpdateDetail> {
        override fun createFromParcel(source: Parcel): ResUpdateDetail {
            return ResUpdateDetail(source)
        }

        override fun newArray(size: Int): Array<ResUpdateDetail?> {
            // Returns empty slots for the framework to fill.
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: ResUpdateDetailCreator = ResUpdateDetailCreator()
    }


    //    ReadParcel
    constructor(source: Parcel) : this() {
        // Reads must follow the write order exactly; swapping two of them shifts every later field
        // onto the wrong value.
        this.checkCode = source.readString()
        this.downUrl = source.readString()
        this.effectiveBeginDate =
            source.readValue(Long::class.java.classLoader) as? Long
        this.effectiveEndDate =
            source.readValue(Long::class.java.classLoader) as? Long
        this.isForce =
            source.readValue(Boolean::class.java.classLoader) as? Boolean
        this.isUpdate =
            source.readValue(Boolean::class.java.classLoader) as? Boolean
        this.newVersion =
            source.readValue(Int::class.java.classLoader) as? Int
        this.resMinVersion =
            source.readValue(Int::class.java.classLoader) as? Int
        this.resType =
            source.readValue(Int::class.java.classLoader) as? Int
        this.resourceID =
            source.readValue(Int::class.java.classLoader) as? Int
        this.roleID =
            source.readValue(Int::class.java.classLoader) as? Int
        this.size =
            source.readValue(Int::class.java.classLoader) as? Int
    }


}
