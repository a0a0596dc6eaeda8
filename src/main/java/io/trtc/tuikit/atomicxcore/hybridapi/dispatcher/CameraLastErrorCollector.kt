/*
 * Turns each DeviceError emitted by a flow into a cameraLastError event on DeviceDispatcher.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import kotlinx.coroutines.flow.FlowCollector

internal class CameraLastErrorCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<DeviceError> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: DeviceError) {
        // Copies the shared base key and changes only its name; the payload map reuses that same
        // string.
        val key = dispatcher.baseKey.copy(name = "cameraLastError")
        dispatcher.dispatchEvent(key, mutableMapOf("cameraLastError" to value.value))
    }
}
