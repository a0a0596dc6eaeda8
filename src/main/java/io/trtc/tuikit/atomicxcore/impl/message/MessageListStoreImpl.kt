/*
 * Holds one conversation's message list, with its older/newer paging flags, in StateFlows, and
 * turns list operations into IMSDK calls whose callback objects receive this store.
 * fetchMessageList resets the state and records the option, then starts one of three paths: a
 * single history page, a fetch on both sides of an anchor run on ioScope, or a download of a
 * merged message's sub messages. fetchMoreMessageList reuses that recorded option and the paging
 * flags, so fetchMessageList must run first. The init block registers listeners with
 * MessageEventDispatcher and IMSDK and starts collectors on mainScope. Events reach subscribers
 * through emitEvent on the main dispatcher. Resource downloads reuse a file that already exists
 * locally, or download it and then write the path into the message body.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageFilterType
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardOption
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListState
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageMediaFileType
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import io.trtc.tuikit.atomicxcore.impl.common.WeakAdvancedMsgListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Message list store of one conversation.
 *
 * Keeps the fetched message list and its paging state, and forwards list operations
 * (fetch, delete, forward, read receipts, reactions, resource download) to IMSDK.
 */
internal class MessageListStoreImpl(
    override val conversationID: String,
    override val messageListType: MessageListType
) : MessageListStore(conversationID, messageListType) {

    /**
     * Template for load-more requests, replaced by every fetchMessageList call; while it is null,
     * fetchMoreMessageList fails with 6017.
     */
    private var lastFetchOption: MessageFetchOption? = null

    // ========== CoroutineScope ==========

    internal val mainScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Each scope has its own Job. mainScope runs event emission and the collectors started in
     * init, and ioScope runs the two-sided fetch, the forward sends and their result reporting.
     */
    internal val ioScope = CoroutineScope(Dispatchers.IO + Job())

    // ========== State ==========

    internal val messageListFlow = MutableStateFlow<List<MessageInfo>>(emptyList())
    /**
     * Both flags are reset to false at the start of every fetchMessageList, and
     * fetchMoreMessageList refuses a direction while its flag is false.
     */
    internal val hasMoreOlder = MutableStateFlow(false)
    internal val hasMoreNewer = MutableStateFlow(false)

    // ========== Event Bus ==========

    /** Events are emitted on the main scope via emitEvent() */
    private val messageEventSource = MutableSharedFlow<MessageEvent>(
        replay = 0,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    /**
     * Launching keeps callers from suspending. With replay 0 and no extra buffer, an event emitted
     * while nobody collects is dropped, and with subscribers emit suspends until each has taken
     * it.
     */
    internal fun emitEvent(event: MessageEvent) {
        mainScope.launch { messageEventSource.emit(event) }
    }

    /**
     * Read-only view of the event source; it is the same object that messageEventFlow returns.
     */
    val messageEventFlowShared: SharedFlow<MessageEvent> = messageEventSource.asSharedFlow()

    // ========== State Exposure ==========

    private val listState = MessageListState(
        messageList = messageListFlow.asStateFlow(),
        hasMoreOlderMessage = hasMoreOlder.asStateFlow(),
        hasMoreNewerMessage = hasMoreNewer.asStateFlow(),
    )

    // ========== Listener Chain ==========

    /** Listener for receiving/updating messages */
    @Volatile private var advancedMsgListener = HistoryMessageListener(this)

    /** Listener for send status and other message events from MessageEventDispatcher */
    @Volatile private var sendStatusListener = MessageStoreHolder(this)

    // ========== MessageListStore Interface ==========

    override val messageListState: MessageListState get() = listState

    /**
     * Returns the shared view built once at construction, so every caller gets the same flow
     * instance.
     */
    override val messageEventFlow: SharedFlow<MessageEvent> get() = messageEventFlowShared

    // ========== Initialization ==========

    init {
        // register listener to receive new messages
        val observer = MessageEventDispatcher
        // The wrapper, not HistoryMessageListener itself, is what IMSDK receives; the
        // advancedMsgListener field keeps the wrapped listener reachable for as long as the store
        // is.
        val messageListener = WeakAdvancedMsgListener(advancedMsgListener)

        // register listener to monitor status (send status, translation status, voice to text status)
        observer.addObserver("onMessageSendBegin", sendStatusListener)
        // Each event name is registered separately on the same MessageStoreHolder, so this one
        // holder gets all eleven kinds, and handling a new kind needs another registration here.
        observer.addObserver("onMessageSendProgress", sendStatusListener)
        observer.addObserver("onMessageSendSuccess", sendStatusListener)
        observer.addObserver("onMessageSendFailed", sendStatusListener)
        observer.addObserver("onMessageDeleted", sendStatusListener)
        observer.addObserver("onMessageRecalled", sendStatusListener)
        observer.addObserver("onChatHistoryMessageCleared", sendStatusListener)
        observer.addObserver("onMessagePinned", sendStatusListener)
        observer.addObserver("onMessageTranslated", sendStatusListener)
        observer.addObserver("onVoiceConvertedToText", sendStatusListener)
        observer.addObserver("onConversationHistoryMessageCleared", sendStatusListener)

        // From here on, IMSDK message callbacks reach the wrapped HistoryMessageListener for this
        // store.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        // fetch read receipts and extensions of the messages that are loaded or arrive
        mainScope.launch { SharedFlowCollectLambda(this@MessageListStoreImpl).collectEvents() }

        // track clear conversation events
        mainScope.launch {
            // Every event from the dispatcher's flow is passed on, and onConversationCleared
            // filters out those for other conversations; collection lasts as long as mainScope.
            observer.observer.collect { event ->
                onConversationCleared(event)
            }
        }
    }

    // ========== MessageListStore Operations ==========

    /**
     * Fetch the first page of the message list.
     *
     * HISTORY lists page once in the option's direction, or load both sides of the option's message
     * when no older/newer direction is given. MERGED lists download the sub messages of the option's
     * merged message.
     */
    override fun fetchMessageList(option: MessageFetchOption, handler: CompletionHandler?) {
        // A metric is reported on every call, including calls that fail validation below.
        DataReport.reportAtomicMetrics(AtomicMetrics.MESSAGE_LIST)
        // The option is recorded before the type checks, so a later fetchMoreMessageList starts
        // from it even if this fetch fails.
        lastFetchOption = option
        // Observers see an empty list with no paging in either direction until the new results
        // arrive.
        messageListFlow.value = emptyList()
        hasMoreOlder.value = false
        hasMoreNewer.value = false
        // The asynchronous paths get the wrapper, while failures detected synchronously below go
        // to the raw handler.
        val wrapper = CompletionHandlerWrapper(handler)

        when (messageListType) {
            MessageListType.HISTORY -> {
                // Only an explicit OLDER or NEWER direction gives a single page; any other
                // direction loads both sides of option.message.
                if (option.direction == MessageFetchDirection.OLDER || option.direction == MessageFetchDirection.NEWER) {
                    // do paging once
                    fetchHistoryPage(option, isLoadMore = false, handler = wrapper)
                } else {
                    // get messages on both sides
                    ioScope.launch { BidirectionalMessageFetch(this@MessageListStoreImpl, option, wrapper).execute(this) }
                }
            }
            // A merged list needs option.message to carry a raw IMSDK message whose element type
            // is MERGER.
            MessageListType.MERGED -> {
                val mergeElem = option.message?.rawMessage
                // These synchronous validation failures report code -1, while the other checks in
                // this class use 6017.
                if (mergeElem == null || mergeElem.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_MERGER) {
                    handler?.onFailure(-1, "Invalid merged message")
                    return
                }
                // download the sub messages of the merged message
                val elemMessages = mergeElem.mergerElem ?: run {
                    handler?.onFailure(-1, "Invalid merged message")
                    return
                }
                // MessageFetchCallback receives the wrapper, the store and the option, so the
                // downloaded sub messages are handled with the same option.
                elemMessages.downloadMergerMessage(MessageFetchCallback(wrapper, this@MessageListStoreImpl, option))
            }
            else -> handler?.onFailure(6017, "Unsupported message list type: $messageListType")
        }
    }

    /**
     * Fetch the next page in [direction], continuing from the oldest or newest loaded message
     * that has a raw IMSDK message.
     */
    override fun fetchMoreMessageList(direction: MessageFetchDirection, handler: CompletionHandler?) {
        // Load-more needs a prior fetchMessageList, whose option supplies the page count, filters
        // and list settings.
        val lastOption = lastFetchOption ?: run {
            handler?.onFailure(6017, "Please call fetchMessagesInternal first")
            return
        }
        // Only the direction and, below, the anchor message change; every other field comes from
        // the last fetch.
        var option = lastOption.copy(direction = direction)
        when (direction) {
            MessageFetchDirection.OLDER -> {
                if (!hasMoreOlder.value) {
                    handler?.onFailure(6017, "No more older message")
                    return
                }
                // The first entry that has a raw message becomes the anchor, because
                // fetchHistoryPage pages from option.message.rawMessage; for a list [a without
                // raw, b, c] the anchor is b.
                val oldest = messageListFlow.value.firstOrNull { it.rawMessage != null } ?: run {
                    handler?.onFailure(6017, "No more older message")
                    return
                }
                option = option.copy(message = oldest)
            }
            MessageFetchDirection.NEWER -> {
                if (!hasMoreNewer.value) {
                    handler?.onFailure(6017, "No more newer message")
                    return
                }
                // Mirrors the older case from the end of the list: for [a, b, c without raw] the
                // anchor is b.
                val newest = messageListFlow.value.lastOrNull { it.rawMessage != null } ?: run {
                    handler?.onFailure(6017, "No more newer message")
                    return
                }
                option = option.copy(message = newest)
            }
            else -> {}
        }
        // isLoadMore = true is passed through to FetchHistoryCallback, and the caller's handler
        // goes unwrapped.
        fetchHistoryPage(option, isLoadMore = true, handler = handler)
    }

    /**
     * Fetch the reaction emojis of the messages
     *
     * [messageList] message object list MessageInfo
     * [maxUserCount] Maximum number of users to retrieve for each emoji
     * [handler] Contains callback upon operation completion or failure, through which the result or error information of the operation can be obtained
     */
    override fun fetchMessageReactions(
        messageList: List<MessageInfo>,
        maxUserCount: Int,
        handler: CompletionHandler?
    ) {
        // An empty list is rejected before IMSDK is called.
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }

        // The return inside map leaves fetchMessageReactions itself, so the first message with no
        // raw message reports one failure and no IMSDK request is made.
        val v2Messages = messageList.map { msg ->
            msg.rawMessage ?: run {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be nil")
                return
            }
        }

        // maxUserCount goes to IMSDK unchanged, and MessageReactionCallback also receives the
        // store.
        V2TIMManager.getMessageManager().getMessageReactions(
            v2Messages, maxUserCount, MessageReactionCallback(handler, this)
        )
    }

    /** Forward messages to the conversation [conversationID], one by one or merged into one message */
    override fun forwardMessages(
        messageList: List<MessageInfo>,
        forwardOption: MessageForwardOption,
        conversationID: String,
        handler: CompletionHandler?
    ) {
        // Every message is checked in order before the target conversation is, so a bad message is
        // reported even when conversationID is also empty.
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        for (msg in messageList) {
            if (msg.rawMessage == null) {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
                return
            }
            // Only messages whose status is SEND_SUCCESS pass; pending or failed sends are
            // refused.
            if (msg.status != MessageStatus.SEND_SUCCESS) {
                handler?.onFailure(6017, "Only successfully sent messages can be forwarded")
                return
            }
            if (msg.messageType == MessageType.SYSTEM || msg.messageType == MessageType.UNKNOWN) {
                handler?.onFailure(6017, "System messages and unknown messages cannot be forwarded")
                return
            }
        }
        if (conversationID.isEmpty()) {
            handler?.onFailure(6017, "conversationID cannot be empty")
            return
        }
        if (forwardOption.forwardType == MessageForwardType.MERGED) {
            // The 300 cap applies only to merged forwarding; one-by-one forwarding has no count
            // limit here.
            if (messageList.size > 300) {
                handler?.onFailure(6017, "messageList count cannot exceed 300 when forwardType is MERGED")
                return
            }
            val mergedInfo = forwardOption.mergedForwardInfo
            // A merged forward needs mergedForwardInfo and a non-empty title, because the title
            // goes into both the merger message and the new MessageInfo.
            if (mergedInfo == null || mergedInfo.title.isEmpty()) {
                handler?.onFailure(6017, "mergedForwardInfo and mergedForwardInfo.title cannot be empty when forwardType is MERGED")
                return
            }
            val v2Messages = mutableListOf<V2TIMMessage>()
            for (msg in messageList) {
                val v2Msg = msg.rawMessage ?: continue
                v2Messages.add(v2Msg)
            }

            // IMSDK builds one merger message from all raw messages, the title, the abstract list
            // and the compatible text; a null result is reported as failure.
            val mergeMessage = V2TIMManager.getMessageManager().createMergerMessage(
                v2Messages, mergedInfo.title, mergedInfo.abstractList, mergedInfo.compatibleText
            ) ?: run {
                handler?.onFailure(6017, "Failed to create merger message")
                return
            }

            // The wrapper MessageInfo copies read receipt, extension and offline push settings
            // from mergedForwardInfo, not from the source messages.
            val mergedMessageInfo = MergedMessageInfo(mergedInfo.title, mergedInfo.abstractList)
            val mergeMessageBody = MessageBody(mergedMessage = mergedMessageInfo)
            val messageInfo = MessageInfo(
                messageType = MessageType.MERGED,
                messageBody = mergeMessageBody,
                needReadReceipt = mergedInfo.needReadReceipt,
                supportExtension = mergedInfo.supportExtension,
                offlinePushInfo = mergedInfo.offlinePushInfo,
                rawMessage = mergeMessage
            )

            // conversationID here is the method parameter, the forward target, which shadows the
            // store's own conversationID property.
            val messageListInputStore = MessageInputStore.create(conversationID)
            // The caller's handler goes straight to sendMessage, so it gets the result of that
            // single send.
            messageListInputStore.sendMessage(messageInfo, handler)
            return
        }
        // One-by-one forwarding: each message becomes its own forward message and is sent
        // asynchronously.
        val deferredList = mutableListOf<Deferred<Result<Unit>>>()
        for (index in messageList.indices) {
            val msg = messageList[index]
            val v2Message = msg.rawMessage ?: continue
            // A null here reports failure and returns; sends already started for earlier messages
            // keep running, and the per-send result reporting is not started.
            val forwardV2Message = V2TIMManager.getMessageManager().createForwardMessage(v2Message) ?: run {
                handler?.onFailure(6017, "Failed to create forward message")
                return
            }
            // Type, body and settings are copied from the source message, while the raw message is
            // the new forward copy.
            val messageInfo = MessageInfo(
                messageType = msg.messageType,
                messageBody = msg.messageBody,
                needReadReceipt = msg.needReadReceipt,
                supportExtension = msg.supportExtension,
                offlinePushInfo = msg.offlinePushInfo,
                rawMessage = forwardV2Message
            )
            // stagger the sends to keep the forwarded messages in order
            val deferred = ioScope.async {
                // Message i waits i * 100 ms before sending, so five forwards start at 0, 100,
                // 200, 300 and 400 ms; each send also suspends until it completes, but order
                // across sends rests only on this stagger. A failed send comes back as a failed
                // Result.
                DelayedSendTask(index * 100L, this@MessageListStoreImpl, messageInfo, conversationID).execute()
            }
            deferredList.add(deferred)
        }
        // The deferred sends and the handler go to DeferredFailureReporter on ioScope, so
        // forwardMessages returns before any send completes.
        ioScope.launch { DeferredFailureReporter(deferredList, handler).report() }
    }

    /**
     * Send read receipts for the received messages in [messageList].
     */
    override fun sendMessageReadReceipts(messageList: List<MessageInfo>, handler: CompletionHandler?) {
        // Same checks as fetchMessageReactions: a non-empty list, and a raw message on every
        // entry.
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        // The first entry with no raw message aborts the whole call with one failure, before IMSDK
        // is reached.
        val v2Messages = messageList.map { msg ->
            msg.rawMessage ?: run {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
                return
            }
        }
        // SuccessCompletionCallback passes the IMSDK result to the handler.
        V2TIMManager.getMessageManager().sendMessageReadReceipts(v2Messages, SuccessCompletionCallback(handler))
    }

    /**
     * Every message must have both a raw message and a non-empty msgID; the first one that lacks
     * either stops the call before anything is deleted.
     */
    override fun deleteMessages(messageList: List<MessageInfo>, handler: CompletionHandler?) {
        if (messageList.isEmpty()) {
            handler?.onFailure(6017, "messageList cannot be empty")
            return
        }
        val messages = mutableListOf<V2TIMMessage>()
        val msgIdList = mutableListOf<String>()
        for (msg in messageList) {
            val v2Msg = msg.rawMessage ?: run {
                handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
                return
            }
            val msgID = msg.msgID
            if (msgID.isNullOrEmpty()) {
                handler?.onFailure(6017, "MessageInfo.msgID cannot be null")
                return
            }
            messages.add(v2Msg)
            msgIdList.add(msgID)
        }
        // The ID list is copied into a new ArrayList, so DeleteMessagesCallback holds its own list
        // of the deleted IDs.
        V2TIMManager.getMessageManager().deleteMessages(messages, DeleteMessagesCallback(ArrayList(msgIdList), handler))
    }

    /**
     * Turns a MessageFetchOption into an IMSDK history query for this store's conversation and
     * passes the reply to FetchHistoryCallback.
     */
    internal fun fetchHistoryPage(
        option: MessageFetchOption,
        isLoadMore: Boolean,
        handler: CompletionHandler?
    ) {
        val v2Option = V2TIMMessageListGetOption().apply {
            // The conversation ID prefix selects the peer: "c2c_alice" gives userID "alice" and
            // groupID null, "group_g1" gives groupID "g1", and any other prefix leaves both null.
            userID = if (conversationID.startsWith("c2c_")) conversationID.replaceFirst("c2c_", "") else null
            groupID = if (conversationID.startsWith("group_")) conversationID.replaceFirst("group_", "") else null
            // With no anchor message, lastMsg is null and IMSDK pages from the edge of the
            // history.
            lastMsg = option.message?.rawMessage
            count = option.pageCount
        }

        // Only the Image and Video filters map to element types; other filter types add nothing,
        // so such a fetch is handled as unfiltered.
        val messageTypeList = mutableListOf<Int>()
        if (option.filterType.contains(MessageFilterType.Image)) {
            messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE)
        }
        if (option.filterType.contains(MessageFilterType.Video)) {
            messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO)
        }

        v2Option.messageTypeList = messageTypeList

        // filtered fetches read local messages, unfiltered ones read from the cloud
        val getType = if (option.direction == MessageFetchDirection.NEWER) {
            // For example, NEWER with the Image filter reads local newer messages, and NEWER with
            // no filter reads newer messages from the cloud.
            if (messageTypeList.isEmpty()) V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG else V2TIMMessageListGetOption.V2TIM_GET_LOCAL_NEWER_MSG
        } else {
            // Every direction other than NEWER, including one not set to OLDER, is fetched as
            // older messages.
            if (messageTypeList.isEmpty()) V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG else V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG
        }

        v2Option.setGetType(getType)

        // FetchHistoryCallback receives the option, the store and isLoadMore, and these decide how
        // the returned page is handled.
        V2TIMManager.getMessageManager().getHistoryMessageList(
            v2Option, FetchHistoryCallback(option, this, isLoadMore, handler)
        )
    }

    /**
     * Sets the progress of the first list entry whose msgID matches; a null or unknown ID leaves
     * the list unchanged.
     */
    internal fun updateMessageProgress(msgId: String?, progress: Int) {
        if (msgId == null) return
        // A modified copy is assigned instead of changing the current list in place, so the
        // StateFlow sees a new value and notifies collectors.
        val currentList = messageListFlow.value.toMutableList()
        val index = currentList.indexOfFirst { it.msgID == msgId }
        if (index != -1) {
            val info = currentList[index]
            currentList[index] = info.copy(
                progress = progress,
            )
            messageListFlow.value = currentList
        }
    }

    /**
     * Each branch resolves a local path, reuses the file if it exists, and otherwise starts an
     * IMSDK download whose callback receives the store, the message, the handler and that path.
     */
    override fun downloadMessageResource(message: MessageInfo, resourceType: MessageMediaFileType, handler: CompletionHandler?) {
        // Without a raw message there is nothing to download from, so the call fails with 6017.
        val v2Msg = message.rawMessage ?: run {
            handler?.onFailure(6017, "Message not found for operation")
            return
        }
        when (resourceType) {
            MessageMediaFileType.THUMB_IMAGE -> {
                // If the image element or a thumbnail entry is missing, the method returns without
                // calling the handler.
                val imgElem = v2Msg.imageElem ?: return
                val image = imgElem.imageList?.find { it.type == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB } ?: return
                var isExist = false
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.IMAGE,
                    message.messageBody?.thumbImagePath,
                    image.uuid,
                    image.type.toString()){ exists -> isExist = exists }
                // isExist is read right after resolveLocalMediaPath returns; when the file is
                // found, the body is updated and the handler succeeds with no download.
                if (isExist) {
                    updateMessageBody(message) { it.copy(thumbImagePath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                // The image downloads to the resolved path, and ImageDownloadCallback handles the
                // outcome.
                image.downloadImage(messagePath, ImageDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.LARGE_IMAGE -> {
                val imgElem = v2Msg.imageElem ?: return
                // Same flow as the thumbnail, but it picks the large image entry and writes
                // largeImagePath.
                val image = imgElem.imageList?.find { it.type == V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE } ?: return
                var isExist = false
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.IMAGE,
                    message.messageBody?.largeImagePath,
                    image.uuid,
                    image.type.toString()){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(largeImagePath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                image.downloadImage(messagePath, LargeImageDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.ORIGINAL_IMAGE -> {
                val imgElem = v2Msg.imageElem ?: return
                // Same flow again, with the original image entry and originalImagePath.
                val image = imgElem.imageList?.find { it.type == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN } ?: return
                var isExist = false
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.IMAGE,
                    message.messageBody?.originalImagePath,
                    image.uuid,
                    image.type.toString()){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(originalImagePath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                image.downloadImage(messagePath, OriginalImageDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.VIDEO_SNAPSHOT -> {
                var isExist = false
                // The video snapshot lookup uses the video element's snapshot UUID and passes null
                // as the fourth argument.
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.VIDEO,
                    message.messageBody?.videoSnapshotPath,
                    v2Msg.videoElem?.snapshotUUID,
                    null){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(videoSnapshotPath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                // If the message has no video element, the safe call skips the download and the
                // handler is never called.
                v2Msg.videoElem?.downloadSnapshot(messagePath, VideoThumbDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.VIDEO -> {
                var isExist = false
                // The video lookup uses the video UUID and passes an empty string as the fourth
                // argument, unlike the snapshot branch.
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.VIDEO,
                    message.messageBody?.videoPath,
                    v2Msg.videoElem?.videoUUID,
                    ""){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(videoPath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                v2Msg.videoElem?.downloadVideo(messagePath, VideoDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.SOUND -> {
                var isExist = false
                // Sound files resolve with "amr" as the fourth argument; a missing sound element
                // skips the download below without calling the handler.
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.SOUND,
                    message.messageBody?.soundPath,
                    v2Msg.soundElem?.uuid,
                    "amr"){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(soundPath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                v2Msg.soundElem?.downloadSound(messagePath, AudioDownloadCallback(this, message, handler, messagePath))
            }
            MessageMediaFileType.FILE -> {
                var isExist = false
                // The file branch passes the element's file name as the fourth argument; a missing
                // file element skips the download without calling the handler.
                val messagePath = ImMessageConverter.resolveLocalMediaPath(
                    MessageType.FILE,
                    message.messageBody?.filePath,
                    v2Msg.fileElem?.uuid,
                    v2Msg.fileElem?.fileName,){ exists -> isExist = exists }
                if (isExist) {
                    updateMessageBody(message) { it.copy(filePath = messagePath) }
                    handler?.onSuccess()
                    return
                }
                v2Msg.fileElem?.downloadFile(messagePath, MessageDownloadCallback(this, message, handler, messagePath))
            }
            else -> {}
        }
    }

    // ========== Private Helpers ==========

    /** Sends [messageInfo] to [conversationID] and suspends until the send has completed */
    internal suspend fun sendMessageAndAwait(messageInfo: MessageInfo, conversationID: String) {
        // ContinuationCompletionHandler resumes the coroutine when the send finishes, and
        // cancelling the coroutine stops the wait, not the send.
        suspendCancellableCoroutine<Unit> { continuation ->
            MessageInputStore.create(conversationID).sendMessage(messageInfo, ContinuationCompletionHandler(continuation))
        }
    }

    /** Update messageBody for a specific message in the list and mark its progress as complete */
    internal fun updateMessageBody(message: MessageInfo, transform: (MessageBody) -> MessageBody) {
        // A message with no msgID, or one not in the list, leaves the list unchanged.
        val msgId = message.msgID ?: return
        val currentList = messageListFlow.value.toMutableList()
        val index = currentList.indexOfFirst { it.msgID == msgId }
        if (index != -1) {
            val info = currentList[index]
            // progress is set to 100 whatever it was before; a null body stays null because
            // transform runs only on a non-null body.
            currentList[index] = info.copy(messageBody = info.messageBody?.let(transform), progress = 100)
            messageListFlow.value = currentList
        }
    }

    /** Handle cleared messages */
    internal fun onConversationCleared(event: Map<String, Any?>?) {
        // Only history lists react to clear events; merged lists keep their contents.
        if (messageListType != MessageListType.HISTORY) {
            return
        }
        if (event == null) {
            return
        }

        // The event's "conversationID" entry must equal this store's ID; other keys in the map are
        // ignored.
        if (event["conversationID"] == conversationID) {
            val deleted = messageListFlow.value
            messageListFlow.value = emptyList()
            // A DeleteMessages event carrying the removed messages is emitted only when something
            // was removed, so clearing an already empty list emits nothing.
            if (deleted.isNotEmpty()) {
                emitEvent(MessageEvent.DeleteMessages(deleted))
            }
        }
    }
}
