package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

/**
 * Coroutine body that synchronizes state from the DeviceStore.
 */
internal class DeviceStoreResetLambda(
    private val outer: LiveStateSynchronizer,
    private val store: DeviceStore
) {
    /**
     * This suspends for as long as collectDeviceStatus keeps collecting from the given store.
     */
    suspend fun run() {
        outer.collectDeviceStatus(store)
    }
}
