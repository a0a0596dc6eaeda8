/*
 * Bridges co-host calls from hybrid pages to CoHostStore. Each method reads a parameter map from
 * the request through RequestParamsUtil, picks out the room IDs it needs, gets the store for its
 * own room and forwards the call. The store's CompletionHandler result becomes a success or
 * failure response string, tagged with request.api, and is passed to the caller's callback. The
 * methods share no state, and each reply arrives only when the store calls the handler.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class CoHostAPI(@Suppress("UNUSED_PARAMETER") private val context: Context) {

    fun acceptHostConnection(request: HybridRequest, callback: (String) -> Unit) {
        // params can be null, so every read below uses a safe call; a missing map gives null
        // values instead of throwing.
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        // A value that is absent or is not a String becomes null through the safe cast rather than
        // failing.
        val liveID = params?.get("liveID") as? String
        val fromHostLiveID = params?.get("fromHostLiveID") as? String

        // A missing liveID falls back to an empty room ID for CoHostStore.create, while
        // fromHostLiveID is passed on as it is, possibly null.
        CoHostStore.create(liveID ?: "").acceptHostConnection(fromHostLiveID, object : CompletionHandler {
            override fun onSuccess() {
                // Tagging the reply with request.api tells the caller which call it answers.
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                // The store's error code and description are forwarded unchanged.
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun cancelHostConnection(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        val toHostLiveID = params?.get("toHostLiveID") as? String

        CoHostStore.create(liveID ?: "").cancelHostConnection(toHostLiveID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun exitHostConnection(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String

        // Exiting needs only the caller's own room, so no other host ID is read.
        CoHostStore.create(liveID ?: "").exitHostConnection(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun rejectHostConnection(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        val fromHostLiveID = params?.get("fromHostLiveID") as? String

        CoHostStore.create(liveID ?: "").rejectHostConnection(fromHostLiveID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun requestHostConnection(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String
        // Unlike the other host IDs, this one is coerced to an empty string when it is absent.
        val targetHostLiveID = params?.get("targetHostLiveID") as? String ?: ""
        // Numbers are read as Number and then converted, so 2.0 and 2L both give 2; when the value
        // is absent, 1 is passed to parse.
        val layoutTemplate = CoHostLayoutTemplate.parse((params?.get("layoutTemplate") as? Number)?.toInt() ?: 1)
        // A fractional timeout is truncated, so 10.7 becomes 10; when the value is absent it is 0.
        val timeout = (params?.get("timeout") as? Number)?.toInt() ?: 0
        val extraInfo = params?.get("extraInfo") as? String

        CoHostStore.create(liveID ?: "").requestHostConnection(
            targetHostLiveID,
            layoutTemplate,
            timeout,
            extraInfo,
            object : CompletionHandler {
                override fun onSuccess() {
                    callback(HybridResponse.success(request.api))
                }

                override fun onFailure(code: Int, desc: String) {
                    callback(HybridResponse.failure(request.api, code, desc))
                }
            }
        )
    }
}
