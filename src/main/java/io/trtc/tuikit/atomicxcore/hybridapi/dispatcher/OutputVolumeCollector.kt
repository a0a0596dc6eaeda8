/*
 * Reports each output volume integer from a flow to DeviceDispatcher as an outputVolume event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import kotlinx.coroutines.flow.FlowCollector

internal class OutputVolumeCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<Int> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: Int) {
        val key = dispatcher.baseKey.copy(name = "outputVolume")
        // The Int goes out unchanged.
        dispatcher.dispatchEvent(key, mutableMapOf("outputVolume" to value))
    }
}
