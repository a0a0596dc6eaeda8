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
        job = startCollecting()
    }

    /**
     * Follows the stores of liveId from now on: the collectors of the stores of the previous ID
     * stop and new ones start.
     */
    internal fun initializeCoreStore(liveId: String) {
        roomId = liveId
        job.cancel()
        job = startCollecting()
    }

    /**
     * The stores that take roomId are those of its value now. Cancelling the returned job cancels
     * all child collectors.
     */
    private fun startCollecting(): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            // All collectors are children of this coroutine on the main dispatcher, so LiveData
            // values are set with .value on the main thread.
            val liveListStore = LiveListStore.shared()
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
    internal suspend fun collectCurrentLive(liveListStore: LiveListStore) {
        liveListStore.liveState.currentLive.collect(LiveInfoCollector(this))
    }

    /**
     * 收集座位列表
     *
     * @param liveSeatStore 座位 Store 实例
     */
    internal suspend fun collectSeatList(liveSeatStore: LiveSeatStore) {
        liveSeatStore.liveSeatState.seatList.collect(SeatListCollector(this))
    }

    /**
     * 收集连麦申请列表
     *
     * 监听观众的连麦申请，通知对应的 Observer。
     *
     * @param coGuestStore 连麦 Store 实例
     */
    internal suspend fun collectCoGuestApplicants(coGuestStore: CoGuestStore) {
        coGuestStore.coGuestState.applicants.collect(ApplicantListCollector(this))
    }

    /**
     * 收集连麦邀请列表
     *
     * 监听主播发出的连麦邀请，通知对应的 Observer。
     *
     * @param coGuestStore 连麦 Store 实例
     */
    internal suspend fun collectCoGuestInvitees(coGuestStore: CoGuestStore) {
        coGuestStore.coGuestState.invitees.collect(InviteeListCollector(this))
    }

    /**
     * 收集已连接的连麦用户列表
     *
     * @param coGuestStore 连麦 Store 实例
     */
    internal suspend fun collectCoGuestConnected(coGuestStore: CoGuestStore) {
        coGuestStore.coGuestState.connected.collect(CoGuestConnectedUserListCollector(this))
    }

    /**
     * 收集前置摄像头状态
     *
     * @param deviceStore 设备 Store 实例
     */
    internal suspend fun collectFrontCamera(deviceStore: DeviceStore) {
        deviceStore.deviceState.isFrontCamera.collect(FrontCameraCollector(this))
    }

    /**
     * 收集摄像头状态
     *
     * @param deviceStore 设备 Store 实例
     */
    internal suspend fun collectCameraStatus(deviceStore: DeviceStore) {
        deviceStore.deviceState.cameraStatus.collect(CameraOpenedCollector(this))
    }

    /**
     * 收集本地视频状态
     *
     * 同样监听摄像头状态，用于同步本地视频是否开启。
     *
     * @param deviceStore 设备 Store 实例
     */
    internal suspend fun collectLocalVideoStatus(deviceStore: DeviceStore) {
        deviceStore.deviceState.cameraStatus.collect(CameraStateCollector(this))
    }

    /**
     * 收集麦克风状态
     *
     * @param deviceStore 设备 Store 实例
     */
    internal suspend fun collectMicrophoneStatus(deviceStore: DeviceStore) {
        deviceStore.deviceState.microphoneStatus.collect(MicrophoneStatusCollector(this))
    }

    /**
     * 收集连线邀请者列表
     *
     * 监听主播发出的连线邀请，通知对应的 Observer。
     *
     * @param coHostStore 连线 Store 实例
     */
    internal suspend fun collectCoHostInvitees(coHostStore: CoHostStore) {
        coHostStore.coHostState.invitees.collect(SentRequestListCollector(this))
    }

    /**
     * 收集连线申请者
     *
     * 监听接收到的连线申请，通知对应的 Observer。
     *
     * @param coHostStore 连线 Store 实例
     */
    internal suspend fun collectCoHostApplicant(coHostStore: CoHostStore) {
        coHostStore.coHostState.applicant.collect(ConnectionRequestCollector(this))
    }

    /**
     * 收集已连接的连线用户列表
     *
     * @param coHostStore 连线 Store 实例
     */
    internal suspend fun collectCoHostConnected(coHostStore: CoHostStore) {
        coHostStore.coHostState.connected.collect(ConnectedUserListCollector(this))
    }

    /**
     * Passes null when no battle is active, so listeners see the battle ending.
     */
    internal suspend fun collectCurrentBattleInfo(battleStore: BattleStore) {
        battleStore.battleState.currentBattleInfo.collect(BattleIdCollector(this))
    }

    internal suspend fun collectBattleUsers(battleStore: BattleStore) {
        battleStore.battleState.battleUsers.collect(BattlingUserListCollector(this))
    }

    // -------------------------
    // Private Helpers
    // -------------------------

    /**
     * 更新房间状态
     *
     * 将 Store 的数据同步到 roomState 和通知观察者。
     */
    internal fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        (roomState.roomState.roomId as MutableLiveData).value = liveInfo.liveID
        (roomState.roomState.ownerInfo as MutableLiveData).value =
            LiveUserInfoMapper.toRoomUserInfo(liveInfo.liveOwner)
        (roomState.roomState.maxCoGuestCount as MutableLiveData).value = liveInfo.maxSeatCount
    }
}
