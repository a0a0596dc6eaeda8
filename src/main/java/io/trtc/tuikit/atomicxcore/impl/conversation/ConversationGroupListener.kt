/*
 * Mirrors SDK conversation-group pushes into the group store's groupNames flow. Each handler
 * rewrites the list through update, which can rerun its lambda under contention, so every lambda
 * only computes a new list from the current one.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import kotlinx.coroutines.flow.update

internal class ConversationGroupListener(private val store: ConversationGroupStoreImpl) : V2TIMConversationListener() {

    override fun onConversationGroupCreated(groupName: String, conversationList: MutableList<V2TIMConversation>) {
        // An empty name is ignored, a name already present is not added twice, and the pushed
        // conversation list is not used.
        if (groupName.isEmpty()) return
        
        store.groupNames.update { currentList ->
            if (currentList.contains(groupName)) {
                currentList
            } else {
                currentList + groupName
            }
        }
    }

    override fun onConversationGroupDeleted(groupName: String) {
        // Removes every entry equal to groupName; an unknown name leaves the list as it was.
        store.groupNames.update { it.filter { name -> name != groupName } }
    }

    override fun onConversationGroupNameChanged(oldName: String, newName: String) {
        store.groupNames.update { currentList ->
            if (currentList.contains(oldName)) {
                // Every occurrence of oldName is renamed; an unknown oldName adds nothing.
                currentList.map { if (it == oldName) newName else it }
            } else {
                currentList
            }
        }
    }
}
