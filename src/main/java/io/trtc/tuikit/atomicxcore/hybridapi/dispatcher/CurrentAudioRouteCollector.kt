/*
 * Relays each AudioRoute change to DeviceDispatcher as a currentAudioRoute event that carries the
 * route's value field.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentAudioRouteCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<AudioRoute> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: AudioRoute) {
        // The event name and the payload key use the same string.
        val key = dispatcher.baseKey.copy(name = "currentAudioRoute")
        dispatcher.dispatchEvent(key, mutableMapOf("currentAudioRoute" to value.value))
    }
}
