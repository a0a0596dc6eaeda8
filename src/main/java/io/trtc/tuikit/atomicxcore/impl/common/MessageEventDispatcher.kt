/*
 * Routes named message events to registered message list stores and rewrites their in-memory
 * message lists. Stores register under an event name through addObserver and are held only weakly,
 * so a store that has been garbage collected drops out of the per-name lists. dispatchEvent looks
 * up the list for the event name and casts each live observer to MessageStoreHolder. For most
 * events it acts only when the store's list type is HISTORY, updating messageListFlow by msgID and
 * sometimes emitting a MessageEvent. FriendDeleted events also go out on the shared flow before
 * any observer lookup.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.impl.message.MessageStoreHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * As a Kotlin object, one registry is shared by every caller and thread, which is why the maps and
 * lists are concurrent collections.
 */
object MessageEventDispatcher {

    /**
     * Observers are keyed by event name. Entries are weak references, so registering never keeps a
     * store alive. CopyOnWriteArrayList lets dispatch iterate a snapshot while entries are
     * removed.
     */
    val observersByName = ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<CommonMarker>>>()

    // "FriendDeleted" events, whose conversation every message list store clears.
    val observer = MutableSharedFlow<Map<String, Any?>>(extraBufferCapacity = 64)

    /**
     * Registers an observer for one event name, creating the list on first use. Registering the
     * same instance twice under the same name still yields one entry, because identity (===) is
     * checked.
     */
    fun addObserver(name: String, observer: CommonMarker) {
        val holders = observersByName.getOrPut(name) { CopyOnWriteArrayList() }
        // Stale references are purged before the duplicate check, so lists do not grow with dead
        // entries across repeated registrations.
        holders.removeAll { it.get() == null }
        if (holders.none { it.get() === observer }) {
            holders.add(WeakReference(observer))
        }
    }

