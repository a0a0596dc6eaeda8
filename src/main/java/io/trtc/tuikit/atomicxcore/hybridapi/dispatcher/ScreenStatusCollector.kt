/*
 * Relays each screen DeviceStatus from a flow to DeviceDispatcher as a screenStatus event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenStatusCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<DeviceStatus> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: DeviceStatus) {
        // Copies the base key with only the name changed, and the payload reuses that name.
        val key = dispatcher.baseKey.copy(name = "screenStatus")
        dispatcher.dispatchEvent(key, mutableMapOf("screenStatus" to value.value))
    }
}
