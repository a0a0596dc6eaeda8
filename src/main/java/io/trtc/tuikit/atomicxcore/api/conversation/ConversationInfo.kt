/*
 * ConversationInfo holds one conversation's display and state fields and can be sent across
 * Android Parcel boundaries. The secondary constructor reads the fields in exactly the order
 * writeToParcel writes them, so a change to one must be mirrored in the other. Each nullable enum,
 * the last message and the @-info list is preceded by an int flag of 1 or 0. Enums travel by name
 * and are rebuilt with valueOf. CREATOR ties both directions together for the platform.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import android.os.Parcel
import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMConversation
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

data class ConversationInfo(
    var conversationID: String,
    var type: ConversationType? = null,
    var groupType: GroupType? = null,
    var avatarURL: String? = null,
    var title: String? = null,
    var lastMessage: MessageInfo? = null,
    var draft: String? = null,
    var timestamp: Long = 0,
    var unreadCount: Int = 0,
    var isPinned: Boolean = false,
    var orderKey: Long = 0,
    var receiveOption: ReceiveMessageOpt = ReceiveMessageOpt.RECEIVE,
    var groupAtInfoList: List<GroupAtInfo>? = null,
    var conversationGroupList: List<String> = emptyList(),
    var markList: List<ConversationMarkType> = emptyList(),
    internal var rawConversation: V2TIMConversation? = null,
) : Parcelable {

    /**
     * A missing or extra read here shifts every later field. conversationID and receiveOption use
     * !!, so a parcel carrying null in those slots throws instead of building an object.
     */
    constructor(parcel: Parcel) : this(
        conversationID = parcel.readString()!!,
        type = if (parcel.readInt() != 0) ConversationType.valueOf(parcel.readString()!!) else null,
        groupType = if (parcel.readInt() != 0) GroupType.valueOf(parcel.readString()!!) else null,
        avatarURL = parcel.readString(),
        title = parcel.readString(),
        lastMessage = if (parcel.readInt() != 0) MessageInfo.CREATOR.createFromParcel(parcel) else null,
        draft = parcel.readString(),
        timestamp = parcel.readLong(),
        unreadCount = parcel.readInt(),
        isPinned = parcel.readInt() != 0,
        orderKey = parcel.readLong(),
        receiveOption = ReceiveMessageOpt.valueOf(parcel.readString()!!),
        groupAtInfoList = if (parcel.readInt() != 0) {
            // After a flag of 1, the size comes before the elements; two entries are written as 1,
            // 2, then each GroupAtInfo in turn.
            val size = parcel.readInt()
            val list = ArrayList<GroupAtInfo>(size)
            repeat(size) { list.add(GroupAtInfo.CREATOR.createFromParcel(parcel)) }
            list
        } else {
            null
        },
        conversationGroupList = parcel.createStringArrayList()!!,
        markList = buildList {
            // markList has no null flag, only a count followed by that many names, so an empty
            // list is written as 0.
            repeat(parcel.readInt()) { add(ConversationMarkType.valueOf(parcel.readString()!!)) }
        },
        rawConversation = parcel.readSerializable() as V2TIMConversation?,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conversationID)
        parcel.writeInt(if (type != null) 1 else 0)
        type?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (groupType != null) 1 else 0)
        groupType?.let { parcel.writeString(it.name) }
        parcel.writeString(avatarURL)
        parcel.writeString(title)
        parcel.writeInt(if (lastMessage != null) 1 else 0)
        lastMessage?.writeToParcel(parcel, flags)
        parcel.writeString(draft)
        parcel.writeLong(timestamp)
        parcel.writeInt(unreadCount)
        parcel.writeInt(if (isPinned) 1 else 0)
        parcel.writeLong(orderKey)
        parcel.writeString(receiveOption.name)
        // A non-null but empty list still gets flag 1 and size 0, so it comes back empty rather
        // than null.
        groupAtInfoList.let { list ->
            parcel.writeInt(if (list != null) 1 else 0)
            if (list != null) {
                parcel.writeInt(list.size)
                list.forEach { it.writeToParcel(parcel, flags) }
            }
        }
        parcel.writeStringList(conversationGroupList)
        parcel.writeInt(markList.size)
        markList.forEach { parcel.writeString(it.name) }
        parcel.writeSerializable(rawConversation)
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConversationInfo> {
        override fun createFromParcel(parcel: Parcel): ConversationInfo = ConversationInfo(parcel)
        override fun newArray(size: Int): Array<ConversationInfo?> = arrayOfNulls(size)
    }
}
