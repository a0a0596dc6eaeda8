/*
 * Forwards each connected-user list to the CoHostDispatcher as a "connected" state event,
 * Gson-encoding the whole list into one string, so an empty list arrives as "[]".
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedCollector(
    private val dispatcher: CoHostDispatcher
) : FlowCollector<List<SeatUserInfo>> {
    override suspend fun emit(value: List<SeatUserInfo>) {
        val key = dispatcher.baseKey.copy(name = "connected")
        val data = mapOf("connected" to sharedGson.toJson(value))
        dispatcher.dispatchEvent(key, data)
    }
}
