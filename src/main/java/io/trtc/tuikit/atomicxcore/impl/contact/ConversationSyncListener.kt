/*
 * Keeps each contact's receive option in step with the conversation changes the SDK reports. Only
 * one-to-one conversations with a non-empty userID are used. Any contact whose option differs is
 * replaced by a copy holding the new option.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import kotlinx.coroutines.flow.update

class ConversationSyncListener(
    private val store: ContactStoreImpl,
) : V2TIMConversationListener() {
    override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>) {
        if (conversationList.isEmpty()) return

        val friendConversations =
            conversationList.filter { conversation ->
                conversation.type == V2TIMConversation.V2TIM_C2C
            }

        // If the same userID appears twice in one batch, toMap keeps the last option.
        val updatesByUserID =
            friendConversations
                .mapNotNull { c ->
                    val userId = c.userID
                    if (userId.isNullOrEmpty()) return@mapNotNull null
                    userId to ReceiveMessageOpt.parse(c.recvOpt)
                }.toMap()

        if (updatesByUserID.isEmpty()) return

        store.contacts.update { currentContacts ->
            currentContacts.map { contact ->
                val opt = updatesByUserID[contact.userID]
                // Contacts without an update or with the same option are kept as they are. Users
                // with no contact entry are ignored. When nothing differs, the new list equals the
                // current one and the flow does not emit again.
                if (opt == null || contact.receiveMessageOpt == opt) {
                    return@map contact
                }
                contact.copy(receiveMessageOpt = opt)
            }
        }
    }
}
