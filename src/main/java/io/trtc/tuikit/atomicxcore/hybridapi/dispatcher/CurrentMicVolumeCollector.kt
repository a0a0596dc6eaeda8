/*
 * Forwards each microphone volume integer from a flow to DeviceDispatcher as a currentMicVolume
 * event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentMicVolumeCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<Int> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: Int) {
        // Only the name of the base key is replaced for this event.
        val key = dispatcher.baseKey.copy(name = "currentMicVolume")
        dispatcher.dispatchEvent(key, mutableMapOf("currentMicVolume" to value))
    }
}
