/*
 * Keeps the co-guest seat state for one live room and sends seat requests through the shared
 * TUIRoomEngine. Public calls go to engine methods along with callback objects, which report to
 * the CompletionHandler and update this store. Engine events come in through a
 * CoGuestRoomObserver, added in onBeforeEnterLive and removed in onLeaveLive. State is held in
 * three StateFlows, exposed through coGuestState. Maps from user ID to pending engine Request let
 * later accept, reject or cancel calls find the requestId. Owner checks depend on
 * onLiveInfoUpdated having stored liveInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Request
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatFullInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoGuestState
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.Role
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SuspendStatus
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.device.DeviceMapper
import io.trtc.tuikit.atomicxcore.impl.gift.GiftLogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Scoped to one liveID, which syncSeatList uses to drop seats belonging to other rooms.
 */
internal class CoGuestStoreImpl(val liveID: String) : CoGuestStore(), LiveEventListener {

    /**
     * Holds the occupied seats of this room only, and is rebuilt as a whole by syncSeatList.
     */
    internal val seatListFlow = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    /**
     * Gets an entry in inviteToSeat and loses it in removeInvitation, together with invitationMap.
     */
    internal val inviteeListFlow = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    /**
     * removeApplication clears an applicant from this list and from applicationMap together.
     */
    internal val applicantListFlow = MutableStateFlow<List<LiveUserInfo>>(emptyList())

    /**
     * Holds the Request returned by the latest applyForSeat; null means cancelApplication has
     * nothing to cancel.
     */
    internal var seatApplyRequest: Request? = null
    /**
     * Holds only one invitation at a time; responseInvitation answers whatever is stored here.
     */
    internal var pendingInviteRequest: Request? = null

    /**
     * Stays null until onLiveInfoUpdated. While it is null, isSelfLiveOwner returns false and no
     * seat is marked OWNER.
     */
    private var liveInfo: LiveInfo? = null
    private val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    internal val logger: TuikitLogger = TuikitLogger("AtomicXCore-Live", "CoGuestStoreImpl")

    /**
     * Keyed by applicant user ID, so a second request from the same user replaces the first.
     */
    internal val applicationMap: MutableMap<String, Request> = mutableMapOf()
    /**
     * Keyed by invitee user ID. Inviting the same user twice keeps only the newer Request here,
     * while inviteeListFlow gets two entries.
     */
    private val invitationMap: MutableMap<String, Request> = mutableMapOf()
    internal val hostListeners: WeakListenerList<HostListener> = WeakListenerList()
    internal val guestListeners: WeakListenerList<GuestListener> = WeakListenerList()
    /**
     * A single instance, so the observer removed in onLeaveLive is the same one that was added.
     */
    private val roomObserver = CoGuestRoomObserver(this)
    internal val pendingUserIds = HashSet<String>()
    /**
     * Passed to the handler when the owner calls disconnect.
     */
    private val cannotDisconnectCode = 100006

    /**
     * Wraps the same flow instances, so callers see every later write; candidates is a separate
     * flow that this class never writes.
     */
    override val coGuestState: CoGuestState = CoGuestState(
        connected = seatListFlow,
        invitees = inviteeListFlow,
        applicants = applicantListFlow,
        candidates = MutableStateFlow(emptyList())
    )

