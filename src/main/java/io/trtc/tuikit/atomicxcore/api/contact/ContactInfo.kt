/*
 * Holds a contact's profile, relationship flags, message-receive option and online status, and
 * makes the whole record Parcelable so it can cross Android Parcel boundaries. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order. CREATOR is the static
 * field Android looks up to rebuild instances.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import android.os.Parcel
import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt

data class ContactInfo(
    var userID: String,
    var avatarURL: String? = null,
    var nickname: String? = null,
    var remark: String? = null,
    var signature: String? = null,
    var isFriend: Boolean? = null,
    var isInBlacklist: Boolean? = null,
    var receiveMessageOpt: ReceiveMessageOpt = ReceiveMessageOpt.RECEIVE,
    var onlineStatus: ContactOnlineStatus = ContactOnlineStatus.UNKNOWN,
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userID)
        out.writeString(avatarURL)
        out.writeString(nickname)
        out.writeString(remark)
        out.writeString(signature)
        // Nullable booleans: a presence flag, then the value
        val isFriend = this.isFriend
        // For example, isFriend = true writes 1 then 1, while null writes only 0, so the reader
        // must check the flag before reading a value.
        if (isFriend == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isFriend) 1 else 0)
        }
        val isInBlacklist = this.isInBlacklist
        if (isInBlacklist == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isInBlacklist) 1 else 0)
        }
        // Enums travel by name, so reading throws IllegalArgumentException if the name is not a
        // constant of the reader's enum.
        out.writeString(receiveMessageOpt.name)
        out.writeString(onlineStatus.name)
    }

    class Creator : Parcelable.Creator<ContactInfo> {
        override fun createFromParcel(parcel: Parcel): ContactInfo {
            // Arguments are read in the order they were written. userID was written non-null, so
            // its !! holds for parcels from writeToParcel, and a presence flag of 0 yields null
            // without consuming a value.
            return ContactInfo(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                ReceiveMessageOpt.valueOf(parcel.readString()!!),
                ContactOnlineStatus.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ContactInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactInfo> = Creator()
    }
}
