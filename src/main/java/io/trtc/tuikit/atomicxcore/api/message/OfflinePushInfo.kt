/*
 * Holds the title, description and extension map of an offline push notification, and makes it
 * parcelable. writeToParcel writes the title, the description, the entry count, then each key and
 * value in map iteration order. createFromParcel reads that same sequence and rebuilds the map as
 * a LinkedHashMap, so entry order is kept. Equality and hashing cover all three fields.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

data class OfflinePushInfo(
    /**
     * Offline push title
     */
    var title: String = "",

    /**
     * Offline push description
     */
    var description: String = "",

    /**
     * Offline push extended information (map)
     */
    var extensionInfo: Map<String, Any> = mapOf()
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<OfflinePushInfo> {
        override fun createFromParcel(parcel: Parcel): OfflinePushInfo {
            val title = parcel.readString()!!
            val description = parcel.readString()!!
            // The count that was written first tells how many key/value pairs follow. For example,
            // a count of 2 consumes two readString/readValue pairs before any data that comes
            // after this object.
            val mapSize = parcel.readInt()
            val extensionInfo = LinkedHashMap<String?, Any?>(mapSize)
            for (i in 0 until mapSize) {
                // Values pass through writeValue and readValue, so each one must be a type that
                // Parcel can write. The class loader given here resolves those types on read.
                extensionInfo[parcel.readString()] = parcel.readValue(OfflinePushInfo::class.java.classLoader)
            }
            @Suppress("UNCHECKED_CAST")
            return OfflinePushInfo(
                title = title,
                description = description,
                extensionInfo = extensionInfo as Map<String, Any>
            )
        }

        override fun newArray(size: Int): Array<OfflinePushInfo?> = arrayOfNulls(size)
    }

    override fun toString(): String {
        return "OfflinePushInfo(title=$title, description=$description, extensionInfo=$extensionInfo)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflinePushInfo) return false

        if (title != other.title) return false
        if (description != other.description) return false
        if (extensionInfo != other.extensionInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + extensionInfo.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(extensionInfo.size)
        for ((key, value) in extensionInfo) {
            parcel.writeString(key)
            parcel.writeValue(value)
        }
    }
}
