/*
 * Reports each capture volume integer from a flow to DeviceDispatcher as a captureVolume event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import kotlinx.coroutines.flow.FlowCollector

internal class CaptureVolumeCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<Int> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: Int) {
        val key = dispatcher.baseKey.copy(name = "captureVolume")
        // The Int is passed through unchanged, with no range check.
        dispatcher.dispatchEvent(key, mutableMapOf("captureVolume" to value))
    }
}
