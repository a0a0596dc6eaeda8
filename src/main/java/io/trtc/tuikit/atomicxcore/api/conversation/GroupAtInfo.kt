/*
 * Records a group mention as a message sequence and a mention type, and makes it Parcelable. The
 * long is written before the enum name, and createFromParcel reads them in that order.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcel
import android.os.Parcelable

data class GroupAtInfo(
    val msgSeq: Long,
    val atType: GroupAtType
) : Parcelable {
    override fun describeContents(): Int {
        return 0 // 表示没有文件描述(File descriptor)的特殊对象
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(msgSeq) // 写入 Long 类型的 msgSeq
        dest.writeString(atType.name) // 写入枚举类型的名称
    }

    companion object CREATOR : Parcelable.Creator<GroupAtInfo> {
        /**
         * valueOf throws IllegalArgumentException if the stored name matches no GroupAtType
         * constant.
         */
        override fun createFromParcel(parcel: Parcel): GroupAtInfo {
            return GroupAtInfo(
                parcel.readLong(),
                GroupAtType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GroupAtInfo?> {
            return arrayOfNulls(size)
        }
    }
}
