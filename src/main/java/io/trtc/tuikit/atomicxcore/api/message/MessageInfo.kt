/*
 * Holds one chat message's state as a mutable data class and carries it across Android Parcel
 * boundaries. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads
 * them back in exactly that order. Any field that is added, removed or reordered must therefore
 * change both methods together, or every later field is read from the wrong position. Each
 * nullable nested object is preceded by a 1 or 0 presence flag, each list by its element count,
 * and each enum by its name string. equals and hashCode are written out by hand over all 22
 * constructor properties, so equal messages hash alike.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * Every property is a var with a default, so an instance can be built empty and filled in later.
 * sender is the only nested object that can never be null, which is why it is parcelled without a
 * presence flag.
 */
data class MessageInfo(
    var msgID: String? = null,
    var sender: MessageSenderInfo = MessageSenderInfo(),
    var isSelf: Boolean = false,
    var receiver: String? = null,
    var groupID: String? = null,
    var timestamp: Long? = null,
    var status: MessageStatus = MessageStatus.INIT,
    var progress: Int = 0,
    var atUserList: List<String> = emptyList(),
    var isPinned: Boolean = false,
    var messageType: MessageType = MessageType.UNKNOWN,
    var messageBody: MessageBody? = null,
    var needReadReceipt: Boolean = false,
    var receipt: MessageReceipt? = null,
    var supportExtension: Boolean = false,
    var extensionList: List<MessageExtension> = emptyList(),
    var reactionList: List<MessageReaction> = emptyList(),
    var replyMessageInfo: ReplyMessageInfo? = null,
    var repliedMessageCount: Int = 0,
    var quoteMessageInfo: ReplyMessageInfo? = null,
    var offlinePushInfo: OfflinePushInfo? = null,
    var rawMessage: V2TIMMessage? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageInfo> = Creator()
    }

    class Creator : Parcelable.Creator<MessageInfo> {
        /**
         * Reads must mirror writeToParcel step for step. Each readInt before a nested object is
         * its presence flag: 0 means null, and any other value means the object follows.
         */
        override fun createFromParcel(parcel: Parcel): MessageInfo {
            val msgID = parcel.readString()
            val sender = MessageSenderInfo.CREATOR.createFromParcel(parcel)
            val isSelf = parcel.readInt() != 0
            val receiver = parcel.readString()
            val groupID = parcel.readString()
            // Example: a timestamp of 42 was written as 1 and then 42L, so the flag is non-zero
            // and readLong returns 42. A null timestamp wrote only 0, so no long is read.
            val timestamp = if (parcel.readInt() == 0) null else parcel.readLong()
            // valueOf throws IllegalArgumentException if the stored name matches no MessageStatus
            // constant.
            val status = MessageStatus.valueOf(parcel.readString()!!)
            val progress = parcel.readInt()
            // writeToParcel writes atUserList from a non-null list, so the non-null assertion
            // holds for parcels it produced.
            val atUserList = parcel.createStringArrayList()!!
            val isPinned = parcel.readInt() != 0
            val messageType = MessageType.valueOf(parcel.readString()!!)
            val messageBody = if (parcel.readInt() == 0) null else MessageBody.CREATOR.createFromParcel(parcel)
            val needReadReceipt = parcel.readInt() != 0
            val receipt = if (parcel.readInt() == 0) null else MessageReceipt.CREATOR.createFromParcel(parcel)
            val supportExtension = parcel.readInt() != 0
            // The count comes before the elements, so a count of 3 means three consecutive
            // createFromParcel calls that advance through the same parcel.
            val extensionCount = parcel.readInt()
            val finalExtensionList = ArrayList<MessageExtension>(extensionCount).apply {
                // Extensions are rebuilt through the parcelize creator lookup instead of a CREATOR
                // field on the type.
                repeat(extensionCount) { add(kotlinx.parcelize.parcelableCreator<MessageExtension>().createFromParcel(parcel)) }
            }
            val reactionCount = parcel.readInt()
            val reactionList = ArrayList<MessageReaction>(reactionCount).apply {
                repeat(reactionCount) { add(MessageReaction.CREATOR.createFromParcel(parcel)) }
            }
            val replyMessageInfo =
                if (parcel.readInt() == 0) null else ReplyMessageInfo.CREATOR.createFromParcel(parcel)
            val repliedMessageCount = parcel.readInt()
            val quoteMessageInfo =
                if (parcel.readInt() == 0) null else ReplyMessageInfo.CREATOR.createFromParcel(parcel)
            val offlinePushInfo =
                if (parcel.readInt() == 0) null else OfflinePushInfo.CREATOR.createFromParcel(parcel)
            // rawMessage is read last because it was written last with writeSerializable. A null
            // write comes back as null, which the nullable cast accepts.
            val rawMessage = parcel.readSerializable() as V2TIMMessage?
            return MessageInfo(
                msgID,
                sender,
                isSelf,
                receiver,
                groupID,
                timestamp,
                status,
                progress,
                atUserList,
                isPinned,
                messageType,
                messageBody,
                needReadReceipt,
                receipt,
                supportExtension,
                finalExtensionList,
                reactionList,
                replyMessageInfo,
                repliedMessageCount,
                quoteMessageInfo,
                offlinePushInfo,
                rawMessage
            )
        }

        /**
         * Returns an array of nulls that the framework fills when it unparcels arrays of messages.
         */
        override fun newArray(size: Int): Array<MessageInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero declares that the written contents include no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The order of the writes here is the format that createFromParcel depends on, and booleans
     * are written as 1 or 0 ints.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msgID)
        sender.writeToParcel(dest, flags)
        dest.writeInt(if (isSelf) 1 else 0)
        dest.writeString(receiver)
        dest.writeString(groupID)
        if (timestamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because timestamp is a mutable property, so the null check above
            // does not smart-cast it.
            dest.writeLong(timestamp!!)
        }
        // Enums are stored by name, so reordering the constants does not change what is read back,
        // while renaming one makes valueOf fail on read.
        dest.writeString(status.name)
        dest.writeInt(progress)
        dest.writeStringList(atUserList)
        dest.writeInt(if (isPinned) 1 else 0)
        dest.writeString(messageType.name)
        if (messageBody == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            messageBody!!.writeToParcel(dest, flags)
        }
        dest.writeInt(if (needReadReceipt) 1 else 0)
        if (receipt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            receipt!!.writeToParcel(dest, flags)
        }
        dest.writeInt(if (supportExtension) 1 else 0)
        // Each list is written as its size followed by every element, with no presence flag
        // because the list properties are non-nullable.
        dest.writeInt(extensionList.size)
        extensionList.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(reactionList.size)
        reactionList.forEach {
            it.writeToParcel(dest, flags)
        }
        if (replyMessageInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            replyMessageInfo!!.writeToParcel(dest, flags)
        }
        dest.writeInt(repliedMessageCount)
        if (quoteMessageInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            quoteMessageInfo!!.writeToParcel(dest, flags)
        }
        if (offlinePushInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            offlinePushInfo!!.writeToParcel(dest, flags)
        }
        dest.writeSerializable(rawMessage)
    }

    /**
     * Compares all 22 properties in declaration order and returns false at the first difference.
     * Nested objects and rawMessage are compared through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MessageInfo) return false

        if (msgID != other.msgID) return false
        if (sender != other.sender) return false
        if (isSelf != other.isSelf) return false
        if (receiver != other.receiver) return false
        if (groupID != other.groupID) return false
        if (timestamp != other.timestamp) return false
        if (status != other.status) return false
        if (progress != other.progress) return false
        if (atUserList != other.atUserList) return false
        if (isPinned != other.isPinned) return false
        if (messageType != other.messageType) return false
        if (messageBody != other.messageBody) return false
        if (needReadReceipt != other.needReadReceipt) return false
        if (receipt != other.receipt) return false
        if (supportExtension != other.supportExtension) return false
        if (extensionList != other.extensionList) return false
        if (reactionList != other.reactionList) return false
        if (replyMessageInfo != other.replyMessageInfo) return false
        if (repliedMessageCount != other.repliedMessageCount) return false
        if (quoteMessageInfo != other.quoteMessageInfo) return false
        if (offlinePushInfo != other.offlinePushInfo) return false
        if (rawMessage != other.rawMessage) return false

        return true
    }

    /**
     * Folds each property into the running result by multiplying by 31 and adding the property's
     * hash, with null contributing 0. For example, a null msgID starts result at 0, and a sender
     * hashing to 5 then gives 31 * 0 + 5 = 5. Because every property is a var, the hash changes
     * whenever any field is mutated.
     */
    override fun hashCode(): Int {
        // Booleans contribute 1 or 0
        var result = msgID?.hashCode() ?: 0
        result = 31 * result + sender.hashCode()
        result = 31 * result + (if (isSelf) 1 else 0)
        result = 31 * result + (receiver?.hashCode() ?: 0)
        result = 31 * result + (groupID?.hashCode() ?: 0)
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + progress.hashCode()
        result = 31 * result + atUserList.hashCode()
        result = 31 * result + (if (isPinned) 1 else 0)
        result = 31 * result + messageType.hashCode()
        result = 31 * result + (messageBody?.hashCode() ?: 0)
        result = 31 * result + (if (needReadReceipt) 1 else 0)
        result = 31 * result + (receipt?.hashCode() ?: 0)
        result = 31 * result + (if (supportExtension) 1 else 0)
        result = 31 * result + extensionList.hashCode()
        result = 31 * result + reactionList.hashCode()
        result = 31 * result + (replyMessageInfo?.hashCode() ?: 0)
        result = 31 * result + repliedMessageCount.hashCode()
        result = 31 * result + (quoteMessageInfo?.hashCode() ?: 0)
        result = 31 * result + (offlinePushInfo?.hashCode() ?: 0)
        result = 31 * result + (rawMessage?.hashCode() ?: 0)

        return result
    }
}