    // Delivers a named event to every live observer; stale references are dropped on the way.
    @JvmStatic
    fun dispatchEvent(name: String, data: Map<String, Any?>) {
        // This emits even when nobody is registered under the name. With no collector the value is
        // simply not kept. If collectors lag and the 64-slot extra buffer is full, tryEmit returns
        // false and the event is lost.
        if (name == "FriendDeleted") observer.tryEmit(data)
        // An unregistered name ends dispatch here, after the FriendDeleted emit above.
        val holders = observersByName[name] ?: return
        for (ref in holders) {
            val observer = ref.get()
            if (observer == null) {
                // Removal during the loop is allowed because the iterator walks a snapshot of the
                // copy-on-write list.
                holders.remove(ref)
                continue
            }
            // Every observer registered here must be a MessageStoreHolder; any other CommonMarker
            // makes this cast throw and stops delivery to the rest.
            val holder = observer as MessageStoreHolder
            when (name) {
                "onMessageSendBegin" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        // Inside the when, continue moves on to the next observer, so a missing or
                        // mistyped field skips only this store.
                        val conversationID = data["conversationID"] as? String ?: continue
                        val message = data["message"] as? MessageInfo ?: continue
                        if (conversationID != holder.store.conversationID) continue
                        // A message already past INIT is first removed by msgID and then appended,
                        // so a resend moves it to the end instead of duplicating it. For example,
                        // [A, B, C] with B resent becomes [A, C, B]. An INIT message is appended
                        // as is.
                        if (message.status != MessageStatus.INIT) {
                            holder.store.messageListFlow.update { list -> list.filter { it.msgID != message.msgID } }
                        }
                        holder.store.messageListFlow.update { it + message }
                        // SendMessage is emitted only for stores of the matching conversation,
                        // after the list already holds the message.
                        holder.store.emitEvent(MessageEvent.SendMessage(message))
                    }
                }
                "onMessageSendProgress" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val conversationID = data["conversationID"] as? String ?: continue
                        val messageID = data["messageID"] as? String ?: continue
                        val progress = data["progress"] as? Int ?: continue
                        if (conversationID != holder.store.conversationID) continue
                        holder.store.messageListFlow.update { list ->
                            list.map {
                                // Only the progress field changes; entries with other IDs keep
                                // their identity in the new list.
                                if (it.msgID == messageID) it.copy(progress = progress)
                                else it
                            }
                        }
                    }
                }
                "onMessageSendSuccess" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val conversationID = data["conversationID"] as? String ?: continue
                        val messageID = data["messageID"] as? String ?: continue
                        if (conversationID != holder.store.conversationID) continue
                        holder.store.messageListFlow.update { list ->
                            list.map { msg ->
                                if (msg.msgID != messageID) return@map msg
                                // Without a raw message the entry is left unchanged.
                                val raw = msg.rawMessage ?: return@map msg
                                val converted = ImMessageConverter.convertToMessageInfo(raw)
                                // The message is rebuilt from the raw message, but receipt,
                                // extension and reaction lists are carried over from the local
                                // copy so the conversion does not reset them.
                                converted.copy(
                                    receipt = msg.receipt,
                                    extensionList = msg.extensionList,
                                    reactionList = msg.reactionList
                                )
                            }
                        }
                    }
                }
                "onMessageSendFailed" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val conversationID = data["conversationID"] as? String ?: continue
                        val messageID = data["messageID"] as? String ?: continue
                        if (conversationID != holder.store.conversationID) continue
                        holder.store.messageListFlow.update { list ->
                            list.map {
                                // Only the status changes, so the failed message stays in its
                                // position for a later resend.
                                if (it.msgID == messageID) it.copy(status = MessageStatus.SEND_FAIL)
                                else it
                            }
                        }
                    }
                }
                "onMessageRecalled" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        // Unlike the send events there is no conversationID check, so every
                        // HISTORY store holding this msgID converts it.
                        val messageID = data["messageID"] as? String ?: continue
                        holder.store.messageListFlow.update { list ->
                            list.map { msg ->
                                if (msg.msgID == messageID && msg.status != MessageStatus.RECALLED) {
                                    // recallMsg is null when there is no raw message, leaving
                                    // systemMessage null in the new body.
                                    val recallMsg = msg.rawMessage?.let {
                                        ImMessageConverter.buildRecallMessage(it, null, null)
                                    }
                                    // The RECALLED status check above keeps an already-recalled
                                    // entry from being rebuilt a second time.
                                    msg.copy(
                                        messageType = MessageType.SYSTEM,
                                        messageBody = MessageBody(systemMessage = recallMsg?.let { listOf(it) }),
                                        status = MessageStatus.RECALLED
                                    )
                                } else {
                                    msg
                                }
                            }
                        }
                    }
                }
                "onMessagePinned" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val messageID = data["messageID"] as? String ?: continue
                        // Like recall, pinning matches by msgID across all HISTORY stores.
                        val isPinned = data["isPinned"] as? Boolean ?: continue
                        holder.store.messageListFlow.update { list ->
                            list.map { msg ->
                                if (msg.msgID == messageID) msg.copy(isPinned = isPinned)
                                else msg
                            }
                        }
                    }
                }
                "onMessageDeleted" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        @Suppress("UNCHECKED_CAST")
                        val messageIDs = data["messageIDList"] as? List<String> ?: continue
                        // An empty ID list skips the store without touching the flow or emitting
                        // anything.
                        if (messageIDs.isEmpty()) continue
                        val idsSet = messageIDs.toSet()
                        // Deleted entries are read from the current value before the update, so
                        // DeleteMessages can carry the removed MessageInfo objects. Entries with a
                        // null msgID never match and are always kept.
                        val deletedMessages = holder.store.messageListFlow.value
                            .filter { it.msgID != null && it.msgID in idsSet }
                        holder.store.messageListFlow.update { list ->
                            list.filter { it.msgID == null || it.msgID !in idsSet }
                        }
                        if (deletedMessages.isNotEmpty()) {
                            // No event is emitted when none of the IDs were in this store's list.
                            holder.store.emitEvent(MessageEvent.DeleteMessages(deletedMessages))
                        }
                    }
                }
                "onVoiceConvertedToText" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val messageID = data["messageID"] as? String ?: continue
                        val language = data["language"] as? String ?: continue
                        val result = data["asrText"] as? String ?: continue
                        holder.store.messageListFlow.update { list ->
                            list.map { msg ->
                                if (msg.msgID != messageID) return@map msg
                                // If the message has no body, updatedBody is null and the entry
                                // ends up with a null body.
                                val updatedBody = msg.messageBody?.copy(
                                    asrLanguage = language,
                                    asrText = result
                                )
                                val updatedMsg = msg.copy(messageBody = updatedBody)
                                // Only a non-empty transcript is written into the raw message's
                                // local custom data; an empty one updates just the in-memory body.
                                if (result.isNotEmpty()) {
                                    val raw = updatedMsg.rawMessage
                                    if (raw != null) {
                                        try {
                                            val localCustomData = raw.localCustomData
                                            val jsonObj = if (localCustomData != null) {
                                                // Existing local custom data that is not valid JSON
                                                // is replaced by a fresh object, so its previous
                                                // content is not kept. Other JSON keys are
                                                // preserved.
                                                try { org.json.JSONObject(localCustomData) } catch (_: Exception) { org.json.JSONObject() }
                                            } else {
                                                org.json.JSONObject()
                                            }
                                            jsonObj.put("voice_to_text", result)
                                            // This writes onto the raw message from inside the
                                            // update lambda. MutableStateFlow.update may run the
                                            // lambda more than once under contention, and each run
                                            // writes the same value.
                                            raw.localCustomData = jsonObj.toString()
                                        } catch (_: Exception) {}
                                    }
                                }
                                updatedMsg
                            }
                        }
                    }
                }
                "onMessageTranslated" -> {
                    val listType = holder.store.messageListType
                    if (listType == MessageListType.HISTORY) {
                        val messageID = data["messageID"] as? String ?: continue
                        val targetLang = data["targetLanguage"] as? String ?: continue
                        @Suppress("UNCHECKED_CAST")
                        val translatedMap = data["translatedTextMap"] as? Map<String, String> ?: continue
                        holder.store.messageListFlow.update { list ->
                            list.map { msg ->
                                if (msg.msgID != messageID) return@map msg
                                val existing = msg.messageBody?.translatedText?.toMutableMap() ?: mutableMapOf()
                                // New translations overwrite existing keys and add new ones. For
                                // example, {en: hi} merged with {en: hello, fr: salut} gives {en:
                                // hello, fr: salut}.
                                existing.putAll(translatedMap)
                                val updatedBody = msg.messageBody?.copy(
                                    translateLanguage = targetLang,
                                    translatedText = existing
                                )
                                val updatedMsg = msg.copy(messageBody = updatedBody)
                                val raw = updatedMsg.rawMessage
                                if (raw != null) {
                                    try {
                                        val localCustomData = raw.localCustomData
                                        val jsonObj = if (localCustomData != null) {
                                            try { org.json.JSONObject(localCustomData) } catch (_: Exception) { org.json.JSONObject() }
                                        } else {
                                            org.json.JSONObject()
                                        }
                                        // The stored JSON holds only this event's translatedMap,
                                        // not the merged map kept in the message body.
                                        val translationObj = org.json.JSONObject()
                                        for ((key, value) in translatedMap) {
                                            translationObj.put(key, value)
                                        }
                                        jsonObj.put("text_translation", translationObj)
                                        jsonObj.put("text_translation_language", targetLang)
                                        raw.localCustomData = jsonObj.toString()
                                    } catch (_: Exception) {}
                                }
                                updatedMsg
                            }
                        }
                    }
                }
                "onChatHistoryMessageCleared" -> {
                    // Clearing is delegated to the store with the raw event data. There is no
                    // list-type check here, so every registered store receives it.
                    holder.store.onConversationCleared(data)
                }
                "onConversationHistoryMessageCleared" -> {
                    // This is handled the same way as the chat history clear above.
                    holder.store.onConversationCleared(data)
                }
            }
        }
    }
}
