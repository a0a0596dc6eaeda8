/*
 * Carries a title plus an optional list of abstract strings and lets them travel in an Android
 * Parcel. writeToParcel writes the title and then the list, and Creator reads them back in that
 * same order, so the two must change together.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

/**
 * MergedMessageInfo entity
 */
data class MergedMessageInfo(
    /** Title */
    var title: String,

    /** Abstract list */
    var abstractList: List<String>? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeStringList(abstractList)
        }

        class Creator : Parcelable.Creator<MergedMessageInfo> {
            override fun createFromParcel(source: Parcel): MergedMessageInfo {
                // Title is read with !!, so a parcel holding a null title throws here; a null list
                // survives as null.
                return MergedMessageInfo(
                    title = source.readString()!!,
                    abstractList = source.createStringArrayList()
                )
            }

            override fun newArray(size: Int): Array<MergedMessageInfo?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MergedMessageInfo> = Creator()
        }
}
