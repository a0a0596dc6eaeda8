/*
 * Turns each microphone DeviceError from a flow into a microphoneLastError event on
 * DeviceDispatcher.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import kotlinx.coroutines.flow.FlowCollector

internal class MicrophoneLastErrorCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<DeviceError> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: DeviceError) {
        val key = dispatcher.baseKey.copy(name = "microphoneLastError")
        // The payload holds the error's value field under the same string that names the event.
        dispatcher.dispatchEvent(key, mutableMapOf("microphoneLastError" to value.value))
    }
}
