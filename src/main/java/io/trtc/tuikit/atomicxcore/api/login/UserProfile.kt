/*
 * Holds a user's profile and flattens it into an Android Parcel, and CREATOR rebuilds it from that
 * Parcel. A Parcel stores values in sequence with no field names, so writeToParcel and
 * createFromParcel must visit the fields in the same order. Each nullable enum, number and map is
 * preceded by an int flag of 1 or 0 that tells the reader whether a value follows. The strings
 * need no flag because writeString records null itself.
 */
package io.trtc.tuikit.atomicxcore.api.login

import android.os.Parcel
import android.os.Parcelable

data class UserProfile(
    var userID: String = "",
    var nickname: String? = null,
    var avatarURL: String? = null,
    var selfSignature: String? = null,
    var gender: Gender? = null,
    var role: Int? = null,
    var level: Int? = null,
    var birthday: Long? = null,
    var allowType: AllowType? = null,
    var customInfo: Map<String, ByteArray>? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userID)
        dest.writeString(nickname)
        dest.writeString(avatarURL)
        dest.writeString(selfSignature)
        // The flag comes before the value. With role = 3 and level = null, the stream gets 1 then
        // 3 for role, and only 0 for level, so the reader must check each flag before reading.
        dest.writeInt(if (gender != null) 1 else 0)
        // Gender and AllowType travel as their name strings and are restored with valueOf on the
        // read side.
        gender?.let { dest.writeString(it.name) }
        dest.writeInt(if (role != null) 1 else 0)
        role?.let { dest.writeInt(it) }
        dest.writeInt(if (level != null) 1 else 0)
        level?.let { dest.writeInt(it) }
        dest.writeInt(if (birthday != null) 1 else 0)
        birthday?.let { dest.writeLong(it) }
        dest.writeInt(if (allowType != null) 1 else 0)
        allowType?.let { dest.writeString(it.name) }
        dest.writeInt(if (customInfo != null) 1 else 0)
        customInfo?.let { map ->
            dest.writeInt(map.size)
            for ((key, value) in map) {
                dest.writeString(key)
                dest.writeByteArray(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserProfile> = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(source: Parcel): UserProfile {
                // The !! makes a null userID throw a NullPointerException instead of producing a
                // profile with a null ID.
                val userID = source.readString()!!
                val nickname = source.readString()
                val avatarURL = source.readString()
                val selfSignature = source.readString()
                val hasGender = source.readInt() != 0
                val gender = if (hasGender) {
                    val genderName = source.readString()
                    // valueOf throws if the read name matches no constant of Gender, and the same
                    // applies to AllowType below.
                    Gender.valueOf(genderName!!)
                } else null
                val hasRole = source.readInt() != 0
                val role = if (hasRole) source.readInt() else null
                val hasLevel = source.readInt() != 0
                val level = if (hasLevel) source.readInt() else null
                val hasBirthday = source.readInt() != 0
                val birthday = if (hasBirthday) source.readLong() else null
                val hasAllowType = source.readInt() != 0
                val allowType = if (hasAllowType) {
                    val allowTypeName = source.readString()
                    AllowType.valueOf(allowTypeName!!)
                } else null
                val hasCustomInfo = source.readInt() != 0
                val customInfo = if (hasCustomInfo) {
                    val size = source.readInt()
                    // The map is sized to the written count and keeps insertion order, so entry
                    // order survives the round trip. Keys and values are read as nullable and then
                    // exposed as non-null through the unchecked cast.
                    val map = LinkedHashMap<String?, ByteArray?>(size)
                    repeat(size) {
                        val key = source.readString()
                        val value = source.createByteArray()
                        map[key] = value
                    }
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, ByteArray>
                } else null
                
                return UserProfile(
                    userID, nickname, avatarURL, selfSignature, gender, role,
                    level, birthday, allowType, customInfo
                )
            }

            override fun newArray(size: Int): Array<UserProfile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
