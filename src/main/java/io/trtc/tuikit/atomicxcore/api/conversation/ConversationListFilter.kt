/*
 * Holds optional criteria for filtering a conversation list and makes them Parcelable so they can
 * travel in a Parcel. writeToParcel and createFromParcel must handle the fields in the same order.
 * Each nullable field except conversationGroup is preceded by an int presence flag.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcel
import android.os.Parcelable

data class ConversationListFilter(
    var type: ConversationType = ConversationType.UNKNOWN,
    var conversationGroup: String? = null,
    var markType: ConversationMarkType? = null,
    var hasUnreadCount: Boolean? = null,
    var hasGroupAtInfo: Boolean? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0 // 表示没有文件描述(File descriptor)的特殊对象
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name) // 写入 enum 的名称
        // writeString accepts null, so conversationGroup needs no separate presence flag.
        dest.writeString(conversationGroup)
        // A nullable field is written as a presence flag, then its value only when present; a null
        // markType takes one int, while STAR takes an int plus a string.
        if (markType == null) {
            dest.writeInt(0) // 写入 0 表示 null
        } else {
            dest.writeInt(1) // 写入 1 表示非 null
            dest.writeString(markType!!.name) // 写入枚举名称
        }
        if (hasUnreadCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean is stored as 1 or 0, giving 1,1 for true, 1,0 for false and a lone 0 for
            // null.
            dest.writeInt(if (hasUnreadCount!!) 1 else 0)
        }
        if (hasGroupAtInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (hasGroupAtInfo!!) 1 else 0)
        }
    }

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Parcelable looks up.
     */
    companion object CREATOR : Parcelable.Creator<ConversationListFilter> {
        override fun createFromParcel(parcel: Parcel): ConversationListFilter {
            // Arguments are evaluated top to bottom, matching the write order; each presence int
            // is read first, and the value is read only when that int is non-zero.
            return ConversationListFilter(
                type = ConversationType.valueOf(parcel.readString()!!),
                conversationGroup = parcel.readString(),
                markType = if (parcel.readInt() == 0) null else ConversationMarkType.valueOf(parcel.readString()!!),
                hasUnreadCount = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                hasGroupAtInfo = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ConversationListFilter?> {
            return arrayOfNulls(size)
        }
    }
}
