/*
 * Reacts to changes of the current live. When it matches the view's non-empty live ID, the view's
 * after-enter subscriptions are rebuilt; when the emitted live ID is empty, they are torn down.
 * Setup starts camera playback for users already publishing video. It then registers a room engine
 * observer, a battle listener and a leave-room listener, stores each one on the view, and finally
 * launches a main-thread observation coroutine.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.live.CoreStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class CurrentLiveInfoCollector(private val view: LiveCoreView, private val store: LiveListStore): FlowCollector<LiveInfo> {
    override suspend fun emit(value: LiveInfo) {
        view.logger.sendLog(0, "onCurrentLiveInfoChanged new OID:${view.oid},liveId:${view.liveID}")
        // The check reads the store's current live rather than the emitted value. An emission for
        // another room with a non-empty ID matches neither branch and leaves the existing
        // subscriptions in place.
        if (store.liveState.currentLive.value.liveID == view.liveID && view.liveID.isNotEmpty()) {
            view.logger.sendLog(0, "subscribeDataAfterEnterRoom new OID:${view.oid},liveId:${view.liveID}")
            // Drops the previous post-enter job and registrations first, so a repeated emission for
            // the same room (any change of its info) never leaves two of each side by side.
            view.unsubscribeDataAfterEnterRoom()
            //1、房间内音视频信息观察者
            //(1)订阅视频播放状态(主播/房主和连麦观众)
            LiveStoreProvider.getLiveStore().getStore<LiveSeatStore>(view.liveID).hasVideoStreamUserList.forEach { userId ->
                view.updateRemoteVideoStream(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM, true)
            }

            //(2)监听视频流回调(主播/房主和连麦观众)
            view.liveCoreViewImplObserver = LiveCoreViewRoomObserver(view)
            // The observer is kept on the view so the same instance can be removed later.
            TUIRoomEngine.sharedInstance().addObserver(view.liveCoreViewImplObserver)

            //2、pk信息订阅
            LiveStoreProvider.getLiveStore().getStore<BattleStore>(view.liveID).addBattleListener(view.BattleListenerImpl().apply {
                // The listener is stored on the view before it is registered, so the view holds
                // the same instance that the store received.
                view.battleListenerImpl = this
            })

            //3、离开房间回调
            CoreStoreProvider.getCoreStore().pendingTasks.addListener(view.LeaveRoomListenerImpl().apply {
                // The same pattern is used for the leave-room listener, which is attached to the
                // core store's pending tasks.
                view.leaveRoomListenerImpl = this
            })

            // The job is stored on the view next to the listeners; CoreViewObserveLambda runs with
            // this coroutine's scope on the main dispatcher.
            view.subscribeStateAfterEnterRoomJob = CoroutineScope(Dispatchers.Main).launch {
                CoreViewObserveLambda(view)(this)
            }
        }
        else if(value.liveID.isEmpty()){
            // An empty live ID means no room is current, so only the teardown runs and nothing is
            // re-registered.
            view.unsubscribeDataAfterEnterRoom()
        }
    }
}
