/*
 * Implements the AI transcriber store on top of the shared TRTCCloud transcriber manager. Start,
 * stop and update calls forward to the manager and park their CompletionHandler in a field.
 * TranscriberListener completes and clears that field when the manager reports started, stopped or
 * an error. An update is a stop followed by a start, chained through RestartCallback. Transcript
 * segments and resolved speaker names are kept in messages and userNames, which the listener and
 * UserInfoCallback change and which state exposes read-only.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.liteav.transcriber.AITranscriberManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberState
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class AITranscriberStoreImpl : AITranscriberStore() {

    @JvmField
    val logger: TuikitLogger = LogFactory.createLogger(
        "AITranscriberStoreImpl",
        "file",
        "AtomicXCore-Common",
        "AITranscriberStoreImpl"
    )

    @JvmField
    val transcriberManager = TRTCCloud.sharedInstance(ContextProvider.getApplicationContext())
        .aiTranscriberManager

    val imManager = V2TIMManager.getInstance()

    @JvmField
    val messages = MutableStateFlow<List<TranscriberMessage>>(emptyList())

    /**
     * Maps a speaker user id to a nickname, where an empty string marks a lookup already sent.
     * Entries are never removed here, so each id is requested at most once and a failed lookup is
     * not retried.
     */
    @JvmField
    val userNames = mutableMapOf<String, String>()

    /**
     * Exposes messages as a read-only StateFlow, so outside code sees every list the listener
     * publishes but cannot write to it.
     */
    val state = TranscriberState(
        realtimeMessageList = messages.asStateFlow()
    )

    /**
     * Each pending operation keeps exactly one handler, so a later call of the same kind replaces
     * the stored handler before the earlier one is completed.
     */
    @JvmField
    var startCallback: CompletionHandler? = null

    @JvmField
    var updateCallback: CompletionHandler? = null

    @JvmField
    var stopCallback: CompletionHandler? = null

    /**
     * Both listeners are registered once per store instance and keep a reference to it.
     */
    init {
        val context = ContextProvider.getApplicationContext()
        TRTCCloud.sharedInstance(context).addListener(RoomExitListener(this))
        transcriberManager.addListener(TranscriberListener(this))
    }

    override val transcriberState: TranscriberState
        get() = state

    override fun startRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?) {
        val configJson = sharedGson.toJson(config)
        logger.sendLog(0, "startRealtimeTranscriber: $configJson")
        DataReport.reportAtomicMetrics(AtomicMetrics.AI_TRANSCRIBER)
        // The handler is stored before the manager call, so whichever event arrives next, started
        // or error, finds it.
        startCallback = completion
        val params = AITranscriberManager.TranscriberParams()
        params.sourceLanguage = config.sourceLanguage.value
        params.translationLanguages = config.translationLanguages.map { it.value }
        transcriberManager.startRealtimeTranscriber(params)
    }

    override fun stopRealtimeTranscriber(completion: CompletionHandler?) {
        LogHelper.log(logger, "stopRealtimeTranscriber", "message", 0, "stopRealtimeTranscriber")
        stopCallback = completion
        transcriberManager.stopRealtimeTranscriber("")
    }

    override fun updateRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?) {
        val configJson = sharedGson.toJson(config)
        logger.sendLog(0, "updateRealtimeTranscriber: $configJson")
        updateCallback = completion
        // The new config takes effect only after the stop succeeds. RestartCallback then starts
        // with no handler of its own, so the started event completes updateCallback instead.
        stopRealtimeTranscriber(RestartCallback(this, config))
    }
}
