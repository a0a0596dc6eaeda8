/*
 * Relays each microphone DeviceStatus from a flow to DeviceDispatcher as a microphoneStatus event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

internal class MicrophoneStatusCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<DeviceStatus> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: DeviceStatus) {
        val key = dispatcher.baseKey.copy(name = "microphoneStatus")
        // Only the status's value field is sent, keyed by the event name.
        dispatcher.dispatchEvent(key, mutableMapOf("microphoneStatus" to value.value))
    }
}
