/*
 * Wraps an SDK friend application together with the fields shown for it, and makes the whole
 * object Parcelable. writeToParcel and Creator.createFromParcel must keep the same field order:
 * the serialized application first, then ID, avatar, title, source, type name and wording.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import android.os.Parcel
import android.os.Parcelable

import com.tencent.imsdk.v2.V2TIMFriendApplication

data class FriendApplicationInfo(
    internal var application: V2TIMFriendApplication,
    var applicationID: String,
    var avatarURL: String? = null,
    var title: String? = null,
    var source: String? = null,
    var type: FriendApplicationType,
    var addWording: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(application)
        out.writeString(applicationID)
        out.writeString(avatarURL)
        out.writeString(title)
        out.writeString(source)
        // The type is stored by its name, so renaming a FriendApplicationType constant breaks
        // reading parcels written before the change.
        out.writeString(type.name)
        out.writeString(addWording)
    }

    class Creator : Parcelable.Creator<FriendApplicationInfo> {
        override fun createFromParcel(parcel: Parcel): FriendApplicationInfo {
            // A null applicationID or type name throws at the !!, and valueOf throws on a name
            // that matches no constant.
            return FriendApplicationInfo(
                application = parcel.readSerializable() as V2TIMFriendApplication,
                applicationID = parcel.readString()!!,
                avatarURL = parcel.readString(),
                title = parcel.readString(),
                source = parcel.readString(),
                type = FriendApplicationType.valueOf(parcel.readString()!!),
                addWording = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FriendApplicationInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FriendApplicationInfo> = Creator()
    }
}
