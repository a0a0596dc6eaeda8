package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

/**
 * Coroutine body that synchronizes state from the DeviceStore.
 */
internal class DeviceStoreSyncLambda(
    private val outer: LiveStateSynchronizer,
    private val store: DeviceStore
) {
    /**
     * This suspends for as long as collectCameraStatus keeps collecting from the given store.
     */
    suspend fun run() {
        outer.collectCameraStatus(store)
    }
}
