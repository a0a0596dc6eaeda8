/*
 * Implements the seat store for one live room on top of the shared TUIRoomEngine. Seat state lives
 * in MutableStateFlows bundled into liveSeatState. updateSeatList rebuilds the seat list and
 * canvas from the engine's SeatFullInfo records. Calls follow the live lifecycle:
 * onBeforeEnterLive registers the room observer and TRTC listener, onLiveInfoUpdated stores the
 * live info and loads the seats, and onLeaveLive unregisters them. Remote camera and microphone
 * control is done with seat locks: one device flag is set and the other is carried over from the
 * found seat. The other seat actions go to the engine, most with the handler wrapped in
 * ActionCallbackAdapter.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.AVStatistics
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatState
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.api.live.RegionInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SuspendStatus
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.device.DeviceMapper
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

internal class LiveSeatStoreImpl(
    internal val liveID: String,
) : LiveSeatStore(), LiveEventListener {

    /**
     * The seat actions, the seat list query and the layout query below all go through this shared
     * engine instance.
     */
    internal val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Replaced as a whole by updateSeatList, and every SeatInfo is rebuilt from a SeatFullInfo.
     */
    internal val seatList = MutableStateFlow<List<SeatInfo>>(emptyList())
    /**
     * Keeps its last value when the layout query throws, returns a non-String, or parses to null.
     */
    internal val canvas = MutableStateFlow(LiveCanvas())
    internal val seatStateMap = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * Cleared by updateSeatList once the local user's ID is missing from the seat data.
     */
    internal val seatRequests = MutableStateFlow<List<AVStatistics>>(emptyList())
    /**
     * Stays null until onLiveInfoUpdated runs.
     */
    internal var liveInfo: LiveInfo? = null
    internal var seatFullInfo: TUIRoomDefine.SeatFullInfo? = null

    internal val logger: TuikitLogger =
        LogFactory.createLogger("LiveSeatStoreImpl", "file", "AtomicXCore-Live", "LiveSeatStoreImpl")

    /**
     * Entries are read through get(), and onLeaveLive prunes the ones that now return null.
     */
    internal val listeners = WeakListenerList<LiveSeatListener>()

    /**
     * Held as fields so that onLeaveLive removes the same instances onBeforeEnterLive added.
     */
    private val roomObserver = LiveSeatRoomObserver(this)
    private val trtcListener = StatisticsListener(this)

    /**
     * Observers are attached before entering the room so no seat events are missed.
     * onLeaveLive detaches them.
     */
    override fun onBeforeEnterLive(liveID: String) {
        logger.info("API: beforeEnterRoom called with liveID=$liveID")
        roomEngine.addObserver(roomObserver)
        roomEngine.trtcCloud.addListener(trtcListener)
    }

    /**
     * The seats are queried from the engine right after the live info is stored, and the returned
     * list goes through updateSeatList, so seatList and canvas reflect the room at entry.
     */
    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.info("API: afterEnterRoom called with liveInfo=$liveInfo")
        this.liveInfo = liveInfo
        val seatList = roomEngine.querySeatList()
        updateSeatList(seatList)
    }

    /**
     * Built once at construction from the four flows above.
     */
    override val liveSeatState: LiveSeatState = LiveSeatState(seatList, canvas, seatStateMap, seatRequests)

    override fun addLiveSeatEventListener(listener: LiveSeatListener) {
        logger.info("API: addLiveSeatEventListener called with listener=$listener")
        listeners.addListener(listener)
    }

    override fun removeLiveSeatEventListener(listener: LiveSeatListener) {
        logger.info("API: removeLiveSeatEventListener called with listener=$listener")
        listeners.removeListener(listener)
    }

    override fun openRemoteCamera(userID: String, policy: DeviceControlPolicy?, handler: CompletionHandler?) {
        logger.info("API: openRemoteCamera called with userID=$userID, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // A null policy is the default, UNLOCK_ONLY. With any other policy this call does nothing
        // and the handler is never called.
        if ((policy ?: DeviceControlPolicy.UNLOCK_ONLY) == DeviceControlPolicy.UNLOCK_ONLY) {
            val targetSeat = findSeatByUserId(userID)
            if (targetSeat == null) {
                logger.error("Response: openRemoteCamera failed, user not find:$userID")
                handler?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
                return
            }
            // Only the camera is unlocked, and lockAudio repeats the seat's audio state. For
            // example, a user whose microphone is CLOSED_BY_ADMIN has allowOpenMicrophone false,
            // so lockAudio stays true and the microphone stays locked.
            val lockParams = TUIRoomDefine.SeatLockParams().apply {
                lockVideo = false
                lockAudio = !targetSeat.userInfo.allowOpenMicrophone
            }
            roomEngine.lockSeatByAdmin(targetSeat.index, lockParams, ActionCallbackAdapter(handler))
        }
    }

    override fun closeRemoteCamera(userID: String, handler: CompletionHandler?) {
        logger.info("API: closeRemoteCamera called with userID=$userID")
        val targetSeat = findSeatByUserId(userID)
        if (targetSeat == null) {
            logger.error("Response: closeRemoteCamera failed, user not find:$userID")
            handler?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
            return
        }
        // Locks video and carries the audio lock over in the same way, so closing the camera does
        // not unlock a microphone the admin closed.
        val lockParams = TUIRoomDefine.SeatLockParams().apply {
            lockVideo = true
            lockAudio = !targetSeat.userInfo.allowOpenMicrophone
        }
        roomEngine.lockSeatByAdmin(targetSeat.index, lockParams, ActionCallbackAdapter(handler))
    }

    override fun openRemoteMicrophone(userID: String, policy: DeviceControlPolicy?, handler: CompletionHandler?) {
        logger.info("API: openRemoteMicrophone called with userID=$userID, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // This is the same gate as openRemoteCamera: a non-null policy other than UNLOCK_ONLY
        // makes the call do nothing, and the handler is never called.
        if ((policy ?: DeviceControlPolicy.UNLOCK_ONLY) == DeviceControlPolicy.UNLOCK_ONLY) {
            val targetSeat = findSeatByUserId(userID)
            if (targetSeat == null) {
                logger.error("Response: openRemoteMicrophone failed, user not find:$userID")
                handler?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
                return
            }
            // This mirrors openRemoteCamera: audio is unlocked, and lockVideo is true only when
            // the found seat's allowOpenCamera is false.
            val lockParams = TUIRoomDefine.SeatLockParams().apply {
                lockAudio = false
                lockVideo = !targetSeat.userInfo.allowOpenCamera
            }
            roomEngine.lockSeatByAdmin(targetSeat.index, lockParams, ActionCallbackAdapter(handler))
        }
    }

    override fun closeRemoteMicrophone(userID: String, handler: CompletionHandler?) {
        logger.info("API: closeRemoteMicrophone called with userID=$userID")
        val targetSeat = findSeatByUserId(userID)
        if (targetSeat == null) {
            logger.error("closeRemoteMicrophone failed, user not find:$userID")
            val error = TUICommonDefine.Error.FAILED
            logger.info("Response: closeRemoteMicrophone onFailure with code=${error.value}, message=user not find")
            handler?.onFailure(error.value, "user not find")
            return
        }
        // Locks audio and keeps the camera lock taken from the found seat's allowOpenCamera.
        val lockParams = TUIRoomDefine.SeatLockParams().apply {
            lockAudio = true
            lockVideo = !targetSeat.userInfo.allowOpenCamera
        }
        roomEngine.lockSeatByAdmin(targetSeat.index, lockParams, ActionCallbackAdapter(handler))
    }

    override fun unmuteMicrophone(handler: CompletionHandler?) {
        logger.info("API: unmuteMicrophone called")
        roomEngine.unmuteLocalAudio(ActionCallbackAdapter(handler))
    }

    /**
     * There is no handler, so the result of the engine mute is not reported back to the caller.
     */
    override fun muteMicrophone() {
        logger.info("API: muteMicrophone called")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        roomEngine.muteLocalAudio()
    }

    override fun takeSeat(seatIndex: Int, handler: CompletionHandler?) {
        logger.info("API: takeSeat called with seatIndex=$seatIndex")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Sent to the engine as the take-seat timeout. The outcome goes through TakeSeatCallback,
        // which is given this store, not through ActionCallbackAdapter.
        val timeout = 60
        roomEngine.takeSeat(seatIndex, timeout, TakeSeatCallback(this, handler))
    }

    override fun leaveSeat(handler: CompletionHandler?) {
        logger.info("API: leaveSeat called")
        roomEngine.leaveSeat(ActionCallbackAdapter(handler))
    }

    override fun kickUserOutOfSeat(userID: String, handler: CompletionHandler?) {
        logger.info("API: kickUserOutOfSeat called with userID=$userID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        roomEngine.kickUserOffSeatByAdmin(-1, userID, ActionCallbackAdapter(handler))
    }

    override fun lockSeat(seatIndex: Int, handler: CompletionHandler?) {
        logger.info("API: lockSeat called with seatIndex=$seatIndex")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Only lockSeat is set, so the other lock flags keep the values SeatLockParams is created
        // with.
        val lockParams = TUIRoomDefine.SeatLockParams().apply {
            lockSeat = true
        }
        roomEngine.lockSeatByAdmin(seatIndex, lockParams, ActionCallbackAdapter(handler))
    }

    override fun unlockSeat(seatIndex: Int, handler: CompletionHandler?) {
        logger.info("API: unlockSeat called with seatIndex=$seatIndex")
        val lockParams = TUIRoomDefine.SeatLockParams().apply {
            lockSeat = false
        }
        roomEngine.lockSeatByAdmin(seatIndex, lockParams, ActionCallbackAdapter(handler))
    }

    override fun moveUserToSeat(userID: String, targetIndex: Int, policy: MoveSeatPolicy?, handler: CompletionHandler?) {
        logger.info("API: moveUserToSeat called with userID=$userID, targetIndex=$targetIndex, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Moving the local user uses moveToSeat and ignores policy. Admin moves of other users
        // take a policy that defaults to ABORT_WHEN_OCCUPIED.
        if (userID == TUIRoomEngine.getSelfInfo().userId) {
            roomEngine.moveToSeat(targetIndex, ActionCallbackAdapter(handler))
            return
        }
        // Maps the API enum to the engine enum by name, so FORCE_REPLACE becomes
        // TUIRoomDefine.MoveSeatPolicy.FORCE_REPLACE.
        val seatPolicy = when (policy ?: MoveSeatPolicy.ABORT_WHEN_OCCUPIED) {
            MoveSeatPolicy.ABORT_WHEN_OCCUPIED -> TUIRoomDefine.MoveSeatPolicy.ABORT_WHEN_OCCUPIED
            MoveSeatPolicy.FORCE_REPLACE -> TUIRoomDefine.MoveSeatPolicy.FORCE_REPLACE
            MoveSeatPolicy.SWAP_POSITION -> TUIRoomDefine.MoveSeatPolicy.SWAP_POSITION
        }
        roomEngine.moveUserToSeatByAdmin(userID, targetIndex, seatPolicy, ActionCallbackAdapter(handler))
    }

    override fun onLeaveLive(liveID: String) {
        logger.info("API: leaveRoom called with liveID=$liveID")
        // Prunes listener entries whose get() returns null; entries still reachable remain
        // registered.
        listeners.listeners.removeAll { it.get() == null }
        roomEngine.removeObserver(roomObserver)
        roomEngine.trtcCloud.removeListener(trtcListener)
    }

    internal fun updateSeatList(data: List<TUIRoomDefine.SeatFullInfo>) {
        // The layout is queried on every seat update, but canvas is overwritten only when a parsed
        // value comes back.
        val canvasResult = querySeatLayout()
        if (canvasResult != null) {
            canvas.value = canvasResult
        }
        // A seat whose userMicrophoneStatus is CLOSED_BY_ADMIN maps to allowOpenMicrophone false,
        // and any other status leaves it true. The camera fields follow the same rule, and these
        // flags feed the lock parameters built by the remote device methods.
        val seatList = data.map { info ->
            SeatInfo(
                userInfo = SeatUserInfo(
                    userID = info.userId,
                    userName = info.userName,
                    avatarURL = info.userAvatar,
                    liveID = info.roomId,
                    microphoneStatus = DeviceMapper.toDeviceStatus(info.userMicrophoneStatus),
                    allowOpenMicrophone = info.userMicrophoneStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
                    cameraStatus = DeviceMapper.toDeviceStatus(info.userCameraStatus),
                    allowOpenCamera = info.userCameraStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
                    userSuspendStatus = SuspendStatus.parse(info.userSuspendStatus)
                ),
                region = RegionInfo(
                    x = info.x,
                    y = info.y,
                    w = info.width,
                    h = info.height,
                    zorder = info.zorder
                ),
                index = info.seatIndex,
                isLocked = info.isSeatLocked
            )
        }
        // Assigning a new list makes the StateFlow emit when it differs from the previous value.
        this.seatList.value = seatList
        // The local user is not on any seat: drop pending seat requests.
        if (!data.any { it.userId == TUIRoomEngine.getSelfInfo().userId }) {
            seatRequests.value = emptyList()
        }
    }

    private fun querySeatLayout(): LiveCanvas? {
        // The request body is {"api":"querySeatLayout","params":{"roomId":liveID}}, serialized to
        // a string for callExperimentalAPI.
        val apiJson = JSONObject()
        val paramsJson = JSONObject()
        paramsJson.put("roomId", liveID)
        apiJson.put("api", "querySeatLayout")
        apiJson.put("params", paramsJson)
        return try {
            // Only the value this call returns is parsed, and the callback just logs its response.
            val result = roomEngine.callExperimentalAPI(apiJson.toString()) { response ->
                logger.info("callExperimentalAPI querySeatLayout response: $response")
            }
            logger.info("callExperimentalAPI querySeatLayout response: $result")
            // A non-String result or a thrown exception gives null, so updateSeatList keeps the
            // previous canvas.
            if (result is String) {
                LiveMappers.parseLiveCanvas(result)
            } else {
                null
            }
        } catch (e: Exception) {
            logger.error("callExperimentalAPI querySeatLayout failed, ${e.message}")
            null
        }
    }

}
