/*
 * Connects the shared live stores to a SeatController. run fetches the LiveListStore and
 * DeviceStore from LiveStoreProvider and launches one coroutine per observer in scope. Each
 * observation therefore lasts until scope is cancelled.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Store 初始化：获取 LiveListStore 与 DeviceStore，并在 [scope] 中启动各状态监听协程。
 */
internal class LiveRoomStoreInitializer(
    private val scope: CoroutineScope,
    private val controller: SeatController,
) {
    fun run() {
        val liveListStore = LiveStoreProvider.getLiveStore().getStore<LiveListStore>("")
        // Each observer gets its own coroutine, so one collector that never finishes does not hold
        // up the others.
        scope.launch { controller.observeLiveList(liveListStore) }

        val deviceStore = LiveStoreProvider.getLiveStore().getStore<DeviceStore>("")
        scope.launch { controller.observeCameraState(deviceStore) }
        scope.launch { controller.observeMicrophoneState(deviceStore) }
        scope.launch { controller.observeVideoQuality(deviceStore) }
        scope.launch { controller.observeFrontCamera(deviceStore) }
        // 本地镜像类型与前后摄像头任一变化时，重新应用本地镜像
        scope.launch {
            // combine emits once both flows have a value, then again whenever either changes, so
            // updateLocalMirror always gets the latest pair. For example, switching to the back
            // camera re-sends the current mirror type with isFrontCamera false.
            combine(
                deviceStore.deviceState.localMirrorType,
                deviceStore.deviceState.isFrontCamera,
            ) { mirrorType, isFrontCamera -> mirrorType to isFrontCamera }
                .collect { (mirrorType, isFrontCamera) -> controller.updateLocalMirror(mirrorType, isFrontCamera) }
        }
    }
}
