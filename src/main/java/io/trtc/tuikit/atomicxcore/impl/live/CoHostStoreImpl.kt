/*
 * Manages host-to-host connections for one live room by keeping the co-host state in several
 * MutableStateFlows and forwarding API calls to the engine's connection and live list managers.
 * Each engine call gets a dedicated callback object that receives this store, so results flow back
 * into the same fields. The connection observer must be registered by onBeforeEnterLive before
 * events arrive, and onLeaveLive removes it. Several calls change local state before the engine
 * answers: a request adds a placeholder seat, cancel removes it, exit clears connected hosts, and
 * accept or reject clears the pending invitation.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import android.util.Log
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostState
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.common.WeakRefClearedPredicate
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class CoHostStoreImpl(val liveID: String) : CoHostStore(), LiveEventListener {
    val roomEngine = TUIRoomEngine.sharedInstance()

    /**
     * The store starts disconnected and changes status only through writes from its callbacks and
     * observer.
     */
    val status = MutableStateFlow(CoHostStatus.DISCONNECTED)
    val connectedHosts = MutableStateFlow(listOf<SeatUserInfo>())
    val hostCandidates = MutableStateFlow(listOf<SeatUserInfo>())
    val cursor = MutableStateFlow("")
    /**
     * Holds placeholders for outgoing requests; each one has only liveID set.
     */
    val seatUsers = MutableStateFlow(listOf<SeatUserInfo>())
    val pendingInvitation = MutableStateFlow<SeatUserInfo?>(null)

    val logger = LogFactory.createLogger("CoHostStoreImpl", "file", "AtomicXCore-Live", "CoHostStoreImpl")

    /**
     * Listeners are held weakly, so a caller must keep its own reference or the listener can
     * disappear.
     */
    val coHostListeners = WeakListenerList<CoHostListener>()
    val liveConnectionManager = roomEngine.liveConnectionManager

    /**
     * Sent as the count for every candidate page, so each fetch asks for up to 20 rooms.
     */
    val pageSize = 20

    val liveListManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as  TUILiveListManager

    /**
     * A single observer instance is kept so that removeObserver in onLeaveLive matches the one
     * added on entry.
     */
    val connectionObserver = CoHostConnectionObserver(this)

    /**
     * The state wraps the same flow instances declared above, so every write to those fields is
     * seen by collectors of coHostState.
     */
    override val coHostState = CoHostState(
        status, connectedHosts, seatUsers,
        pendingInvitation, cursor, hostCandidates
    )

    /**
     * Only logs; entering a room changes no co-host state here.
     */
    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.sendLog(0, "API: afterEnterRoom called with liveInfo=$liveInfo")
    }

    override fun addCoHostListener(listener: CoHostListener?) {
        logger.sendLog(0, "API: addCoHostListener called with listener=$listener")
        coHostListeners.addListener(listener)
    }

    /**
     * The engine observer is registered here, and the only matching removal is in onLeaveLive.
     * Calling this twice adds the same observer twice.
     */
    override fun onBeforeEnterLive(liveID: String) {
        logger.sendLog(0, "API: beforeEnterRoom called with liveID=$liveID")
        liveConnectionManager.addObserver(connectionObserver)
    }

    override fun acceptHostConnection(fromHostLiveID: String?, handler: CompletionHandler?) {
        logger.sendLog(0, "API: acceptHostConnection called with fromHostLiveID=$fromHostLiveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        // The invitation is cleared before the engine replies, so it stays null even if accepting
        // fails.
        pendingInvitation.value = null
        liveConnectionManager.acceptConnection(fromHostLiveID,
            AcceptHostConnectionCallback(this, handler))
    }

    override fun cancelHostConnection(toHostLiveID: String?, handler: CompletionHandler?) {
        logger.sendLog(0, "API: cancelHostConnection called with toHostLiveID=$toHostLiveID")
        // Removes every placeholder with that liveID, including duplicates left by repeated
        // requests to the same host.
        seatUsers.value = seatUsers.value.filterNot { it.liveID == toHostLiveID }
        liveConnectionManager.cancelConnectionRequest(listOf(toHostLiveID),
            CancelHostConnectionCallback(this, handler))
    }

    override fun exitHostConnection(handler: CompletionHandler?) {
        logger.sendLog(0, "API: exitHostConnection called")
        // Connected hosts are emptied before disconnecting, so the UI drops them even if the
        // disconnect fails.
        connectedHosts.value = emptyList()
        liveConnectionManager.disconnect(ExitConnectionCallback(this, handler))
    }

    override fun getCoHostCandidates(cursor: String, handler: CompletionHandler?) {
        logger.sendLog(0, "API: getCoHostCandidates: cursor=$cursor, count=$pageSize")
        // The requested cursor goes to the callback together with this store and the handler.
        liveListManager.fetchLiveList(cursor, pageSize,
            CoHostCandidatesCallback(this, cursor, handler))
    }

    override fun muteRemoteHostAudio(liveID: String, isMuted: Boolean, handler: CompletionHandler?) {
        logger.sendLog(0, "API: muteRemoteHostAudio called with liveID=$liveID, isMuted=$isMuted")
        roomEngine.liveConnectionManager.muteConnection(liveID, isMuted,
            MuteAudioCallback(this, handler))
    }

    override fun rejectHostConnection(fromHostLiveID: String?, handler: CompletionHandler?) {
        logger.sendLog(0, "API: rejectHostConnection called with fromHostLiveID=$fromHostLiveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        // The invitation is cleared before the engine replies, so it stays null even if rejecting
        // fails.
        pendingInvitation.value = null
        liveConnectionManager.rejectConnection(fromHostLiveID,
            RejectHostConnectionCallback(this, handler))
    }

    override fun removeCoHostListener(listener: CoHostListener?) {
        logger.sendLog(0, "API: removeCoHostListener called with listener=$listener")
        coHostListeners.removeListener(listener)
    }

    override fun requestHostConnection(
        toHostLiveID: String?,
        layoutTemplate: CoHostLayoutTemplate,
        timeout: Int,
        extraInfo: String?,
        handler: CompletionHandler?
    ) {
        logger.sendLog(0,
            "API: requestHostConnection called with targetHostLiveID=$toHostLiveID, " +
                    "layoutTemplate=$layoutTemplate, timeout=$timeout, extraInfo=$extraInfo, completion=$handler")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        // A null target becomes a placeholder whose liveID is the empty string.
        val seat = SeatUserInfo(liveID = toHostLiveID ?: "")
        // Appended without checking for duplicates, so two requests to host A leave two entries
        // for A.
        seatUsers.value = seatUsers.value + seat

        // The template is sent before the connection request, and its result is only logged. A
        // failure there does not stop the request.
        sendLayoutTemplate(layoutTemplate)

        liveConnectionManager.requestConnection(listOf(toHostLiveID), timeout, extraInfo,
            RequestHostConnectionCallback(this, toHostLiveID, handler))
    }

    override fun onLeaveLive(liveID: String) {
        logger.sendLog(0, "API: leaveRoom called with liveID=$liveID")
        // Removes only the entries matched by WeakRefClearedPredicate; any other registered
        // listeners stay registered after leaving.
        coHostListeners.listeners.removeAll(WeakRefClearedPredicate)
        liveConnectionManager.removeObserver(connectionObserver)
    }

    // Passes the chosen co-host layout template to the engine's experimental API
    fun sendLayoutTemplate(layoutTemplate: CoHostLayoutTemplate) {
        // Any exception from building the JSON or from the call is caught and only logged, so a
        // bad template never reaches the caller.
        try {
            // Builds a payload of the form
            // {"api":"setCoHostLayoutTemplateId","params":{"templateId":<template value>}}.
            val params = JSONObject().apply { put("templateId", layoutTemplate.value) }
            val json = JSONObject().apply {
                put("api", "setCoHostLayoutTemplateId")
                put("params", params)
            }

            roomEngine.callExperimentalAPI(json.toString()) { result ->
                onLayoutTemplateResponse(result)
            }
        } catch (e: Exception) {
            Log.e("CoHostStoreImpl", "${hashCode()} setCoHostLayoutTemplateID:[Exception]")
        }
    }

    companion object {
        /**
         * The response is only logged; it updates no state and calls no handler.
         */
        private fun onLayoutTemplateResponse(result: String) {
            Log.e("CoHostStoreImpl", "setCoHostLayoutTemplateID:[onResponse:[result:$result]]")
        }
    }
}
