/*
 * Holds one group application's details and implements Parcelable so an instance can be written to
 * and rebuilt from an Android Parcel. Because a Parcel is read in sequence without keys,
 * createFromParcel must read the fields in exactly the order writeToParcel writes them. Nullable
 * enums are preceded by a 0/1 presence flag, every enum is stored by its name, and the wrapped
 * V2TIMGroupApplication is written last as a Serializable.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcel
import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMGroupApplication

data class GroupApplicationInfo(
    var applicationID: String,
    var groupID: String,
    var fromUser: String? = null,
    var fromUserNickname: String? = null,
    var fromUserAvatarURL: String? = null,
    var toUser: String? = null,
    var addTime: Long = 0,
    var requestMsg: String? = null,
    var handledMsg: String? = null,
    var handledStatus: GroupApplicationHandledStatus? = null,
    var handledResult: GroupApplicationHandledResult? = null,
    var type: GroupApplicationType,

    internal var application: V2TIMGroupApplication
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationID)
        parcel.writeString(groupID)
        parcel.writeString(fromUser)
        parcel.writeString(fromUserNickname)
        parcel.writeString(fromUserAvatarURL)
        parcel.writeString(toUser)
        parcel.writeLong(addTime)
        parcel.writeString(requestMsg)
        parcel.writeString(handledMsg)
        // A flag of 0 means null, and no name follows; a flag of 1 is followed by the enum name,
        // which createFromParcel turns back into the enum with valueOf.
        if (handledStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(handledStatus!!.name)
        }
        if (handledResult == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(handledResult!!.name)
        }
        // Enums are stored by name, not by their int value, so renaming a constant makes valueOf
        // throw on parcels that carry the old name.
        parcel.writeString(type.name)
        // This is read back with readSerializable and cast, so it must stay the last field on both
        // sides.
        parcel.writeSerializable(application)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GroupApplicationInfo> {
        /**
         * The !! on applicationID, groupID and the type name throws if the parcel holds null at
         * those positions.
         */
        override fun createFromParcel(parcel: Parcel): GroupApplicationInfo = GroupApplicationInfo(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) GroupApplicationHandledStatus.valueOf(parcel.readString()!!) else null,
            if (parcel.readInt() != 0) GroupApplicationHandledResult.valueOf(parcel.readString()!!) else null,
            GroupApplicationType.valueOf(parcel.readString()!!),
            parcel.readSerializable() as V2TIMGroupApplication
        )

        override fun newArray(size: Int): Array<GroupApplicationInfo?> = arrayOfNulls(size)
    }
}
