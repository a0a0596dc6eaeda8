/*
 * Maps call-related requests from the hybrid bridge onto the process-wide CallStore.shared
 * instance and returns every outcome as a HybridResponse string through a single handler factory.
 * Methods that need arguments pull them from the request's parameter map and supply defaults for
 * absent or mistyped values. Accept, hangup and reject read no parameters at all. Results
 * delivered to the callback carry only success or failure with request.api, never store data.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class CallAPI(private val context: Context) {

    /**
     * Every public method builds its handler here, so any change to the response format applies to
     * all call operations at once.
     */
    private fun createCompletionHandler(request: HybridRequest, callback: (String) -> Unit): CompletionHandler =
        object : CompletionHandler {
            override fun onSuccess() { callback(HybridResponse.success(request.api)) }
            override fun onFailure(code: Int, desc: String) { callback(HybridResponse.failure(request.api, code, desc)) }
        }

    fun accept(request: HybridRequest, callback: (String) -> Unit) {
        CallStore.shared.accept(createCompletionHandler(request, callback))
    }

    fun calls(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        // Elements that are not strings are silently dropped; for example ["a", 5, "b"] yields
        // ["a","b"]. A missing list becomes empty.
        val participantIds = (params?.get("participantIds") as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
        val mediaTypeValue = (params?.get("mediaType") as? Number)?.toInt() ?: 1
        // The numeric mediaType is matched against each entry's value. With no parameter the
        // lookup uses 1, and any value that matches no entry falls back to CallMediaType.Video.
        val callMediaType = CallMediaType.entries.firstOrNull { it.value == mediaTypeValue } ?: CallMediaType.Video
        @Suppress("UNCHECKED_CAST")
        val paramsObj = (params?.get("params") as? Map<String, Any>)?.let { p ->
            val json = sharedGson.toJson(p)
            try {
                // Converts the untyped map into CallParams by round-tripping it through JSON.
                sharedGson.fromJson(json, CallParams::class.java)
            } catch (e: Exception) {
                // A failed conversion leaves paramsObj null, which is passed to the store the same
                // way as an absent params entry.
                null
            }
        }
        CallStore.shared.calls(participantIds, callMediaType, paramsObj, createCompletionHandler(request, callback))
    }

    fun deleteRecentCalls(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        // Non-string IDs are dropped, so a list of only numbers results in an empty deletion list.
        val callIdList = (params?.get("callIdList") as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
        CallStore.shared.deleteRecentCalls(callIdList, createCompletionHandler(request, callback))
    }

    fun hangup(request: HybridRequest, callback: (String) -> Unit) {
        CallStore.shared.hangup(createCompletionHandler(request, callback))
    }

    fun invite(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val participantIds = (params?.get("participantIds") as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
        @Suppress("UNCHECKED_CAST")
        val paramsObj = (params?.get("params") as? Map<String, Any>)?.let { p ->
            val json = sharedGson.toJson(p)
            try {
                sharedGson.fromJson(json, CallParams::class.java)
            } catch (e: Exception) {
                null
            }
        }
        CallStore.shared.invite(participantIds, paramsObj, createCompletionHandler(request, callback))
    }

    fun join(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        // A missing or non-string callId is sent to the store as an empty string.
        val callId = params?.get("callId") as? String ?: ""
        CallStore.shared.join(callId, createCompletionHandler(request, callback))
    }

    fun queryRecentCalls(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val cursor = params?.get("cursor") as? String ?: ""
        // Defaults to a page of 20 when count is absent. Fractional numbers are truncated, so 15.7
        // becomes 15.
        val count = (params?.get("count") as? Number)?.toInt() ?: 20
        CallStore.shared.queryRecentCalls(cursor, count, createCompletionHandler(request, callback))
    }

    fun reject(request: HybridRequest, callback: (String) -> Unit) {
        // Like accept and hangup, this method reads no parameters and acts on whatever call the
        // shared store currently holds.
        CallStore.shared.reject(createCompletionHandler(request, callback))
    }
}
