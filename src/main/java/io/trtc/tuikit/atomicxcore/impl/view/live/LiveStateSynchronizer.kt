package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 直播状态同步器
 *
 * 负责监听 AtomicXCore Store 的状态变化，并同步到 roomState 和通知观察者。
 * 通过多个挂起函数监听不同的 Store 数据流，实现状态的自动同步。
 *
 */
class LiveStateSynchronizer {

    /**
     * 房间状态，通过 LiveData 向观察者发送状态变化通知
     */
    val roomState = LiveCoreViewDefine.CoreState()

    /**
     * 当前直播间 ID
     */
    var roomId = ""

    /**
     * 协程作用域任务
     */
    lateinit var job: Job

    // 创建时即在主线程启动所有 Store 数据流的监听
    init {
        // Runs once from init, while roomId still holds its initializer value, so every store
        // below that takes roomId is created with that value; assigning roomId later does not
        // recreate them. Cancelling this job cancels all child collectors.
        job = CoroutineScope(Dispatchers.Main).launch {
            // All collectors are children of this coroutine on the main dispatcher, so LiveData
            // values are set with .value on the main thread.
            val liveListStore = LiveListStore.create()
            val coGuestStore = CoGuestStore.create(roomId)
            val liveSeatStore = LiveSeatStore.create(roomId)
            // Each collect never returns while its flow is active, so every flow needs its own
            // child coroutine; collecting two in one coroutine would block the second.
            launch { collectCurrentLive(liveListStore) }
            launch { collectSeatList(liveSeatStore) }
            launch { collectCoGuestApplicants(coGuestStore) }
            launch { collectCoGuestInvitees(coGuestStore) }
            launch { collectCoGuestConnected(coGuestStore) }
            launch { collectFrontCamera(DeviceStore.shared()) }
            launch { collectCameraStatus(DeviceStore.shared()) }
            launch { collectLocalVideoStatus(DeviceStore.shared()) }
            launch { collectMicrophoneStatus(DeviceStore.shared()) }
            // The co-host collectors share sentInvitationList, guestApplicationList and
            // coGuestUserList with the co-guest collectors, so whichever flow emits last decides
            // the shown value.
            val coHostStore = CoHostStore.create(roomId)
            launch { collectCoHostApplicant(coHostStore) }
            launch { collectCoHostInvitees(coHostStore) }
            launch { collectCoHostConnected(coHostStore) }
            val battleStore = BattleStore.create(roomId)
            launch { collectCurrentBattleInfo(battleStore) }
            launch { collectBattleUsers(battleStore) }
        }
    }

    /**
     * 收集当前直播间信息
     *
     * 监听直播间基本信息的变化，同步到 roomState。
     *
     * @param liveListStore 直播列表 Store 实例
     */
    private suspend fun collectCurrentLive(liveListStore: LiveListStore) {
        // Writes maxCoGuestCount too, which collectSeatList also writes; the latest emission of
        // either flow wins.
        liveListStore.liveState.currentLive.collect { currentLive ->
            updateRoomState(currentLive)
        }
    }

    /**
     * 收集座位列表
     *
     * @param liveSeatStore 座位 Store 实例
     */
    private suspend fun collectSeatList(liveSeatStore: LiveSeatStore) {
        // maxCoGuestCount becomes the seat count, e.g. 9 seats gives 9; an empty list gives 0.
        liveSeatStore.liveSeatState.seatList.collect { seatList ->
            (roomState.roomState.maxCoGuestCount as MutableLiveData).value = seatList.size
        }
    }

    /**
     * 收集连麦申请列表
     *
     * 监听观众的连麦申请，通知对应的 Observer。
     *
     * @param coGuestStore 连麦 Store 实例
     */
    private suspend fun collectCoGuestApplicants(coGuestStore: CoGuestStore) {
        // Replaces the whole list on each emission; an empty applicant list clears it.
        coGuestStore.coGuestState.applicants.collect { applicantList ->
            val value = roomState.guestApplicationList as MutableLiveData
            value.value = applicantList.map { applicant ->
                LiveUserInfoMapper.toRoomUserInfo(applicant)
            }
        }
    }

    /**
     * 收集连麦邀请列表
     *
     * 监听主播发出的连麦邀请，通知对应的 Observer。
     *
     * @param coGuestStore 连麦 Store 实例
     */
    private suspend fun collectCoGuestInvitees(coGuestStore: CoGuestStore) {
        coGuestStore.coGuestState.invitees.collect { inviteeList ->
            val value = roomState.sentInvitationList as MutableLiveData
            value.value = inviteeList.map { invitee ->
                LiveUserInfoMapper.toRoomUserInfo(invitee)
            }
        }
    }

    /**
     * 收集已连接的连麦用户列表
     *
     * @param coGuestStore 连麦 Store 实例
     */
    private suspend fun collectCoGuestConnected(coGuestStore: CoGuestStore) {
        coGuestStore.coGuestState.connected.collect { connectedList ->
            val value = roomState.coGuestUserList as MutableLiveData
            value.value = connectedList.map { user ->
                TUIRoomDefine.UserInfo().apply { userId = user.userID }
            }
        }
    }

