/*
 * Keeps a store's in-memory message list in step with IM SDK callbacks, but only while the store's
 * list type is HISTORY; otherwise every callback returns at once. Each callback rewrites
 * messageListFlow through update, which maps over the current list and replaces only the entries
 * whose msgID matches, copying all others unchanged. New messages are appended and also emitted as
 * a RecvMessage event. Edits, recalls, read receipts, reactions and extensions change the matching
 * entries in place. The listener reads the store's conversationID, list type and flow, and it
 * changes only the flow and the event stream.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageReaction
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter
import kotlinx.coroutines.flow.update

/**
 * History message listener
 */
internal class HistoryMessageListener(@JvmField val store: MessageListStoreImpl) : V2TIMAdvancedMsgListener() {

    override fun onRecvNewMessage(msg: V2TIMMessage) {
        if (store.messageListType != MessageListType.HISTORY) {
            return
        }
        val conversationID = store.conversationID
        val conversationUserID = msg.userID
        // The conversation ID prefix decides which SDK field must match. For "c2c_alice" the
        // expected user is "alice" and the expected group is null, so only one-to-one messages
        // from alice pass. For "group_g1" the expected user is null and the group must be "g1", so
        // only messages with no userID and groupID "g1" are accepted.
        val currentConversationUserID = if (conversationID.startsWith("c2c_"))
            conversationID.replaceFirst("c2c_", "") else null
        if (conversationUserID == currentConversationUserID) {
            val conversationGroupID = msg.groupID
            val currentConversationGroupID = if (conversationID.startsWith("group_"))
                conversationID.replaceFirst("group_", "") else null
            if (conversationGroupID == currentConversationGroupID) {
                val messageInfo = ImMessageConverter.convertToMessageInfo(msg)
                // The message is appended at the end of the list, so entries stay in arrival
                // order. The event is emitted after update, so listeners reacting to it already
                // see the message in the list.
                store.messageListFlow.update { current -> current + messageInfo }
                store.emitEvent(MessageEvent.RecvMessage(messageInfo))
            }
        }
    }

