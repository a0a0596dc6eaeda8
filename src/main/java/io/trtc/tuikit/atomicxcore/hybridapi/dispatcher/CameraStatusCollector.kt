/*
 * Relays each DeviceStatus from the camera-status flow to DeviceDispatcher as a cameraStatus
 * event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CameraStatusCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<DeviceStatus> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: DeviceStatus) {
        val key = dispatcher.baseKey.copy(name = "cameraStatus")
        // Sends the status's value field under the cameraStatus key, not the DeviceStatus object.
        dispatcher.dispatchEvent(key, mutableMapOf("cameraStatus" to value.value))
    }
}
