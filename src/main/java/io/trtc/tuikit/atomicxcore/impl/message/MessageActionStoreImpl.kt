/*
 * Binds one MessageInfo and runs every message action against its raw SDK message. Each public
 * method checks its input, fails through the completion with code 6017 when something is missing,
 * and otherwise hands the raw message to the V2TIMManager message manager along with a callback
 * object. The member and reaction-user lists page through shared mutable state: the first fetch
 * stores the page size (and, for reactions, the reaction ID), and the fetch-more calls reuse it
 * with the stored next-seq cursors and hasMore flags. The list callbacks receive this store
 * itself. Voice-to-text and translation first try a result cached in the raw message's
 * localCustomData JSON and skip the SDK on a hit.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageExtension
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageActionState
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Impl: Unified operations for a single message (bound to one message).
 */
internal class MessageActionStoreImpl(
    override val message: MessageInfo
) : MessageActionStore(message) {

    /**
     * Paging cursors that fetchMoreMessageMembers sends as the start sequence. This class sets
     * them only here, to 0. They are public, and ReadMemberListCallback receives this store.
     */
    var readMemberNextSeq: Long = 0L
    var unreadMemberNextSeq: Long = 0L
    /**
     * Page sizes saved by fetchMessageReadMembers and fetchMessageUnreadMembers and reused by
     * fetchMoreMessageMembers. They stay 0 until the matching first fetch succeeds validation.
     */
    var readMemberCount = 0
    var unreadMemberCount = 0
    /**
     * Reaction paging state. An empty reactionID means fetchMessageReactionUsers has not passed
     * validation yet, and fetchMoreMessageReactionUsers checks for exactly that.
     */
    var reactionUserNextSeq: Int = 0
    var reactionUserCount: Int = 0
    var reactionID: String = ""

    /**
     * Mutable backing flows. Outside code sees them only as the read-only views wrapped in
     * messageActionState.
     */
    val readMembers = MutableStateFlow<List<GroupMember>>(emptyList())
    val unreadMembers = MutableStateFlow<List<GroupMember>>(emptyList())
    val reactions = MutableStateFlow<List<UserProfile>>(emptyList())

    /**
     * These start true, so the first fetch-more call goes to the SDK instead of reporting success
     * at once.
     */
    val hasMoreReadMembers = MutableStateFlow(true)
    val hasMoreUnreadMembers = MutableStateFlow(true)
    val hasMoreReactionUsers = MutableStateFlow(true)

    /**
     * Built once from asStateFlow views, so anything written to the mutable flows above shows up
     * for observers of this state.
     */
    private val _messageActionState = MessageActionState(
        readMemberList = readMembers.asStateFlow(),
        hasMoreReadMembers = hasMoreReadMembers.asStateFlow(),
        unReadMemberList = unreadMembers.asStateFlow(),
        hasMoreUnReadMembers = hasMoreUnreadMembers.asStateFlow(),
        reactionUserList = reactions.asStateFlow(),
        hasMoreReactionUsers = hasMoreReactionUsers.asStateFlow()
    )

    /**
     * Set by reportMetrics so the metric is sent at most once per store instance.
     */
    var metricsReported = false

    /**
     * Requires both msgID and rawMessage. With a null completion, a failure is silent and only the
     * false return value signals it.
     */
    private fun checkMessageValid(completion: CompletionHandler?): Boolean {
        if (message.msgID == null || message.rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return false
        }
        return true
    }

    override val messageActionState: MessageActionState get() = _messageActionState

    /**
     * An empty reactionID is rejected before the raw message is looked at. The outcome comes only
     * through MessageCompletionCallback.
     */
    override fun addMessageReaction(reactionID: String, completion: CompletionHandler?) {
        reportMetrics()
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        V2TIMManager.getMessageManager().addMessageReaction(
            rawMessage,
            reactionID,
            MessageCompletionCallback(completion)
        )
    }

    /**
     * The check order is message ID, raw message, then sound element, so a text message fails with
     * "This is not a voice message" only if it has an ID and a raw message.
     */
    override fun convertVoiceToText(language: String, completion: CompletionHandler?) {
        reportMetrics()
        val messageID = message.msgID
        if (messageID.isNullOrEmpty()) {
            completion?.onFailure(6017, "Message ID not found")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        val soundElem = rawMessage.soundElem
        if (soundElem == null) {
            completion?.onFailure(6017, "This is not a voice message")
            return
        }

        // Check localCustomData for cached result
        val localCustomData = rawMessage.localCustomData
        // A cache hit needs a non-empty "voice_to_text" string. The requested language is not
        // compared with anything cached; it is only echoed in the dispatched event. A parse
        // failure or a missing key falls through to the SDK conversion.
        if (localCustomData != null) {
            try {
                val json = JSONObject(localCustomData)
                val asrText = json.optString("voice_to_text", "")
                if (asrText.isNotEmpty()) {
                    MessageEventDispatcher.dispatchEvent(
                        "onVoiceConvertedToText",
                        mapOf("messageID" to messageID, "language" to language, "asrText" to asrText)
                    )
                    // On a cache hit the event is dispatched before success is reported, and no
                    // SDK call is made.
                    completion?.onSuccess()
                    return
                }
            } catch (e: Exception) {
                // JSON parse failed, proceed to SDK
            }
        }

        // The message ID and language travel with the callback, so the SDK result can be tied back
        // to this message.
        soundElem.convertVoiceToText(
            language,
            VoiceToTextCallback(completion, messageID, language)
        )
    }

    override fun deleteMessage(completion: CompletionHandler?) {
        reportMetrics()
        // checkMessageValid has already confirmed msgID and rawMessage are non-null. The elvis
        // fallbacks below only apply if those values change between the reads.
        if (!checkMessageValid(completion)) return
        val messageID = message.msgID ?: ""
        val rawMessage = message.rawMessage ?: return
        V2TIMManager.getMessageManager().deleteMessages(
            listOf(rawMessage),
            DeleteMessageCallback(messageID, completion)
        )
    }

    /**
     * Unlike most actions, this one does not report metrics and does not check keys. The keys
     * list, null included, is passed unchanged to the SDK.
     */
    override fun deleteMessageExtensions(keys: List<String>?, completion: CompletionHandler?) {
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        V2TIMManager.getMessageManager().deleteMessageExtensions(
            rawMessage,
            keys,
            DeleteExtensionCallback(completion)
        )
    }

    /**
     * Any count of zero or less is rejected, even though the message mentions only 0. Validation
     * runs before reactionID and reactionUserCount are overwritten, so a rejected call leaves the
     * previous paging state in place.
     */
    override fun fetchMessageReactionUsers(reactionID: String, count: Int, completion: CompletionHandler?) {
        reportMetrics()
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        this.reactionID = reactionID
        this.reactionUserCount = count
        // The initial page always starts at sequence 0. The saved reactionID and count let
        // fetchMoreMessageReactionUsers request later pages.
        V2TIMManager.getMessageManager().getAllUserListOfMessageReaction(
            rawMessage,
            reactionID,
            0,
            count,
            ReactionUserListCallback(this, completion)
        )
    }

    override fun fetchMessageReadMembers(count: Int, completion: CompletionHandler?) {
        reportMetrics()
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Saved only after validation. fetchMoreMessageMembers(isRead = true) reuses it as its
        // page size.
        readMemberCount = count
        // Filter 0: read members
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            rawMessage,
            0,
            0,
            count,
            ReadMemberListCallback(completion, this)
        )
    }

    /**
     * This mirrors fetchMessageReadMembers but uses filter 1 and passes isRead = false, so the
     * results go to the unread side.
     */
    override fun fetchMessageUnreadMembers(count: Int, completion: CompletionHandler?) {
        reportMetrics()
        if (count <= 0) {
            completion?.onFailure(6017, "count cannot be 0")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        unreadMemberCount = count
        // Filter 1: unread members
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            rawMessage,
            1,
            0,
            count,
            ReadMemberListCallback(completion, this, isRead = false)
        )
    }

    /**
     * If the chosen list has no more pages, this reports success without any request. For example,
     * isRead = true with hasMoreReadMembers false calls onSuccess immediately. Otherwise it reuses
     * the stored cursor and page size for that side and sets append = true.
     */
    override fun fetchMoreMessageMembers(isRead: Boolean, completion: CompletionHandler?) {
        if ((isRead && !hasMoreReadMembers.value) || (!isRead && !hasMoreUnreadMembers.value)) {
            completion?.onSuccess()
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Filter 0: read members, 1: unread members
        val filter = if (isRead) {
            0
        } else {
            1
        }
        val nextSeq = if (isRead) readMemberNextSeq else unreadMemberNextSeq
        val count = if (isRead) readMemberCount else unreadMemberCount
        V2TIMManager.getMessageManager().getGroupMessageReadMemberList(
            rawMessage,
            filter,
            nextSeq,
            count,
            ReadMemberListCallback(completion, this, isRead, append = true)
        )
    }

    /**
     * The hasMore check comes before the reactionID check. If hasMoreReactionUsers is false, this
     * succeeds even when no initial fetch was ever made.
     */
    override fun fetchMoreMessageReactionUsers(completion: CompletionHandler?) {
        if (!hasMoreReactionUsers.value) {
            completion?.onSuccess()
            return
        }
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "Please call fetchMessageReactionUsers first")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Reuses the cursor, reaction and page size from the earlier fetch, and sets append = true
        // on the callback.
        V2TIMManager.getMessageManager().getAllUserListOfMessageReaction(
            rawMessage,
            reactionID,
            reactionUserNextSeq,
            reactionUserCount,
            ReactionUserListCallback(this, completion, append = true)
        )
    }

    override fun pinMessage(isPinned: Boolean, completion: CompletionHandler?) {
        reportMetrics()
        if (!checkMessageValid(completion)) return
        val messageID = message.msgID ?: ""
        val rawMessage = message.rawMessage ?: return
        // The group check comes after message validation, so one-to-one messages fail here with
        // "Only group messages can be pinned". isPinned decides whether the message is pinned or
        // unpinned.
        val groupID = message.groupID
        if (groupID.isNullOrEmpty()) {
            completion?.onFailure(6017, "Only group messages can be pinned")
            return
        }
        V2TIMManager.getMessageManager().pinGroupMessage(groupID, rawMessage, isPinned,
            PinMessageCallback(messageID, groupID, isPinned, completion))
    }

    /**
     * Valid messages go straight to revokeMessage. The message ID travels with the callback for
     * the result.
     */
    override fun recallMessage(completion: CompletionHandler?) {
        reportMetrics()
        if (!checkMessageValid(completion)) return
        val messageID = message.msgID ?: ""
        val rawMessage = message.rawMessage ?: return
        V2TIMManager.getMessageManager().revokeMessage(rawMessage,
            RecallMessageCallback(messageID, completion))
    }

    /**
     * Unlike addMessageReaction, this does not report metrics.
     */
    override fun removeMessageReaction(reactionID: String, completion: CompletionHandler?) {
        if (reactionID.isEmpty()) {
            completion?.onFailure(6017, "reactionID cannot be empty")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        V2TIMManager.getMessageManager().removeMessageReaction(
            rawMessage,
            reactionID,
            VoidCompletionCallback(completion)
        )
    }

    override fun setMessageExtensions(extensions: List<MessageExtension>, completion: CompletionHandler?) {
        reportMetrics()
        if (extensions.isEmpty()) {
            completion?.onFailure(6017, "extensions cannot be empty")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }
        // Each MessageExtension becomes a V2TIMMessageExtension with the same key and value, in
        // the same order.
        val v2Extensions = extensions.map { ext ->
            V2TIMMessageExtension().apply {
                extensionKey = ext.extensionKey
                extensionValue = ext.extensionValue
            }
        }
        V2TIMManager.getMessageManager().setMessageExtensions(
            rawMessage,
            v2Extensions,
            SetExtensionCallback(completion)
        )
    }

    override fun translateText(sourceTextList: List<String>, sourceLanguage: String?, targetLanguage: String, completion: CompletionHandler?) {
        reportMetrics()
        if (sourceTextList.isEmpty()) {
            completion?.onFailure(6017, "sourceTextList cannot be empty")
            return
        }
        if (targetLanguage.isEmpty()) {
            completion?.onFailure(6017, "targetLanguage cannot be empty")
            return
        }
        val messageID = message.msgID
        if (messageID.isNullOrEmpty()) {
            completion?.onFailure(6017, "Message ID not found")
            return
        }
        val rawMessage = message.rawMessage
        if (rawMessage == null) {
            completion?.onFailure(6017, "Message not found for operation")
            return
        }

        // Check localCustomData for cached translation
        val localCustomData = rawMessage.localCustomData
        // A cache hit needs a non-empty "text_translation" object and a
        // "text_translation_language" equal to targetLanguage. sourceTextList and sourceLanguage
        // are not compared, so cached entries are returned whatever texts were asked for.
        if (localCustomData != null) {
            try {
                val json = JSONObject(localCustomData)
                val translations = json.optJSONObject("text_translation")
                val cachedLanguage = json.optString("text_translation_language", "")
                if (translations != null && translations.length() > 0 && cachedLanguage == targetLanguage) {
                    val translatedTextMap = mutableMapOf<String, String>()
                    // Copies every cached key to its string value. A non-string value becomes its
                    // string form through optString, and a null becomes an empty string.
                    for (key in translations.keys()) {
                        translatedTextMap[key] = translations.optString(key, "")
                    }
                    if (translatedTextMap.isNotEmpty()) {
                        MessageEventDispatcher.dispatchEvent(
                            "onMessageTranslated",
                            mapOf(
                                "messageID" to messageID,
                                "targetLanguage" to targetLanguage,
                                "translatedTextMap" to translatedTextMap
                            )
                        )
                        completion?.onSuccess()
                        return
                    }
                }
            } catch (e: Exception) {
                // JSON parse failed, proceed to SDK
            }
        }

        // Reached on a cache miss or a parse failure. sourceLanguage is passed as given, null
        // included.
        V2TIMManager.getMessageManager().translateText(
            sourceTextList,
            sourceLanguage,
            targetLanguage,
            TranslateMessageCallback(completion, messageID, targetLanguage)
        )
    }

    /**
     * Sets the flag before reporting, so even if the report throws it is never attempted again on
     * this store. deleteMessageExtensions, removeMessageReaction and both fetch-more methods never
     * call this.
     */
    private fun reportMetrics() {
        if (metricsReported) return
        metricsReported = true
        DataReport.reportAtomicMetrics(AtomicMetrics.MESSAGE_ACTION)
    }
}
