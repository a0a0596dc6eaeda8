/*
 * Holds like state for one live ID. It exposes the like count as a state flow, forwards sendLike
 * to the room engine's gift manager, and keeps like listeners by weak reference. onBeforeEnterLive
 * attaches a LikeObserver, which updates the count and notifies listeners, and onLeaveLive
 * detaches it. Incoming likes reach the store only while that observer is attached.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeState
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.common.WeakRefClearedPredicate
import kotlinx.coroutines.flow.MutableStateFlow

internal class LikeStoreImpl(private val liveId: String) : LikeStore(), LiveEventListener {
    /**
     * Starts at 0, and in this code only LikeObserver writes it. likeState wraps this same flow.
     */
    val internalMLikeCount = MutableStateFlow(0L)

    override val likeState = LikeState(internalMLikeCount)

    val logger = TuikitLogger.getLogger("AtomicXCore-Live", "LikeStoreImpl")

    override fun addLikeListener(listener: LikeListener?) {
        logger.info("API: addLikeListener called with listener=$listener")
        listenerRegistry.add(listener)
    }

    override fun removeLikeListener(listener: LikeListener?) {
        logger.info("API: removeLikeListener called with listener=$listener")
        listenerRegistry.removeListener(listener)
    }

    override fun sendLike(count: Int, completionHandler: CompletionHandler?) {
        logger.info("API: sendLike called with count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIKE)
        // The callback logs the outcome and reports it to completionHandler, which may be null.
        // The count is passed to the engine as given.
        giftManager.sendLike(liveId, count, SendLikeCallback(this, completionHandler))
    }

    /**
     * Resolved once, while the store is constructed, from the engine's shared instance. The cast
     * throws if the extension is of another type.
     */
    private val giftManager = TUIRoomEngine.sharedInstance()
        .getExtension(TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER) as TUILiveGiftManager

    /**
     * Holds weak references, so listeners that are otherwise unreachable can be collected. add and
     * remove both accept null.
     */
    val listenerRegistry = WeakListenerList<LikeListener>()

    /**
     * A single observer instance per store, so addObserver and removeObserver refer to the same
     * object.
     */
    private val likeObserver = LikeObserver(this)

    override fun onLeaveLive(liveId: String) {
        // Logs the parameter, which shadows the store's own liveId.
        logger.info("API: leaveRoom called with liveID=$liveId")
        // Drops entries whose referents were already collected, then detaches the observer so no
        // more likes arrive for the live left.
        listenerRegistry.listeners.removeAll(WeakRefClearedPredicate)
        giftManager.removeObserver(likeObserver)
    }

    override fun onBeforeEnterLive(liveId: String) {
        logger.info("API: beforeEnterRoom called with liveID=$liveId")
        // Pair this with onLeaveLive, which removes the same observer.
        giftManager.addObserver(likeObserver)
    }

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        // Only logs. The like count is not taken from liveInfo.
        logger.info("API: afterEnterRoom called with liveID=${liveInfo.liveID}")
    }
}
