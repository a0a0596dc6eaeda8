/*
 * Keeps the audience state of one live room. The audience list, audience count and message-banned
 * list are MutableStateFlows that the public LiveAudienceState shares directly, so any write
 * reaches its collectors. Public calls log, sometimes report a metric, and forward to the shared
 * TUIRoomEngine with callback objects that write results back into those flows or the caller's
 * completion. The LiveEventListener hooks set the order: onBeforeEnterLive registers the room
 * observer, onLiveInfoUpdated loads both lists, and onLeaveLive clears the audience and
 * unregisters the observer.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceState
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.common.WeakRefClearedPredicate
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper
import io.trtc.tuikit.atomicxcore.impl.gift.GiftLogUtil

import kotlinx.coroutines.flow.MutableStateFlow

internal class LiveAudienceStoreImpl(
    internal val liveID: String,
) : LiveAudienceStore(),
    LiveEventListener {
    private val roomEngine = TUIRoomEngine.sharedInstance()
    /**
     * audienceList, bannedUserList and logger are not private because FetchAudienceListCallback
     * and BannedUserListCallback read and write them directly.
     */
    val audienceList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    val audienceCount = MutableStateFlow(0)
    val bannedUserList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    val logger = LogFactory.createLogger("LiveAudienceStoreImpl", "file", "AtomicXCore-Live", "LiveAudienceStoreImpl")
    val listenerRegistry = WeakListenerList<LiveAudienceListener>()
    /**
     * Created once and reused, so the same instance can be added and removed on each enter and
     * leave.
     */
    private val roomObserver = RoomObserverImpl(this)

    /**
     * Wraps the same flow instances rather than copies, so updates made by the callbacks reach
     * callers of liveAudienceState.
     */
    @Suppress("ktlint:standard:backing-property-naming")
    private val _state =
        LiveAudienceState(
            audienceList = audienceList,
            audienceCount = audienceCount,
            messageBannedUserList = bannedUserList,
        )

    override val liveAudienceState: LiveAudienceState = _state

    override fun addLiveAudienceListener(listener: LiveAudienceListener) {
        logger.sendLog(0, "API: addLiveAudienceListener called with listener=$listener")
        listenerRegistry.addListener(listener)
    }

    override fun removeLiveAudienceListener(listener: LiveAudienceListener) {
        logger.sendLog(0, "API: removeLiveAudienceListener called with listener=$listener")
        listenerRegistry.removeListener(listener)
    }

    override fun fetchAudienceList(completion: CompletionHandler?) {
        LogHelper.log(logger, "API: fetchAudienceList called", "message", 0, "API: fetchAudienceList called")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)
        // The callback appends only users not already listed and skips the room owner, so calling
        // this again adds newcomers without duplicating entries.
        roomEngine.getUserList(0, FetchAudienceListCallback(this, completion))
    }

    override fun kickUserOutOfRoom(
        userID: String,
        completion: CompletionHandler?,
    ) {
        logger.sendLog(0, "API: kickUserOutOfRoom called with userID=$userID, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)
        // No local state changes here; audienceList is not updated by a kick.
        roomEngine.kickRemoteUserOutOfRoom(userID, ActionCallbackAdapter(completion))
    }

    override fun setAdministrator(
        userID: String,
        completion: CompletionHandler?,
    ) {
        logger.sendLog(0, "API: setAdministrator called with userID=$userID, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)
        // Promotion sets the role to MANAGER, and revokeAdministrator sets GENERAL_USER; neither
        // touches the local lists.
        roomEngine.changeUserRole(userID, TUIRoomDefine.Role.MANAGER, ActionCallbackAdapter(completion))
    }

    override fun revokeAdministrator(
        userID: String,
        completion: CompletionHandler?,
    ) {
        logger.sendLog(0, "API: revokeAdministrator called with userID=$userID, completion=$completion")
        roomEngine.changeUserRole(userID, TUIRoomDefine.Role.GENERAL_USER, ActionCallbackAdapter(completion))
    }

    override fun disableSendMessage(
        userID: String,
        isDisable: Boolean,
        completion: CompletionHandler?,
    ) {
        logger.sendLog(0, "API: disableSendingMessageByAdmin called with userID=$userID, isDisable=$isDisable, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)
        // Unlike the other actions, this uses DisableMessageCallback, which is given the store,
        // the user and the flag.
        roomEngine.disableSendingMessageByAdmin(userID, isDisable, DisableMessageCallback(this, userID, completion, isDisable))
    }

    override fun onLeaveLive(liveID: String) {
        GiftLogUtil.log("API: leaveRoom called with liveID=", liveID, logger, "message", 0)
        // Clears the audience but not bannedUserList, which is replaced in full on the next
        // onLiveInfoUpdated.
        audienceList.value = emptyList()
        audienceCount.value = 0
        // Prunes registry entries matched by WeakRefClearedPredicate; any other listener stays
        // registered across leave and re-enter.
        listenerRegistry.listeners.removeAll(WeakRefClearedPredicate)
        // Removing the observer here and adding it in onBeforeEnterLive means room events are
        // only received between those two calls.
        roomEngine.removeObserver(roomObserver)
    }

    override fun onBeforeEnterLive(liveID: String) {
        GiftLogUtil.log("API: beforeEnterRoom called with liveID=", liveID, logger, "message", 0)
        roomEngine.addObserver(roomObserver)
    }

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.sendLog(0, "API: afterEnterRoom called with liveInfo=$liveInfo")
        // Runs on every live-info update: the audience fetch merges into the current list, while
        // the banned-list reply replaces its list outright.
        fetchAudienceList(null)
        LogHelper.log(logger, "API: getBannedUserList called", "message", 0, "API: getBannedUserList called")
        roomEngine.getBannedUserList(BannedUserListCallback(this))
    }
}
