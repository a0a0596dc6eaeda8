/*
 * Holds a message sender's user ID plus optional avatar URL, nickname, friend remark and name
 * card, and lets it travel through an Android Parcel. writeToParcel writes the five strings in
 * field order, and CREATOR.createFromParcel reads them back in that same order, so the two methods
 * must change together.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

data class MessageSenderInfo(
    var userID: String = "",
    var avatarURL: String? = null,
    var nickname: String? = null,
    var friendRemark: String? = null,
    var nameCard: String? = null,
) : Parcelable {

    override fun toString(): String {
        return "MessageSenderInfo(userID=$userID, avatarURL=$avatarURL, nickname=$nickname, friendRemark=$friendRemark, nameCard=$nameCard)"
    }

    companion object CREATOR : Parcelable.Creator<MessageSenderInfo> {
        /**
         * userID comes first and is asserted non-null. Parcels written by writeToParcel always
         * meet this, because the field's type is non-null.
         */
        override fun createFromParcel(parcel: Parcel): MessageSenderInfo {
            return MessageSenderInfo(
                userID = parcel.readString()!!,
                avatarURL = parcel.readString(),
                nickname = parcel.readString(),
                friendRemark = parcel.readString(),
                nameCard = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<MessageSenderInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userID)
        parcel.writeString(avatarURL)
        parcel.writeString(nickname)
        parcel.writeString(friendRemark)
        parcel.writeString(nameCard)
    }
}
