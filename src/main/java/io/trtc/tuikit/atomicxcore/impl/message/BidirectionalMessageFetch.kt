/*
 * Loads one page of history on each side of an anchor point in the current conversation, runs both
 * loads concurrently and joins them into one ordered list. Two holders start empty, and each
 * load's results are read back from its holder afterwards. The request setup is repeated once per
 * direction. The call fails only if both loads fail. Otherwise the older messages, the anchor and
 * the newer messages are converted and handed to FetchResultUpdater on the main dispatcher.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageFilterType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class BidirectionalMessageFetch(
    private val repository: MessageListStoreImpl,
    private val option: MessageFetchOption,
    private val callback: CompletionHandlerWrapper,
) {
    /**
     * Both loads are started before either is awaited, so they run in parallel inside the caller's
     * scope.
     */
    suspend fun execute(scope: CoroutineScope) {
        // Each holder starts as an empty list, so reading it after its load has failed adds no
        // messages.
        val olderDeferred = Ref.ObjectRef<List<V2TIMMessage>>()
        olderDeferred.element = emptyList()
        val newerDeferred = Ref.ObjectRef<List<V2TIMMessage>>()
        newerDeferred.element = emptyList()
        // The type filter stays empty unless the option asks for images or video, and the get type
        // below depends on whether it is empty.
        val imMessageList = ArrayList<Int>()
        if (option.filterType.contains(MessageFilterType.Image)) {
            imMessageList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE)
        }
        if (option.filterType.contains(MessageFilterType.Video)) {
            imMessageList.add(5)
        }

        val olderFetchOption = V2TIMMessageListGetOption()
        val olderConversationID = repository.conversationID
        // The prefix of the conversation ID picks the target: "group_abc" sets group ID "abc" and
        // a null user ID, while "c2c_abc" sets user ID "abc" and a null group ID.
        olderFetchOption.setGroupID(if (olderConversationID.startsWith("group_")) olderConversationID.replaceFirst("group_", "") else null)
        olderFetchOption.setUserID(if (olderConversationID.startsWith("c2c_")) olderConversationID.replaceFirst("c2c_", "") else null)
        olderFetchOption.setCount(option.pageCount)
        // A raw anchor message takes precedence, and the message sequence is used only when there
        // is none.
        val olderLastRawMessage = option.message?.rawMessage
        if (olderLastRawMessage != null) {
            olderFetchOption.setLastMsg(olderLastRawMessage)
        } else {
            olderFetchOption.setLastMsgSeq(option.messageSeq)
        }
        olderFetchOption.setMessageTypeList(imMessageList)
        olderFetchOption.setGetType(if (imMessageList.isNotEmpty()) 3 else 1)
        val olderFetchJob = scope.async {
            FetchHistoryMessagesReversed(repository, olderFetchOption, olderDeferred).execute()
        }

        val newerFetchOption = V2TIMMessageListGetOption()
        val newerConversationID = repository.conversationID
        newerFetchOption.setGroupID(if (newerConversationID.startsWith("group_")) newerConversationID.replaceFirst("group_", "") else null)
        newerFetchOption.setUserID(if (newerConversationID.startsWith("c2c_")) newerConversationID.replaceFirst("c2c_", "") else null)
        newerFetchOption.setCount(option.pageCount)
        val newerLastRawMessage = option.message?.rawMessage
        if (newerLastRawMessage != null) {
            newerFetchOption.setLastMsg(newerLastRawMessage)
        } else {
            newerFetchOption.setLastMsgSeq(option.messageSeq)
        }
        newerFetchOption.setMessageTypeList(imMessageList)
        newerFetchOption.setGetType(if (imMessageList.isNotEmpty()) 4 else 2)
        val newerFetchJob = scope.async {
            FetchHistoryMessages(repository, newerFetchOption, newerDeferred).execute()
        }

        // Each result records whether its own load succeeded, and the matching holder is read only
        // on success.
        val olderFetchResult = olderFetchJob.await()
        val newerFetchResult = newerFetchJob.await()

        // If only one side fails, the method still goes on and builds the list from the side that
        // succeeded.
        if (olderFetchResult.isFailure && newerFetchResult.isFailure) {
            val olderError = olderFetchResult.exceptionOrNull()
            val newerError = newerFetchResult.exceptionOrNull()
            val message = "Failed to fetch messages from both sides. " +
                "Older error: ${olderError?.message ?: "Unknown"}, " +
                "Newer error: ${newerError?.message ?: "Unknown"}"
            callback.onFailure(6005, message)
            return
        }

        val sortedOlderMessages = ArrayList<V2TIMMessage>()
        if (olderFetchResult.isSuccess) {
            sortedOlderMessages.addAll(olderDeferred.element)
        }
        // The anchor message sits between the older and the newer messages
        val startMessage = option.message?.rawMessage
        if (startMessage != null) {
            sortedOlderMessages.add(startMessage)
        } else if (sortedOlderMessages.isNotEmpty()) {
            sortedOlderMessages.removeAt(sortedOlderMessages.lastIndex)
        }
        if (newerFetchResult.isSuccess) {
            sortedOlderMessages.addAll(newerDeferred.element)
        }
        // Conversion keeps the merged order: older messages first, then the anchor, then newer
        // messages.
        val imMessageInfoList = ArrayList<MessageInfo>()
        for (element in sortedOlderMessages) {
            imMessageInfoList.add(ImMessageConverter.convertToMessageInfo(element))
        }
        // The updater receives both raw holders unchanged along with the merged, converted list.
        withContext(Dispatchers.Main) {
            FetchResultUpdater(repository, olderDeferred.element, option, newerDeferred.element, imMessageInfoList, callback).update()
        }
    }
}
