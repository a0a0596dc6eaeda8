/*
 * Parcels a custom message's data bytes, description and extension bytes as three values in a
 * fixed order, and CREATOR reads them back in that same order.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

/**
 * Custom message information
 *
 * Contains custom data, description, and extension information for custom messages.
 */
data class CustomMessageInfo(
    var data: ByteArray? = null,
    var description: String? = null,
    var extensionInfo: ByteArray? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeByteArray records null itself, so createByteArray on the read side returns null for
        // a null array without any separate flag.
        dest.writeByteArray(data)
        dest.writeString(description)
        dest.writeByteArray(extensionInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomMessageInfo> = object : Parcelable.Creator<CustomMessageInfo> {
            override fun createFromParcel(source: Parcel): CustomMessageInfo {
                // Named arguments are still evaluated top to bottom, which keeps the reads aligned
                // with the write order.
                return CustomMessageInfo(
                    data = source.createByteArray(),
                    description = source.readString(),
                    extensionInfo = source.createByteArray()
                )
            }

            override fun newArray(size: Int): Array<CustomMessageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
