/*
 * Receives the transcriber manager's events and turns them into store changes. Started, stopped
 * and error events complete and clear the handlers that AITranscriberStoreImpl parked. Each
 * received message is merged into the store's messages list by segmentId. A segment's first
 * message appends an entry and, for an unseen speaker, starts a nickname lookup through
 * UserInfoCallback. Later messages for that segment update the entry in place, and one with empty
 * source text removes it.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.liteav.transcriber.AITranscriberManager
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage
import io.trtc.tuikit.atomicxcore.api.ai.TranslationLanguage
import kotlinx.coroutines.flow.update

internal class TranscriberListener(private val store: AITranscriberStoreImpl) :
    AITranscriberManager.AITranscriberListener {

    override fun onRealtimeTranscriberStarted(roomId: String?, transcriberRobotId: String?) {
        LogHelper.log(
            store.logger,
            "onRealtimeTranscriberStarted roomId:$roomId transcriberRobotId:$transcriberRobotId",
            "message",
            0,
            "onRealtimeTranscriberStarted roomId:$roomId transcriberRobotId:$transcriberRobotId"
        )
        // Completes both a plain start and an update, because during an update the start is issued
        // with no handler of its own.
        store.startCallback?.onSuccess()
        store.startCallback = null
        store.updateCallback?.onSuccess()
        store.updateCallback = null
    }

    override fun onRealtimeTranscriberError(
        roomId: String?,
        transcriberRobotId: String?,
        errorCode: Int,
        message: String?
    ) {
        LogHelper.log(
            store.logger,
            "onRealtimeTranscriberError roomId:$roomId transcriberRobotId:$transcriberRobotId error:$errorCode errorInfo:$message",
            "message",
            0,
            "onRealtimeTranscriberError roomId:$roomId transcriberRobotId:$transcriberRobotId error:$errorCode errorInfo:$message"
        )
        // An error fails every pending operation at once and clears them all, so no handler is
        // called twice: the update's handler is cleared before the stop handler runs, because
        // during an update that is the RestartCallback, which would report to it again.
        store.startCallback?.onFailure(errorCode, message ?: "")
        store.updateCallback?.onFailure(errorCode, message ?: "")
        store.updateCallback = null
        store.stopCallback?.onFailure(errorCode, message ?: "")
        store.startCallback = null
        store.stopCallback = null
    }

    override fun onRealtimeTranscriberStopped(roomId: String?, transcriberRobotId: String?, reasonCode: Int) {
        LogHelper.log(
            store.logger,
            "onRealtimeTranscriberStopped roomId:$roomId transcriberRobotId:$transcriberRobotId reason:$reasonCode",
            "message",
            0,
            "onRealtimeTranscriberStopped roomId:$roomId transcriberRobotId:$transcriberRobotId reason:$reasonCode"
        )
        // Only the stop handler is completed here. During an update this handler is
        // RestartCallback, which goes on to start the transcriber again.
        store.stopCallback?.onSuccess()
        store.stopCallback = null
    }

    override fun onReceiveTranscriberMessage(roomId: String?, message: AITranscriberManager.TranscriberMessage?) {
        // A message without a segmentId cannot be matched to an entry, so it is logged at level 2
        // and dropped.
        if (message == null || message.segmentId.isNullOrEmpty()) {
            LogHelper.log(
                store.logger,
                "onReceiveTranscriberMessage message or segmentId is null",
                "message",
                2,
                "onReceiveTranscriberMessage message or segmentId is null"
            )
            return
        }
        if (message.sourceText.isNullOrEmpty()) {
            // An empty source text removes that segment's entry, and if no entry exists the list
            // content stays the same.
            store.messages.update { msgs -> msgs.filter { it.segmentId != message.segmentId } }
            return
        }
        // update may run this lambda more than once if another writer changes the list at the same
        // time, so the lambda must produce the new list from msgs alone.
        store.messages.update { msgs ->
            val existingIndex = msgs.indexOfFirst { it.segmentId == message.segmentId }
            if (existingIndex >= 0) {
                val existing = msgs[existingIndex]
                // Translations merge by language: with {A:"x"} stored and a message carrying
                // {B:"y"}, the entry becomes {A:"x", B:"y"}. A language sent again overwrites its
                // text, and one sent empty keeps its earlier text. All other fields take the
                // newest message's values.
                val merged = existing.copy(
                    translationTexts = existing.translationTexts
                        .toMutableMap()
                        .also { convertTranslations(it, message) },
                    speakerUserId = message.speakerUserId,
                    sourceText = message.sourceText,
                    timestamp = message.timestamp,
                    isCompleted = message.isCompleted
                )
                // Replacing the entry at the same index keeps entries in the order their segments
                // first arrived.
                msgs.toMutableList().also { it[existingIndex] = merged }
            } else {
                val translationMap = mutableMapOf<TranslationLanguage, String>()
                convertTranslations(translationMap, message)
                val speakerName = message.speakerUserId.let { userId ->
                    store.userNames[userId] ?: run {
                        store.imManager.getUsersInfo(listOf(userId), UserInfoCallback(store, userId))
                        store.userNames[userId] = ""
                        ""
                    }
                }
                // A new segment is appended at the end of the list.
                msgs + TranscriberMessage(
                    segmentId = message.segmentId,
                    speakerUserId = message.speakerUserId,
                    speakerUserName = speakerName,
                    sourceText = message.sourceText,
                    translationTexts = translationMap,
                    timestamp = message.timestamp,
                    isCompleted = message.isCompleted
                )
            }
        }
    }

    companion object {
        private fun convertTranslations(
            target: MutableMap<TranslationLanguage, String>,
            message: AITranscriberManager.TranscriberMessage
        ) {
            message.translationTexts?.forEach { (key, value) ->
                if (!value.isNullOrEmpty()) {
                    // Keys that match no TranslationLanguage value are dropped, as are null or
                    // empty texts.
                    TranslationLanguage.entries.firstOrNull { it.value == key }?.let { language ->
                        target[language] = value
                    }
                }
            }
        }
    }
}
