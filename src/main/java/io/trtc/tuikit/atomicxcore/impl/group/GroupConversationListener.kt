/*
 * Keeps each stored group's receive-message option in step with conversation change events from
 * the IM SDK, copying only groups whose parsed option differs from the stored one.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import kotlinx.coroutines.flow.update

class GroupConversationListener(private val store: GroupStoreImpl) : V2TIMConversationListener() {

    override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>) {
        if (conversationList.isEmpty()) return
        // Builds a map from groupID to option using group conversations that have a non-empty ID;
        // if one ID appears twice, toMap keeps the later entry.
        val optMap = conversationList.filter { it.type == V2TIMConversation.V2TIM_GROUP }
            .mapNotNull { conv ->
                conv.groupID?.takeIf { it.isNotEmpty() }?.let { it to ReceiveMessageOpt.parse(conv.recvOpt) }
            }.toMap()
        // Nothing to apply, so the store is not updated at all.
        if (optMap.isEmpty()) return
        store.groups.update { list ->
            list.map { group ->
                optMap[group.groupID]?.let { newOpt ->
                    if (group.receiveMessageOpt != newOpt) {
                        group.copy(receiveMessageOpt = newOpt)
                    } else {
                        group
                    }
                } ?: group
            }
        }
    }
}
