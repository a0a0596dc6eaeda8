/*
 * Connects calls from a web page to the shared LiveListStore. Each method reads its arguments with
 * RequestParamsUtil.getRequestParams and turns loosely typed JSON values (maps, lists, strings,
 * numbers) into the store's Kotlin types. It then calls the matching store operation and answers
 * through the String callback with HybridResponse.success or failure, tagged with request.api and
 * with any result serialized by sharedGson. Every method except reset answers asynchronously from
 * the store's completion handler. The class keeps only the Context it is built with, and all live
 * state sits in LiveListStore.shared().
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * LiveListAPI — H5 ↔ LiveListStore bridge
 */
class LiveListAPI(private val context: Context) {
    
    /**
     * Creates a live room from the optional liveInfo object and returns the store's LiveInfo,
     * serialized, as the success payload.
     */
    fun createLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        // A liveInfo that is missing or not a JSON object, such as a string or a list, is treated
        // as absent.
        val liveInfoParam = params?.get("liveInfo") as? Map<*, *>
        // When the map is absent or fails to parse, a LiveInfo with only the 9-seat dynamic video
        // grid template is used, so bad input still creates a room instead of failing here.
        val liveInfo: LiveInfo = liveInfoParam?.let {
            // The generic map is written back to JSON and parsed as LiveInfo, so Gson matches its
            // field names; any parse exception becomes null and falls through to the default.
            val json = sharedGson.toJson(it)
            try {
                sharedGson.fromJson(json, LiveInfo::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)

        LiveListStore.shared().createLive(liveInfo, object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                // The payload is the LiveInfo the store hands back, not the one built from the
                // request.
                callback.invoke(HybridResponse.success(request.api, sharedGson.toJson(liveInfo)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Ends the current live through the store, which takes no ID, and returns the store's
     * statistics serialized as the success payload.
     */
    fun endLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String

        LiveListStore.shared().endLive(object : StopLiveCompletionHandler {
            override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
                callback.invoke(HybridResponse.success(request.api, sharedGson.toJson(statisticsData)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Asks the store for a page of lives; success carries only the api name and no list data.
     */
    fun fetchLiveList(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String
        // A missing or non-string cursor is passed to the store as null.
        val cursor = params?.get("cursor") as? String
        // JSON numbers can arrive as Double, so any Number is accepted and truncated: 10.0 gives
        // 10 and 15.7 gives 15; a missing or non-numeric count gives 20.
        val count = (params?.get("count") as? Number)?.toInt() ?: 20

        LiveListStore.shared().fetchLiveList(cursor, count, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun joinLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        // A missing or non-string liveID is passed to the store as an empty string rather than
        // rejected here.
        val liveId = params?.get("liveID") as? String ?: ""

        LiveListStore.shared().joinLive(liveId, object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                callback.invoke(HybridResponse.success(request.api, sharedGson.toJson(liveInfo)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Leaves the current live through a store call that takes no ID; success has no payload.
     */
    fun leaveLive(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String

        LiveListStore.shared().leaveLive(object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    fun queryMetaData(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String

        // keys may be a list, with non-string items dropped (["a",1] gives ["a"]), or a JSON array
        // string; any other type, or malformed JSON, gives an empty list that is still sent to the
        // store.
        val keys: List<String> = when (val keysParam = params?.get("keys")) {
            is List<*> -> keysParam.mapNotNull { it as? String }
            is String -> {
                // Gson parses the string into a raw List, and its element types are not checked
                // here.
                try {
                    @Suppress("UNCHECKED_CAST")
                    (sharedGson.fromJson(keysParam, List::class.java) as? List<String>) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }
            else -> emptyList()
        }

        LiveListStore.shared().queryMetaData(keys, object : MetaDataCompletionHandler {
            override fun onSuccess(metaData: HashMap<String, String>) {
                callback.invoke(HybridResponse.success(request.api, sharedGson.toJson(metaData)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Resets the store and replies at once, without reading params and with no failure path.
     */
    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        LiveListStore.shared().reset()
        callback.invoke(HybridResponse.success(request.api))
    }
    
    /**
     * Sends the parsed LiveInfo together with a list of ModifyFlag values to the store; success
     * has no payload.
     */
    fun updateLiveInfo(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String

        val liveInfoParam = params?.get("liveInfo") as? Map<*, *>
        // Parsed the same way as in createLive, including the 9-seat default on missing or
        // malformed input.
        val liveInfo: LiveInfo = liveInfoParam?.let {
            val json = sharedGson.toJson(it)
            try {
                sharedGson.fromJson(json, LiveInfo::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)

        // Each flag can be given by enum name or by ordinal; unknown names, out-of-range ordinals
        // and items of other types are dropped, and a non-list value gives an empty list.
        val modifyFlagList: List<LiveInfo.ModifyFlag> = when (val flagParam = params?.get("modifyFlagList")) {
            is List<*> -> flagParam.mapNotNull { item ->
                when (item) {
                    is String -> {
                        try {
                            // valueOf matches names exactly and throws IllegalArgumentException
                            // for an unknown name, which is mapped to null.
                            LiveInfo.ModifyFlag.valueOf(item)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                    }
                    is Number -> {
                        try {
                            // The ordinal indexes values() after truncation, so 1.9 picks the
                            // second constant; getOrNull returns null for a negative or too-large
                            // index.
                            LiveInfo.ModifyFlag.values().getOrNull(item.toInt())
                        } catch (e: Exception) {
                            null
                        }
                    }
                    else -> null
                }
            }
            else -> emptyList()
        }

        LiveListStore.shared().updateLiveInfo(liveInfo, modifyFlagList, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
    
    /**
     * Sends only String-to-String metadata entries to the store; success has no payload.
     */
    fun updateLiveMetaData(request: HybridRequest, callback: (String) -> Unit) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")

        params?.get("liveID") as? String

        // metaData may be an object or a JSON string of one; malformed JSON or any other type
        // gives an empty map. Only String-to-String entries survive; for example {"a":"x","b":1}
        // becomes {"a":"x"}.
        val rawMetaData: Map<*, *>? = when (val dataParam = params?.get("metaData")) {
            is Map<*, *> -> dataParam
            is String -> {
                try {
                    // Gson parses JSON numbers into this untyped map as Double, which is why the
                    // String filter below drops them.
                    sharedGson.fromJson(dataParam, HashMap::class.java) as? Map<*, *>
                } catch (e: Exception) {
                    null
                }
            }
            else -> null
        }
        // A fresh map is always built, so an empty map is still sent when no valid entries were
        // supplied.
        val metaData = HashMap<String, String>().also { map ->
            rawMetaData?.forEach { (k, v) ->
                if (k is String && v is String) map[k] = v
            }
        }

        LiveListStore.shared().updateLiveMetaData(metaData, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
