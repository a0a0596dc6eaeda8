/*
 * Forwards each NetworkInfo from a flow to DeviceDispatcher as a networkInfo event.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkInfoCollector(
    private val dispatcher: DeviceDispatcher,
    ) : FlowCollector<NetworkInfo> {
    @Suppress("RedundantSuspendModifier")
    override suspend fun emit(value: NetworkInfo) {
        val key = dispatcher.baseKey.copy(name = "networkInfo")
        // Unlike the other collectors here, the whole object is serialized to a JSON string
        // through sharedGson before it is dispatched.
        dispatcher.dispatchEvent(key, mutableMapOf("networkInfo" to sharedGson.toJson(value)))
    }
}
