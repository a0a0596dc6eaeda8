/*
 * Forwards each applicant value from the co-host state flow to the owning CoHostDispatcher as an
 * "applicant" state event, and sends the literal string "null" when there is no applicant.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

import kotlinx.coroutines.flow.FlowCollector

internal class ApplicantCollector(
    private val dispatcher: CoHostDispatcher
) : FlowCollector<SeatUserInfo?> {
    override suspend fun emit(value: SeatUserInfo?) {
        val key = dispatcher.baseKey.copy(name = "applicant")
        val data = mapOf("applicant" to (value?.let { sharedGson.toJson(it) } ?: "null"))
        dispatcher.dispatchEvent(key, data)
    }
}
