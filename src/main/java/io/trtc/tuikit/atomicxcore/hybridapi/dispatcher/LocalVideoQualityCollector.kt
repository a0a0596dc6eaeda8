/*
 * Forwards each VideoQuality from a flow to DeviceDispatcher as a localVideoQuality event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import kotlinx.coroutines.flow.FlowCollector

internal class LocalVideoQualityCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<VideoQuality> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: VideoQuality) {
        // Copies the dispatcher's base key and replaces only its name, so the other key fields
        // stay shared.
        val key = dispatcher.baseKey.copy(name = "localVideoQuality")
        dispatcher.dispatchEvent(key, mutableMapOf("localVideoQuality" to value.value))
    }
}
