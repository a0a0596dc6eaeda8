/*
 * Bridges hybrid gift requests to GiftStore: each method reads arguments from the request's
 * parameter map, calls the store obtained for the given liveID, and answers through the callback
 * with a HybridResponse string tagged with the request's api. Missing or mistyped parameters
 * become an empty string or zero.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class GiftAPI(private val context: Context) {

    fun refreshUsableGifts(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""

        // The reply is sent from the completion handler, not on return from this method.
        GiftStore.create(liveID).refreshUsableGifts(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun sendGift(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val giftID = params?.get("giftID") as? String ?: ""
        // Any numeric type is accepted and truncated, so 2.0 or 2.7 both send 2; a missing count
        // becomes 0.
        val count = (params?.get("count") as? Number)?.toInt() ?: 0

        GiftStore.create(liveID).sendGift(giftID, count, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun setLanguage(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val language = params?.get("language") as? String ?: ""

        GiftStore.create(liveID).setLanguage(language)
        // Success is reported right after setLanguage returns, with no result from the store to
        // check.
        callback(HybridResponse.success(request.api))
    }
}
