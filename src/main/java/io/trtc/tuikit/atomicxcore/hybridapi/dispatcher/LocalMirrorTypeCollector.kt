/*
 * Relays each MirrorType change to DeviceDispatcher as a localMirrorType event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import kotlinx.coroutines.flow.FlowCollector

internal class LocalMirrorTypeCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<MirrorType> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: MirrorType) {
        val key = dispatcher.baseKey.copy(name = "localMirrorType")
        // Sends the mirror type's value field rather than the MirrorType object itself.
        dispatcher.dispatchEvent(key, mutableMapOf("localMirrorType" to value.value))
    }
}
