/*
 * Holds conversation group names as a StateFlow and runs group operations against the SDK
 * conversation manager. Construction registers a ConversationGroupListener behind a
 * WeakConversationListener, so SDK pushes and this class's own request callbacks both write
 * groupNames. Each mutating call checks its arguments first and fails with code 6017 without
 * contacting the SDK. fetchGroupList replaces the list wholesale, while create, delete and rename
 * patch it on success.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakConversationListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class ConversationGroupStoreImpl : ConversationGroupStore() {

    /**
     * Written by this class, ConversationGroupListener, DeleteGroupCallback and
     * RenameGroupCallback; readers get only the read-only view in groupState.
     */
    val groupNames = MutableStateFlow<List<String>>(emptyList())

    internal val groupState = ConversationGroupState(
        groupList = groupNames.asStateFlow()
    )

    /**
     * Kept in a field while the SDK receives only the wrapper, so this store holds its own
     * reference to the listener.
     */
    @Volatile
    internal var groupListener: ConversationGroupListener

    init {
        groupListener = ConversationGroupListener(this)
        val weakListener = WeakConversationListener(groupListener)
        V2TIMManager.getConversationManager().addConversationListener(weakListener)
    }

    override val conversationGroupState: ConversationGroupState
        get() = groupState

    override fun fetchGroupList(completionHandler: CompletionHandler?) {
        // Metrics are reported only here, not by the mutating operations.
        DataReport.reportAtomicMetrics(AtomicMetrics.CONVERSATION_GROUP)
        V2TIMManager.getConversationManager().getConversationGroupList(
            object : V2TIMValueCallback<List<String>> {
                override fun onSuccess(result: List<String>?) {
                    // A null result empties the list; the list is replaced outright, so names
                    // added locally but missing from the result disappear.
                    groupNames.value = result ?: emptyList()
                    completionHandler?.onSuccess()
                }

                override fun onError(code: Int, desc: String?) {
                    // A null description becomes "Unknown error", the fallback every SDK error
                    // callback in this store uses.
                    completionHandler?.onFailure(code, desc ?: "Unknown error")
                }
            }
        )
    }

    override fun createGroup(groupName: String, conversationIDList: List<String>, completionHandler: CompletionHandler?) {
        // An empty name is reported before an empty list; either case fails with 6017 and makes no
        // SDK call.
        if (groupName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Group name is empty"
            )
            return
        }
        if (conversationIDList.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Conversation ID list is empty"
            )
            return
        }
        V2TIMManager.getConversationManager().createConversationGroup(
            groupName,
            conversationIDList,
            object : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {
                override fun onSuccess(operationResultList: List<V2TIMConversationOperationResult>?) {
                    // The handler is settled from the per-conversation results before the local
                    // list is changed.
                    handleOperationResults(this@ConversationGroupStoreImpl, operationResultList, completionHandler)
                    // The name is added locally only when no result has a nonzero code. For
                    // example, codes [0, 0] add it, while [0, 7] reports 7 to the handler and
                    // leaves the list untouched. A null or empty result list counts as success.
                    if (operationResultList.isNullOrEmpty() || operationResultList.all { it.resultCode == 0 }) {
                        // Skipped if the name is already present, for instance because
                        // ConversationGroupListener inserted it.
                        groupNames.update { currentList ->
                            if (currentList.contains(groupName)) currentList
                            else currentList + groupName
                        }
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    completionHandler?.onFailure(code, desc ?: "Unknown error")
                }
            }
        )
    }

    override fun deleteGroup(groupName: String, completionHandler: CompletionHandler?) {
        if (groupName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Group name is empty"
            )
            return
        }
        // DeleteGroupCallback removes the name locally on success.
        V2TIMManager.getConversationManager().deleteConversationGroup(
            groupName,
            DeleteGroupCallback(this, completionHandler, groupName)
        )
    }

    override fun renameGroup(oldName: String, newName: String, completionHandler: CompletionHandler?) {
        // Both names must be nonempty; the old name is checked first.
        if (oldName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Old group name is empty"
            )
            return
        }
        if (newName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "New group name is empty"
            )
            return
        }
        // RenameGroupCallback applies the rename locally on success.
        V2TIMManager.getConversationManager().renameConversationGroup(
            oldName,
            newName,
            RenameGroupCallback(this, completionHandler, oldName, newName)
        )
    }

    override fun addConversationsToGroup(groupName: String, conversationIDList: List<String>, completionHandler: CompletionHandler?) {
        if (groupName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Group name is empty"
            )
            return
        }
        if (conversationIDList.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Conversation ID list is empty"
            )
            return
        }
        // The SDK result goes to FetchConversationListCallback with this store; groupNames is not
        // touched here.
        V2TIMManager.getConversationManager().addConversationsToGroup(
            groupName,
            conversationIDList,
            FetchConversationListCallback(this, completionHandler)
        )
    }

    override fun deleteConversationsFromGroup(groupName: String, conversationIDList: List<String>, completionHandler: CompletionHandler?) {
        if (groupName.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Group name is empty"
            )
            return
        }
        if (conversationIDList.isEmpty()) {
            completionHandler?.onFailure(
                6017,
                "Conversation ID list is empty"
            )
            return
        }
        // Uses the same validation and callback as addConversationsToGroup.
        V2TIMManager.getConversationManager().deleteConversationsFromGroup(
            groupName,
            conversationIDList,
            FetchConversationListCallback(this, completionHandler)
        )
    }

    internal companion object {
        /**
         * Turns per-conversation results into one completion. A null handler means nothing to do.
         * Any nonzero resultCode fails with the first such code; otherwise the call succeeds. For
         * example, codes [0, 3, 5] yield onFailure(3, resultInfo or "Unknown error"), and null or
         * empty lists succeed.
         */
        fun handleOperationResults(
            store: ConversationGroupStoreImpl,
            operationResultList: List<V2TIMConversationOperationResult>?,
            completionHandler: CompletionHandler?
        ) {
            if (completionHandler == null) return
            
            // Report the first failed operation, if any
            val errorResult = operationResultList?.firstOrNull { it.resultCode != 0 }
            if (errorResult != null) {
                completionHandler.onFailure(errorResult.resultCode, errorResult.resultInfo ?: "Unknown error")
            } else {
                completionHandler.onSuccess()
            }
        }
    }
}
