/*
 * Holds the barrage list and send permission for one live room as state flows, sends text and
 * custom messages through the shared room engine, and appends incoming messages from
 * BarrageRoomObserver. The observer is registered in onBeforeEnterLive and removed in onLeaveLive,
 * so messages only arrive between those two calls. Send results return through per-call callback
 * objects that log the outcome and forward it to the caller's handler.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageState
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.live.LiveEventListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class BarrageStoreImpl(internal val liveID: String) : BarrageStore(), LiveEventListener {

    private val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    internal val logger: TuikitLogger =
        LogFactory.createLogger("BarrageStoreImpl", "file", "AtomicXCore-Live", "BarrageStoreImpl")

    private val maxMessageCount: Int = 1000
    /**
     * One observer instance is kept so the object removed on leave is the same one that was added
     * on enter.
     */
    private val observer: BarrageRoomObserver = BarrageRoomObserver(this)
    private val messages = MutableStateFlow<ArrayDeque<Barrage>>(ArrayDeque(maxMessageCount))
    /**
     * Starts true and is only changed by the observer when the engine reports a mute change for
     * this room.
     */
    internal val allowSendMessage = MutableStateFlow(true)
    override val barrageState: BarrageState =
        BarrageState(messages, allowSendMessage)

    override fun sendTextMessage(
        text: String?,
        extensionInfo: Map<String, String>?,
        completion: CompletionHandler?
    ) {
        logger.log(0, "API: sendTextMessage called with text=$text, extensionInfo=$extensionInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BARRAGE)
        val message = TUIRoomDefine.RoomTextMessage()
        message.textContent = text
        message.extensionInfo = extensionInfo
        // The engine answers asynchronously, and the callback object forwards success or failure
        // to completion, which may be null.
        roomEngine.sendTextMessage(message, TextMessageSendCallback(this, completion))
    }

    override fun sendCustomMessage(
        businessID: String?,
        data: String?,
        completion: CompletionHandler?
    ) {
        logger.log(0, "API: sendCustomMessage called with businessID=$businessID, data=$data")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BARRAGE)
        val message = TUIRoomDefine.RoomCustomMessage()
        message.businessId = businessID
        message.data = data
        roomEngine.sendCustomMessage(message, CustomMessageSendCallback(this, completion))
    }

    /**
     * Local tips go through the same capped list as received messages, so they also count toward
     * the limit.
     */
    override fun appendLocalTip(message: Barrage) {
        addMessage(message)
    }

    // Keeps at most maxMessageCount messages, dropping the oldest one first.
    internal fun addMessage(barrage: Barrage) {
        messages.update { currentList ->
            val newList = ArrayDeque(currentList)
            // With 1000 entries held, size 1000 >= 1000 removes the oldest, and the add brings the
            // count back to 1000.
            if (newList.size >= maxMessageCount) {
                newList.removeFirst()
            }
            newList.add(barrage)
            newList
        }
    }

    override fun onBeforeEnterLive(liveID: String) {
        logger.log(0, "API: beforeEnterRoom called with liveID=$liveID, maxMessageCount=$maxMessageCount")
        // The room engine is a shared instance, so the observer must be added here and removed in
        // onLeaveLive or events keep reaching this store.
        roomEngine.addObserver(observer)
    }

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.log(
            0,
            "API: afterEnterRoom called with liveID=${liveInfo.liveID}, allowSendMessage=${allowSendMessage.value}"
        )
    }

    override fun onLeaveLive(liveID: String) {
        logger.log(0, "API: leaveRoom called with liveID=$liveID, messageCount=${messages.value.size}")
        // The message list is not cleared here, so messages received earlier stay readable after
        // leaving.
        roomEngine.removeObserver(observer)
    }
}
