/*
 * Reports each Boolean from a flow to DeviceDispatcher as an isFrontCamera event and sends it as
 * is.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import kotlinx.coroutines.flow.FlowCollector

internal class FrontCameraCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<Boolean> {
    /**
     * The suspend modifier comes from the FlowCollector override.
     */
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: Boolean) {
        val key = dispatcher.baseKey.copy(name = "isFrontCamera")
        dispatcher.dispatchEvent(key, mutableMapOf("isFrontCamera" to value))
    }
}
