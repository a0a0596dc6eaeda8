package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

/**
 * Message receipt
 */
data class MessageReceipt(
    /** Whether the C2C message is read by the other party */
    var isPeerRead: Boolean = false,

    /** Number of users who read this group message */
    var readCount: Int = 0,

    /** Number of users who haven't read this group message */
    var unreadCount: Int = 0
) : Parcelable {
    /**
     * Field order must mirror writeToParcel: isPeerRead, readCount, unreadCount.
     */
    private constructor(parcel: Parcel) : this(
        isPeerRead = parcel.readInt() != 0,
        readCount = parcel.readInt(),
        unreadCount = parcel.readInt()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Boolean goes out as an int because it is read back with readInt() != 0.
        parcel.writeInt(if (isPeerRead) 1 else 0)
        parcel.writeInt(readCount)
        parcel.writeInt(unreadCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessageReceipt> {
            override fun createFromParcel(parcel: Parcel): MessageReceipt {
                return MessageReceipt(parcel)
            }

            override fun newArray(size: Int): Array<MessageReceipt?> {
                return arrayOfNulls(size)
            }
        }
    }
}
