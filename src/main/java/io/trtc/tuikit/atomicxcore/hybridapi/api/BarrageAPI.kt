/*
 * Bridges barrage requests to a BarrageStore obtained per call from the requested liveID, using an
 * empty string when liveID is missing. Local tips are added synchronously and answered at once.
 * Custom and text messages are sent asynchronously and answer through a CompletionHandler, which
 * passes the store's error code and description on failure. Extension info is reduced to string
 * pairs before sending.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class BarrageAPI(private val context: Context) {

    fun appendLocalTip(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val liveID = requestParams?.get("liveID") as? String ?: ""

        val messageMap = requestParams?.get("message") as? Map<*, *>
        // The message object is written back to JSON and read into a Barrage so Gson fills fields
        // by name; a missing map and a parse failure both fall back to an empty Barrage(), so a
        // tip is still appended.
        val barrage = if (messageMap != null) {
            val messageJson = sharedGson.toJson(messageMap)
            try {
                sharedGson.fromJson(messageJson, Barrage::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        } ?: Barrage()

        BarrageStore.create(liveID).appendLocalTip(barrage)
        callback(HybridResponse.success(request.api))
    }

    fun sendCustomMessage(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val liveID = requestParams?.get("liveID") as? String ?: ""
        val businessID = requestParams?.get("businessID") as? String ?: ""
        val data = requestParams?.get("data") as? String ?: ""

        // The callback fires from the handler rather than here, so the response waits until the
        // send completes or fails.
        BarrageStore.create(liveID).sendCustomMessage(businessID, data, object : CompletionHandler {
            override fun onSuccess() = callback(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback(HybridResponse.failure(request.api, code, desc))
        })
    }

    fun sendTextMessage(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val liveID = requestParams?.get("liveID") as? String ?: ""
        val text = requestParams?.get("text") as? String ?: ""

        val extRaw = requestParams?.get("extensionInfo")
        // Extension info may arrive as an object or as a JSON string; from either, entries whose
        // key or value is not a string are dropped, and any other type sends null.
        val extensionMap: Map<*, *>? = when (extRaw) {
            is Map<*, *> -> extRaw
            is String -> {
                try {
                    // Malformed JSON sends null instead of failing the request.
                    sharedGson.fromJson(extRaw, Map::class.java) as? Map<*, *>
                } catch (e: Exception) {
                    null
                }
            }
            else -> null
        }
        // Gson reads JSON numbers into a Map as Double, so a string such as
        // {"level":3,"tag":"vip"} keeps only tag=vip; an empty object gives an empty map rather
        // than null.
        val extensionInfo: Map<String, String>? = extensionMap?.entries?.mapNotNull { (k, v) ->
            if (k is String && v is String) k to v else null
        }?.toMap()

        BarrageStore.create(liveID).sendTextMessage(text, extensionInfo, object : CompletionHandler {
            override fun onSuccess() = callback(HybridResponse.success(request.api))
            override fun onFailure(code: Int, desc: String) = callback(HybridResponse.failure(request.api, code, desc))
        })
    }
}
