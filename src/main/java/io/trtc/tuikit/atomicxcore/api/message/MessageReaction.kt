package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/**
 * Reaction user information
 */
data class MessageReaction(
    /** Reaction ID */
    var reactionID: String,

    /** Number of users who reacted to this reaction ID */
    var totalUserCount: Int = 0,

    /** Part of the user list who reacted to this reaction ID */
    var partialUserList: List<UserProfile> = emptyList(),

    /** Whether you reacted with this reaction ID */
    var reactedByMyself: Boolean = false
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every later field.
     */
    private constructor(parcel: Parcel) : this(
        reactionID = parcel.readString()!!,
        totalUserCount = parcel.readInt(),
        partialUserList = mutableListOf<UserProfile>().apply {
            // The list is prefixed by its element count, e.g. 3 followed by three UserProfile
            // records.
            val size = parcel.readInt()
            repeat(size) {
                // Each profile is read through UserProfile's own CREATOR, so it must match
                // UserProfile.writeToParcel.
                add(UserProfile.CREATOR.createFromParcel(parcel))
            }
        },
        reactedByMyself = parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reactionID)
        parcel.writeInt(totalUserCount)
        parcel.writeInt(partialUserList.size)
        partialUserList.forEach { it.writeToParcel(parcel, flags) }
        // Boolean is stored as an int, 1 for true and 0 for false; any nonzero reads back as true.
        parcel.writeInt(if (reactedByMyself) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessageReaction> {
            override fun createFromParcel(parcel: Parcel): MessageReaction {
                return MessageReaction(parcel)
            }

            override fun newArray(size: Int): Array<MessageReaction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
