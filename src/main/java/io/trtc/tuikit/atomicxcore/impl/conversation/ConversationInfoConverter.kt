/*
 * Turns each IMSDK conversation into the ConversationInfo that ConversationListStoreImpl builds
 * its pages and single-conversation refreshes from. Integer codes go through the parse functions
 * of the API enums, and the last message goes through ImMessageConverter.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversation
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.conversation.GroupAtInfo
import io.trtc.tuikit.atomicxcore.api.conversation.GroupAtType
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter

/**
 * Maps an IMSDK conversation to ConversationInfo, one SDK field to each field; the timestamp is
 * that of the last message.
 */
internal object ConversationInfoConverter {

    /**
     * A null conversationID becomes an empty string. A conversation without a groupType, such as a
     * one-to-one chat, keeps groupType null. A null groupAtInfoList stays null, while null group
     * and mark lists become empty lists. With no last message the timestamp is 0. rawConversation
     * keeps the SDK object for fields not copied here.
     */
    fun toConversationInfo(conversation: V2TIMConversation): ConversationInfo = ConversationInfo(
        conversationID = conversation.conversationID ?: "",
        type = ConversationType.parse(conversation.type),
        groupType = conversation.groupType?.let { GroupType.parse(it) },
        avatarURL = conversation.faceUrl,
        title = conversation.showName,
        lastMessage = conversation.lastMessage?.let { ImMessageConverter.convertToMessageInfo(it) },
        draft = conversation.draftText,
        timestamp = conversation.lastMessage?.timestamp ?: 0,
        unreadCount = conversation.unreadCount,
        isPinned = conversation.isPinned,
        orderKey = conversation.orderKey,
        receiveOption = ReceiveMessageOpt.parse(conversation.recvOpt),
        groupAtInfoList = conversation.groupAtInfoList?.map { GroupAtInfo(it.seq, GroupAtType.parse(it.atType)) },
        conversationGroupList = conversation.conversationGroupList ?: emptyList(),
        markList = ConversationMarkType.parseList(conversation.markList ?: emptyList()),
        rawConversation = conversation,
    )
}
