/*
 * Encodes search categories as bit flags in one Int, so they combine and travel through a Parcel
 * as a single integer.
 */
package io.trtc.tuikit.atomicxcore.api.search

import android.os.Parcel
import android.os.Parcelable

data class SearchType(val value: Int) : Parcelable {
    /**
     * True when any bit is shared, not all: (User or Friend) contains Friend is 3 and 2 = 2, so
     * true.
     */
    infix fun contains(other: SearchType): Boolean = (this.value and other.value) != 0

    /**
     * Bitwise union, e.g. User (1) or Message (16) gives 17.
     */
    infix fun or(other: SearchType): SearchType = SearchType(value or other.value)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchType> = object : Parcelable.Creator<SearchType> {
            // Reads the one Int that writeToParcel writes, so both must stay in step.
            override fun createFromParcel(parcel: Parcel): SearchType = SearchType(parcel.readInt())
            override fun newArray(size: Int): Array<SearchType?> = arrayOfNulls(size)
        }

        /** Search user */
        @JvmField
        val User = SearchType(1 shl 0)

        /** Search friends */
        @JvmField
        val Friend = SearchType(1 shl 1)

        /** Search group */
        @JvmField
        val Group = SearchType(1 shl 2)

        /** Search group member */
        @JvmField
        val GroupMember = SearchType(1 shl 3)

        /** Search message */
        @JvmField
        val Message = SearchType(1 shl 4)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(value)
    }
}