    override fun onRecvMessageModified(msg: V2TIMMessage) {
        if (store.messageListType != MessageListType.HISTORY) return
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (msgInfo.msgID == msg.msgID) {
                    // The edited message is converted again. Receipt, extensions and reactions are
                    // then taken from the stored entry, so the values already applied by the
                    // dedicated callbacks below are kept rather than those produced by conversion.
                    val updatedInfo = ImMessageConverter.convertToMessageInfo(msg)
                    updatedInfo.copy(
                        receipt = msgInfo.receipt,
                        extensionList = msgInfo.extensionList,
                        reactionList = msgInfo.reactionList
                    )
                } else msgInfo
            }
        }
    }

    override fun onRecvMessageRevoked(msgID: String?, operateUser: V2TIMUserFullInfo?, reason: String?) {
        super.onRecvMessageRevoked(msgID, operateUser, reason)
        if (store.messageListType != MessageListType.HISTORY) return
        // The RECALLED check makes a repeated revoke notification for the same ID leave the entry
        // untouched, so the tip is built only once.
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (msgInfo.msgID == msgID && msgInfo.status != MessageStatus.RECALLED) {
                    val tipMsg = msgInfo.rawMessage!!.let {
                        ImMessageConverter.buildRecallMessage(it, operateUser, reason)
                    }
                    // The recalled entry becomes a SYSTEM message whose body holds only the recall
                    // tip, so its former content no longer appears in messageBody.
                    msgInfo.copy(
                        status = MessageStatus.RECALLED,
                        messageType = MessageType.SYSTEM,
                        messageBody = MessageBody(systemMessage = listOf(tipMsg))
                    )
                } else msgInfo
            }
        }
    }

    override fun onRecvMessageReadReceipts(receiptList: List<V2TIMMessageReceipt>) {
        if (store.messageListType != MessageListType.HISTORY) return
        // If the batch holds two receipts for one msgID, associateBy keeps the later one.
        val receiptMap = receiptList.associateBy { it.msgID }
        // An empty batch returns before update, so the list is not rewritten.
        if (receiptMap.isEmpty()) {
            return
        }
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (receiptMap.containsKey(msgInfo.msgID)) {
                    val receipt = receiptMap[msgInfo.msgID]!!
                    msgInfo.copy(
                        receipt = MessageReceipt(
                            isPeerRead = receipt.isPeerRead,
                            readCount = receipt.readCount.toInt(),
                            unreadCount = receipt.unreadCount.toInt()
                        )
                    )
                } else msgInfo
            }
        }
    }

    override fun onRecvMessageReactionsChanged(changedList: List<V2TIMMessageReactionChangeInfo>) {
        if (store.messageListType != MessageListType.HISTORY) return
        // Change entries with a null messageID are dropped, and if none remain the list is left as
        // is.
        val changeMessageIds = changedList.mapNotNull { it.messageID }.toSet()
        if (changeMessageIds.isEmpty()) return
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (changeMessageIds.contains(msgInfo.msgID)) {
                    // If one message appears more than once in the batch, only its first change
                    // entry is applied.
                    val v2ReactionChangeInfo = changedList.firstOrNull { it.messageID == msgInfo.msgID }
                    if (v2ReactionChangeInfo != null) {
                        // A null reactionID becomes "" and a null partial user list becomes empty,
                        // so each converted reaction has non-null fields.
                        val updatedReactions = v2ReactionChangeInfo.reactionList.map { v2Reaction ->
                            MessageReaction(
                                v2Reaction.reactionID ?: "",
                                totalUserCount = v2Reaction.totalUserCount,
                                reactedByMyself = v2Reaction.reactedByMyself,
                                partialUserList = v2Reaction.partialUserList
                                    ?.map { v2UserInfo ->
                                        UserProfile(v2UserInfo.userID ?: "", v2UserInfo.nickName, v2UserInfo.faceUrl)
                                            .apply { birthday = v2UserInfo.birthday }
                                    }
                                    ?: emptyList()
                            )
                        }
                        // Reactions are merged by reactionID, and a count of zero removes one.
                        // Example: stored a(2), b(1); change a(0), c(1); the result is b(1), c(1).
                        // Existing keys keep their position in the map, and new keys go after
                        // them.
                        val currentReactionDict = msgInfo.reactionList.associateBy { it.reactionID }.toMutableMap()
                        updatedReactions.forEach { updatedReaction ->
                            if (updatedReaction.totalUserCount == 0) {
                                currentReactionDict.remove(updatedReaction.reactionID)
                            } else {
                                currentReactionDict[updatedReaction.reactionID] = updatedReaction
                            }
                        }
                        msgInfo.copy(reactionList = currentReactionDict.values.toList())
                    } else msgInfo
                } else msgInfo
            }
        }
    }

    override fun onRecvMessageExtensionsChanged(msgID: String, extensions: List<V2TIMMessageExtension>) {
        if (store.messageListType != MessageListType.HISTORY) return
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (msgInfo.msgID == msgID) {
                    // The received entries are merged into the extension list by key, so keys
                    // missing from it keep their stored values.
                    val updatedExtensions = extensions.mapNotNull { extension ->
                        (extension as? V2TIMMessageExtension)?.let { v2Extension ->
                            MessageExtension(
                                extensionKey = v2Extension.extensionKey,
                                extensionValue = v2Extension.extensionValue
                            )
                        }
                    }
                    // Keys already stored keep their position, new keys go after them, and if a
                    // key repeats in the received list its later entry wins.
                    val currentExtensionDict = msgInfo.extensionList.associateBy { it.extensionKey }.toMutableMap()
                    updatedExtensions.forEach { currentExtensionDict[it.extensionKey] = it }
                    msgInfo.copy(extensionList = currentExtensionDict.values.toList())
                } else msgInfo
            }
        }
    }

    override fun onRecvMessageExtensionsDeleted(msgID: String, extensionKeys: List<String>) {
        if (store.messageListType != MessageListType.HISTORY) return
        store.messageListFlow.update { current ->
            current.map { msgInfo ->
                if (msgInfo.msgID == msgID) {
                    msgInfo.copy(
                        extensionList = msgInfo.extensionList.filter { extension ->
                            val key = extension.extensionKey
                            // Entries with a null key are never removed, and keys not present in
                            // the stored list are ignored.
                            key == null || !extensionKeys.contains(key)
                        }
                    )
                } else msgInfo
            }
        }
    }
}
