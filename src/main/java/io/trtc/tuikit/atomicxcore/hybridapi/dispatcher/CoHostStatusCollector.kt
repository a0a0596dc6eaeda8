/*
 * Forwards each co-host status to the CoHostDispatcher as a "coHostStatus" state event whose
 * payload is the status's value property rather than JSON, the same form dispatchCurrentState
 * sends.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus

import kotlinx.coroutines.flow.FlowCollector

internal class CoHostStatusCollector(
    private val dispatcher: CoHostDispatcher
) : FlowCollector<CoHostStatus> {
    override suspend fun emit(value: CoHostStatus) {
        val key = dispatcher.baseKey.copy(name = "coHostStatus")
        val data = mapOf("coHostStatus" to value.value)
        dispatcher.dispatchEvent(key, data)
    }
}
