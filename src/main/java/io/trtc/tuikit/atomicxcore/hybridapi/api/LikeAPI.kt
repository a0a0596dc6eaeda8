/*
 * Forwards a batch like from the hybrid bridge to the LikeStore for the room named by liveID, and
 * reports success or failure back through callback as a HybridResponse string.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

/**
 * Like API: sendLike.
 */
internal class LikeAPI(private val context: Context) {

    /**
     * Send batch likes.
     * Params: liveID, count (int)
     */
    fun sendLike(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        // A missing or non-numeric count is sent as 0, and 3.8 becomes 3.
        val count = (params?.get("count") as? Number)?.toInt() ?: 0

        // The store is got from LikeStore.create on each call; the class holds none.
        LikeStore.create(liveID).sendLike(count, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