    override fun applyForSeat(
        seatIndex: Int,
        timeout: Int,
        extraInfo: String?,
        handler: CompletionHandler?
    ) {
        logger.sendLog(0, "API: applyForSeat called with seatIndex=$seatIndex, timeout=$timeout, extraInfo=$extraInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        // takeSeat returns the Request at once, so cancelApplication can work before
        // ApplyForSeatCallback reports the outcome.
        seatApplyRequest = roomEngine.takeSeat(seatIndex, timeout, ApplyForSeatCallback(this, handler))
    }

    override fun disconnect(handler: CompletionHandler?) {
        LogHelper.log(logger, "API: disconnect called", "message", 0, "API: disconnect called")
        // Refuses the owner before any engine call. Until liveInfo is set, an owner counts as a
        // non-owner and reaches leaveSeat.
        if (isSelfLiveOwner()) {
            handler?.onFailure(
                cannotDisconnectCode,
                "Host cannot disconnect self, please use kickUserOffSeatByAdmin to remove other users from seat."
            )
            return
        }
        roomEngine.leaveSeat(ActionCallbackAdapter(handler))
    }

    override fun acceptApplication(userID: String?, handler: CompletionHandler?) {
        GiftLogUtil.log("API: acceptApplication called with userID=", userID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        // Accept and reject share responseApplication and differ only in this flag.
        responseApplication(true, userID, handler)
    }

    override fun rejectApplication(userID: String?, handler: CompletionHandler?) {
        GiftLogUtil.log("API: rejectApplication called with userID=", userID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        responseApplication(false, userID, handler)
    }

    override fun cancelApplication(handler: CompletionHandler?) {
        LogHelper.log(logger, "API: cancelApplication called", "message", 0, "API: cancelApplication called")
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val request = seatApplyRequest
        if (request == null) {
            val errorCode = TUICommonDefine.Error.FAILED.value
            val errorMessage = "No application is requesting"
            val extra = "Response: cancelApplication onFailure with code=$errorCode, message=$errorMessage"
            logger.sendLog(0, extra)
            handler?.onFailure(errorCode, errorMessage)
            return
        }
        // CancelApplicationSuccess is given to the adapter as the success action, alongside the
        // caller's handler.
        roomEngine.cancelRequest(request.requestId, ActionCallbackAdapter(
            handler,
            CancelApplicationSuccess(this)
        ))
    }

    override fun inviteToSeat(
        inviteeID: String?,
        seatIndex: Int,
        timeout: Int,
        extraInfo: String?,
        handler: CompletionHandler?
    ) {
        logger.sendLog(0, "API: inviteToSeat called with inviteeID=$inviteeID, seatIndex=$seatIndex, timeout=$timeout, extraInfo=$extraInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        // The engine returns the Request right away, so the invitee is listed before the
        // invitation is answered or has even been delivered.
        val request = roomEngine.takeUserOnSeatByAdmin(seatIndex, inviteeID, timeout, InviteToSeatCallback(
            this,
            handler
        ))
        // Building a new list and assigning it makes the StateFlow emit; changing the old list in
        // place would not.
        val inviteeList = inviteeListFlow.value.toMutableList()
        inviteeList.add(UserInfoMapper.fromRequest(request))
        inviteeListFlow.value = inviteeList
        // Keyed by the Request's userId, not by the inviteeID argument.
        invitationMap[request.userId] = request
    }

    override fun cancelInvitation(inviteeID: String?, handler: CompletionHandler?) {
        GiftLogUtil.log("API: cancelInvitation called with inviteeID=", inviteeID, logger, "message", 0)
        // A null or unknown inviteeID finds no Request and takes the failure path without calling
        // the engine.
        val request = invitationMap[inviteeID]
        if (request == null) {
            LogHelper.log(logger, "No invitation is requesting", "message", 1, "No invitation is requesting")
            val errorCode = TUICommonDefine.Error.FAILED.value
            val errorMessage = "No invitation is requesting"
            val extra = "Response: cancelInvitation onFailure with code=$errorCode, message=$errorMessage"
            logger.sendLog(0, extra)
            handler?.onFailure(errorCode, errorMessage)
            return
        }
        // invitationMap is not touched here; the entry stays until removeInvitation runs.
        roomEngine.cancelRequest(request.requestId, ActionCallbackAdapter(
            handler,
            CancelInvitationSuccess(this, inviteeID)
        ))
    }

    override fun acceptInvitation(inviterID: String?, handler: CompletionHandler?) {
        GiftLogUtil.log("API: acceptInvitation called with inviterID=", inviterID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        // inviterID is only logged; the stored pendingInviteRequest is answered whoever sent it.
        responseInvitation(true, handler)
    }

    override fun rejectInvitation(inviterID: String?, handler: CompletionHandler?) {
        GiftLogUtil.log("API: rejectInvitation called with inviterID=", inviterID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_GUEST)
        responseInvitation(false, handler)
    }

    override fun addHostListener(listener: HostListener?) {
        logger.sendLog(0, "API: addHostListener called with listener=$listener")
        hostListeners.addListener(listener)
    }

    override fun removeHostListener(listener: HostListener?) {
        logger.sendLog(0, "API: removeHostListener called with listener=$listener")
        hostListeners.removeListener(listener)
    }

    override fun addGuestListener(listener: GuestListener?) {
        logger.sendLog(0, "API: addGuestListener called with listener=$listener")
        guestListeners.addListener(listener)
    }

    override fun removeGuestListener(listener: GuestListener?) {
        logger.sendLog(0, "API: removeGuestListener called with listener=$listener")
        guestListeners.removeListener(listener)
    }

    override fun onBeforeEnterLive(liveID: String) {
        GiftLogUtil.log("API: beforeEnterRoom called with liveID=", liveID, logger, "message", 0)
        // Registers the observer before the room is entered, so engine events during entry reach
        // this store.
        roomEngine.addObserver(roomObserver)
    }

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.sendLog(0, "API: afterEnterRoom called with liveInfo=$liveInfo")
        // Must be stored before syncSeatList, since the owner flag on each seat is read from it.
        this.liveInfo = liveInfo
        var list = roomEngine.querySeatList()
        syncSeatList(list)
        // Applies to a non-owner who is already seated, unless isAudioSeatLayout holds. That user
        // is taken off the seat; in an audio layout they keep it.
        if (!isSelfLiveOwner() && (this.liveInfo == null || !isAudioSeatLayout(this.liveInfo!!))) {
            for (userInfo in seatListFlow.value) {
                val selfUserId = TUIRoomEngine.getSelfInfo().userId
                if (userInfo.userID == selfUserId) {
                    LogHelper.log(logger, "audience enter room, leave seat at first", "message", 0, "audience enter room, leave seat at first")
                    // Passes no handler, so the result is not reported; break stops after the
                    // first match.
                    disconnect(null)
                    break
                }
            }
        }
        if (isSelfLiveOwner()) {
            // Pending seat applications are loaded only for the owner.
            roomEngine.getSeatApplicationList(RequestListLoadCallback(this))
        }
    }

    override fun onLeaveLive(liveID: String) {
        GiftLogUtil.log("API: leaveRoom called with liveID=", liveID, logger, "message", 0)
        // The flows and request maps are not cleared on leave; only listeners and the observer are
        // handled.
        hostListeners.cleanDeadReference()
        guestListeners.cleanDeadReference()
        roomEngine.removeObserver(roomObserver)
    }

    private fun responseApplication(isAccept: Boolean, userId: String?, callback: CompletionHandler?) {
        // A user with no stored application fails with FAILED and "Not receiving requests", and no
        // engine request is made.
        val request = applicationMap[userId]
        if (request == null) {
            val errorCode = TUICommonDefine.Error.FAILED.value
            val errorMessage = "Not receiving requests"
            val extra = "Response: responseApplication onFailure with code=$errorCode, message=$errorMessage"
            logger.sendLog(0, extra)
            callback?.onFailure(errorCode, errorMessage)
            return
        }
        roomEngine.responseRemoteRequest(request.requestId, isAccept, ActionCallbackAdapter(
            callback,
            ResponseApplicationAction(this, isAccept, request)
        ))
    }

    private fun responseInvitation(isAccept: Boolean, callback: CompletionHandler?) {
        val request = pendingInviteRequest
        if (request == null) {
            LogHelper.log(logger, "Not receiving requests", "message", 1, "Not receiving requests")
            val errorCode = TUICommonDefine.Error.FAILED.value
            val errorMessage = "Not receiving requests"
            val extra = "Response: responseInvitation onFailure with code=$errorCode, message=$errorMessage"
            logger.sendLog(0, extra)
            callback?.onFailure(errorCode, errorMessage)
            return
        }
        // Answers with the stored invitation's requestId; isAccept chooses between accept and
        // reject.
        roomEngine.responseRemoteRequest(request.requestId, isAccept, ActionCallbackAdapter(
            callback,
            ResponseInvitationAction(this, isAccept)
        ))
    }

    /**
     * Keeps a seat only if it has a non-empty userId and its roomId equals liveID. For example,
     * seats [A in liveID, empty, B in another room] become [A]. A seat is marked OWNER when its
     * user is liveInfo's owner; with liveInfo null, every seat is GENERAL_USER.
     */
    internal fun syncSeatList(seatList: List<SeatFullInfo>) {
        // Replaces the whole list; the previous value is ignored.
        seatListFlow.update { _ ->
            seatList.filter { !it.userId.isNullOrEmpty() && it.roomId == liveID }
                .map { it.toSeatUserInfo(liveInfo?.liveOwner?.userID == it.userId) }
        }
    }

    private fun isSelfLiveOwner(): Boolean {
        // A null or empty owner ID gives false, so an empty self ID can never match it.
        if (liveInfo?.liveOwner?.userID.isNullOrEmpty()) {
            return false
        }
        return TUIRoomEngine.getSelfInfo().userId == liveInfo?.liveOwner?.userID
    }

    /**
     * allowOpenMicrophone and allowOpenCamera are false only for CLOSED_BY_ADMIN; every other
     * status allows opening.
     */
    private fun SeatFullInfo.toSeatUserInfo(isOwner: Boolean): SeatUserInfo {
        return SeatUserInfo(
            userID = userId,
            userName = userName,
            avatarURL = userAvatar,
            liveID = roomId,
            microphoneStatus = DeviceMapper.toDeviceStatus(userMicrophoneStatus),
            allowOpenMicrophone = userMicrophoneStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
            cameraStatus = DeviceMapper.toDeviceStatus(userCameraStatus),
            allowOpenCamera = userCameraStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
            userSuspendStatus = SuspendStatus.parse(userSuspendStatus),
            role = if (isOwner) Role.OWNER else Role.GENERAL_USER
        )
    }

    internal fun removeApplication(userId: String) {
        applicationMap.remove(userId)
        // Drops every applicant entry with this user ID, so the flow stays in step with the map.
        applicantListFlow.value = applicantListFlow.value.filterNot { userInfo -> userInfo.userID == userId }
    }

    /**
     * Accepts null. Every invitee entry whose ID equals userId is filtered out, including
     * duplicate entries.
     */
    internal fun removeInvitation(userId: String?) {
        invitationMap.remove(userId)
        inviteeListFlow.value = inviteeListFlow.value.filter { userInfo -> userInfo.userID != userId }
    }
}