    /**
     * 收集前置摄像头状态
     *
     * @param deviceStore 设备 Store 实例
     */
    private suspend fun collectFrontCamera(deviceStore: DeviceStore) {
        deviceStore.deviceState.isFrontCamera.collect { isFront ->
            val value = roomState.isCameraFront as MutableLiveData
            // A null camera facing is reported as front.
            value.value = isFront ?: true
        }
    }

    /**
     * 收集摄像头状态
     *
     * @param deviceStore 设备 Store 实例
     */
    private suspend fun collectCameraStatus(deviceStore: DeviceStore) {
        deviceStore.deviceState.cameraStatus.collect { status ->
            val value = roomState.isCameraOpened as MutableLiveData
            // Any status other than ON, including null, reads as closed.
            value.value = (status == DeviceStatus.ON)
        }
    }

    /**
     * 收集本地视频状态
     *
     * 同样监听摄像头状态，用于同步本地视频是否开启。
     *
     * @param deviceStore 设备 Store 实例
     */
    private suspend fun collectLocalVideoStatus(deviceStore: DeviceStore) {
        // Reads the same cameraStatus flow as collectCameraStatus, so isLocalVideoOpened always
        // tracks isCameraOpened.
        deviceStore.deviceState.cameraStatus.collect { status ->
            val value = roomState.isLocalVideoOpened as MutableLiveData
            value.value = (status == DeviceStatus.ON)
        }
    }

    /**
     * 收集麦克风状态
     *
     * @param deviceStore 设备 Store 实例
     */
    private suspend fun collectMicrophoneStatus(deviceStore: DeviceStore) {
        deviceStore.deviceState.microphoneStatus.collect { status ->
            val value = roomState.isMicOpened as MutableLiveData
            value.value = (status == DeviceStatus.ON)
        }
    }

    /**
     * 收集连线邀请者列表
     *
     * 监听主播发出的连线邀请，通知对应的 Observer。
     *
     * @param coHostStore 连线 Store 实例
     */
    private suspend fun collectCoHostInvitees(coHostStore: CoHostStore) {
        coHostStore.coHostState.invitees.collect { inviteeList ->
            val value = roomState.sentInvitationList as MutableLiveData
            value.value = inviteeList.map { invitee ->
                LiveUserInfoMapper.toRoomUserInfo(invitee)
            }
        }
    }

    /**
     * 收集连线申请者
     *
     * 监听接收到的连线申请，通知对应的 Observer。
     *
     * @param coHostStore 连线 Store 实例
     */
    private suspend fun collectCoHostApplicant(coHostStore: CoHostStore) {
        coHostStore.coHostState.applicant.collect { applicant ->
            val value = roomState.guestApplicationList as MutableLiveData
            // Only one co-host applicant exists at a time, so the list holds zero or one entry and
            // overwrites any co-guest applicants.
            value.value = if (applicant != null) {
                listOf(
                    LiveUserInfoMapper.toRoomUserInfo(applicant)
                )
            } else {
                emptyList()
            }
        }
    }

    /**
     * 收集已连接的连线用户列表
     *
     * @param coHostStore 连线 Store 实例
     */
    private suspend fun collectCoHostConnected(coHostStore: CoHostStore) {
        coHostStore.coHostState.connected.collect { connectedList ->
            val value = roomState.coGuestUserList as MutableLiveData
            // Only the user ID is copied; other UserInfo fields stay at their defaults.
            value.value = connectedList.map { user ->
                TUIRoomDefine.UserInfo().apply { userId = user.userID }
            }
        }
    }

    /**
     * Passes null when no battle is active, so listeners see the battle ending.
     */
    private suspend fun collectCurrentBattleInfo(battleStore: BattleStore) {
        battleStore.battleState.currentBattleInfo.collect { battleInfo ->
                LiveVoiceRoomNotificationCenter.notifyBattleIdChanged(battleInfo?.battleID)
        }
    }

    private suspend fun collectBattleUsers(battleStore: BattleStore) {
        // Users with an empty ID are dropped, e.g. IDs a, empty, b give [a, b].
        battleStore.battleState.battleUsers.collect { battleUsers ->
            val destinationUserIds = battleUsers.map { it.userID }.filter { it.isNotEmpty() }
            LiveVoiceRoomNotificationCenter.notifyTakeSeatModeChanged(destinationUserIds)
        }
    }

    // -------------------------
    // Private Helpers
    // -------------------------

    /**
     * 更新房间状态
     *
     * 将 Store 的数据同步到 roomState 和通知观察者。
     */
    private fun updateRoomState(liveInfo: LiveInfo) {
        (roomState.roomState.roomId as MutableLiveData).value = liveInfo.liveID
        (roomState.roomState.ownerInfo as MutableLiveData).value =
            LiveUserInfoMapper.toRoomUserInfo(liveInfo.liveOwner)
        (roomState.roomState.maxCoGuestCount as MutableLiveData).value = liveInfo.maxSeatCount
    }
}
