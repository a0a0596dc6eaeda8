/*
 * Gives one live room its gift API: it fetches the gift catalogue into a state flow, sends gifts
 * and relays received gifts to registered listeners. Requests go to the shared engine's gift
 * extension. Their results come back through RefreshGiftsCallback and SendGiftCallback, which
 * update usableGifts and complete the caller's handler. As a live event listener, the store
 * attaches GiftMessageObserver in onBeforeEnterLive and detaches it in onLeaveLive, so gift
 * messages reach listeners only between those two calls. setLanguage forwards a language choice to
 * the engine.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.GiftCategory
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftState
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.live.LiveEventListener
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject

internal class GiftStoreImpl(val liveID: String) : GiftStore(), LiveEventListener {
    internal val logger = LogFactory.createLogger("GiftStoreImpl", "file", "AtomicXCore-Live", "GiftStoreImpl")
    internal val listeners = WeakListenerList<GiftListener>()
    /**
     * The cast throws if the engine hands back another type or null, so a wrong extension fails at
     * construction rather than on a later call.
     */
    private val giftManager = TUIRoomEngine.sharedInstance()
        .getExtension(TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER) as TUILiveGiftManager
    /**
     * Starts empty and is replaced wholesale by RefreshGiftsCallback on each successful refresh;
     * giftState wraps this same flow.
     */
    internal val usableGifts = MutableStateFlow<List<GiftCategory>>(emptyList())
    override val giftState = GiftState(usableGifts)
    /**
     * A single observer instance is kept so that removeObserver detaches the very object
     * addObserver attached.
     */
    private val observer = GiftMessageObserver(this)

    override fun refreshUsableGifts(handler: CompletionHandler?) {
        logger.sendLog(0, "API: refreshUsableGifts called with liveID=$liveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_GIFT)
        // A fresh callback per call holds this store and the handler; with a null handler the
        // result only updates state and logs.
        giftManager.getGiftList(liveID, RefreshGiftsCallback(this, handler))
    }

    override fun sendGift(giftID: String, count: Int, handler: CompletionHandler?) {
        logger.sendLog(0, "API: sendGift called with giftID=$giftID, count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_GIFT)
        // The store's own liveID is used, so gifts always go to the room this store was created
        // for; count is passed on unchecked.
        giftManager.sendGift(liveID, giftID, count, SendGiftCallback(this, handler))
    }

    override fun addGiftListener(listener: GiftListener) {
        listeners.addListener(listener)
    }

    override fun removeGiftListener(listener: GiftListener) {
        listeners.removeListener(listener)
    }

    /**
     * Entering a live attaches the message observer; gifts arrive only after this.
     */
    override fun onBeforeEnterLive(liveID: String) {
        GiftLogUtil.log("API: beforeEnterRoom called with liveID=", liveID, logger, "message", 0)
        // The liveID argument is only logged; the observer is attached whatever room is entered.
        giftManager.addObserver(observer)
    }

    override fun onLeaveLive(liveID: String) {
        GiftLogUtil.log("API: leaveRoom called with liveID=", liveID, logger, "message", 0)
        // Leaving the live drops every listener and detaches the observer, so listeners must be
        // added again afterwards.
        listeners.clear()
        giftManager.removeObserver(observer)
    }

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        // Only logs; updated live info changes no gift state.
        logger.sendLog(0, "API: afterEnterRoom called with liveInfo=$liveInfo")
    }


    override fun setLanguage(language: String) {
        GiftLogUtil.log("setCurrentLanguage:", language, logger, "message", 0)
        try {
            // The engine takes the language through its experimental API as {"api": ..., "params": {...}}
            val paramJson = JSONObject()
            paramJson.put("language", language)
            val requestJson = JSONObject()
            requestJson.put("api", "setCurrentLanguage")
            requestJson.put("params", paramJson)
            // No callback is given, so the engine's result is never observed; only errors while
            // building the JSON are caught.
            TUIRoomEngine.sharedInstance().callExperimentalAPI(requestJson.toString(), null)
        } catch (e: JSONException) {
            logger.sendLog(2, "setCurrentLanguage failed:${e.localizedMessage}")
        }
    }
}
