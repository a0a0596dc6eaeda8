/*
 * Holds a group's profile as a mutable data class and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and CREATOR.createFromParcel must walk the fields in
 * exactly the same order. Plain strings are written directly. Each nullable enum, number, Boolean
 * or map is preceded by an int flag: 0 means absent, 1 means the value follows. Enums travel as
 * their constant names.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcel
import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt

/**
 * Only groupID is required; every other field stays null when unknown, and the flags keep that
 * null apart from a real value such as 0 or false.
 */
data class GroupInfo(
    var groupID: String,
    var groupName: String? = null,
    var avatarURL: String? = null,
    var groupType: GroupType? = null,
    var notice: String? = null,
    var joinOption: GroupJoinOption? = null,
    var inviteOption: GroupJoinOption? = null,
    var memberCount: Int? = null,
    var isAllMuted: Boolean? = null,
    var groupOwner: String? = null,
    var selfRole: GroupMemberRole? = null,
    var receiveMessageOpt: ReceiveMessageOpt? = null,
    var groupAttributes: Map<String, String>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupID)
        parcel.writeString(groupName)
        parcel.writeString(avatarURL)
        // The flag tells the reader whether a name string follows, so groupType = null writes only
        // 0, while a set value writes 1 and then its name.
        if (groupType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(groupType!!.name)
        }
        parcel.writeString(notice)
        if (joinOption == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(joinOption!!.name)
        }
        if (inviteOption == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(inviteOption!!.name)
        }
        if (memberCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(memberCount!!)
        }
        if (isAllMuted == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean becomes an int after its flag, so true writes 1, 1 and false writes 1,
            // 0; the reader treats any nonzero as true.
            parcel.writeInt(if (isAllMuted!!) 1 else 0)
        }
        parcel.writeString(groupOwner)
        if (selfRole == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(selfRole!!.name)
        }
        if (receiveMessageOpt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(receiveMessageOpt!!.name)
        }
        if (groupAttributes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The entry count goes first so the reader knows how many key and value string pairs
            // to consume.
            parcel.writeInt(groupAttributes!!.size)
            for ((key, value) in groupAttributes!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupInfo> = object : Parcelable.Creator<GroupInfo> {
            override fun createFromParcel(parcel: Parcel): GroupInfo {
                // Named arguments are evaluated in source order, which here matches the write
                // order; reordering them would misalign every later read. A null groupID, or an
                // enum name with no matching constant, throws.
                return GroupInfo(
                    groupID = parcel.readString()!!,
                    groupName = parcel.readString(),
                    avatarURL = parcel.readString(),
                    groupType = if (parcel.readInt() == 0) null else GroupType.valueOf(parcel.readString()!!),
                    notice = parcel.readString(),
                    joinOption = if (parcel.readInt() == 0) null else GroupJoinOption.valueOf(parcel.readString()!!),
                    inviteOption = if (parcel.readInt() == 0) null else GroupJoinOption.valueOf(parcel.readString()!!),
                    memberCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                    isAllMuted = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    groupOwner = parcel.readString(),
                    selfRole = if (parcel.readInt() == 0) null else GroupMemberRole.valueOf(parcel.readString()!!),
                    receiveMessageOpt = if (parcel.readInt() == 0) null else ReceiveMessageOpt.valueOf(parcel.readString()!!),
                    groupAttributes = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // LinkedHashMap is presized to the count and keeps entries in the order
                        // they were written.
                        val map = LinkedHashMap<String, String>(size)
                        for (i in 0 until size) {
                            map[parcel.readString()!!] = parcel.readString()!!
                        }
                        map
                    }
                )
            }

            // Creates the typed array used when a list or array of GroupInfo is read from a
            // parcel.
            override fun newArray(size: Int): Array<GroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
