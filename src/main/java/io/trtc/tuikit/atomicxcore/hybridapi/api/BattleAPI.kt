/*
 * Turns battle requests arriving through the hybrid bridge into calls on the BattleStore for one
 * live room, and reports each outcome back through the caller's callback as a HybridResponse
 * string. Every method follows the same path. It reads the request's parameter map, tolerating a
 * null map, and takes liveID to obtain the store through BattleStore.create. It coerces the
 * remaining parameters into typed values with fallbacks, then hands the store a handler that
 * forwards success or failure. The class keeps no state between calls, so methods can be invoked
 * in any order.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class BattleAPI(private val context: Context) {

    /**
     * The liveID falls back to an empty string before reaching BattleStore.create. The battleID is
     * not defaulted, so a missing or non-string value reaches acceptBattle as null.
     */
    fun acceptBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        // Tagging both outcomes with request.api lets the caller match the response string to the
        // request that produced it.
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() { callback(HybridResponse.success(request.api)) }
            override fun onFailure(code: Int, desc: String) { callback(HybridResponse.failure(request.api, code, desc)) }
        }
        BattleStore.create(liveID ?: "").acceptBattle(battleID, completionHandler)
    }

    fun cancelBattleRequest(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        // The user list may arrive as a list or as a JSON array string
        @Suppress("UNCHECKED_CAST")
        val userIDList: List<String> = when (val rawList = params?.get("userIDList")) {
            is List<*> -> rawList.mapNotNull { it as? String }
            is String -> (try {
                // A JSON array string such as ["u1","u2"] is parsed by Gson into a raw List, which
                // the unchecked cast then treats as a list of user IDs.
                sharedGson.fromJson(rawList, List::class.java)
            } catch (e: Exception) {
                // Malformed JSON does not fail the request. It turns into null, and then into an
                // empty user list, so the store is still called.
                null
            } as List<String>?) ?: emptyList()
            else -> emptyList()
        }
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() { callback(HybridResponse.success(request.api)) }
            override fun onFailure(code: Int, desc: String) { callback(HybridResponse.failure(request.api, code, desc)) }
        }
        BattleStore.create(liveID ?: "").cancelBattleRequest(battleID, userIDList, completionHandler)
    }

    /**
     * Uses the same parameter handling as acceptBattle. The store receives an empty liveID or a
     * null battleID when those values are absent.
     */
    fun exitBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() { callback(HybridResponse.success(request.api)) }
            override fun onFailure(code: Int, desc: String) { callback(HybridResponse.failure(request.api, code, desc)) }
        }
        BattleStore.create(liveID ?: "").exitBattle(battleID, completionHandler)
    }

    /**
     * Forwards the rejection of a battle, with both outcomes relayed to the callback unchanged.
     */
    fun rejectBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val liveID = params?.get("liveID") as? String
        val battleID = params?.get("battleID") as? String
        val completionHandler = object : CompletionHandler {
            override fun onSuccess() { callback(HybridResponse.success(request.api)) }
            override fun onFailure(code: Int, desc: String) { callback(HybridResponse.failure(request.api, code, desc)) }
        }
        BattleStore.create(liveID ?: "").rejectBattle(battleID, completionHandler)
    }

    fun requestBattle(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.getRequestParams()
        val liveID = params?.get("liveID") as? String
        // A config that is present but not a map is ignored, the same as a missing one.
        @Suppress("UNCHECKED_CAST")
        val configMap = params?.get("config") as? Map<String, Any>
        val config = configMap?.let {
            // Re-serializing the untyped map and parsing it as BattleConfig lets Gson match the
            // map's keys to BattleConfig's fields by name.
            val j = sharedGson.toJson(it)
            try {
                sharedGson.fromJson(j, BattleConfig::class.java)
            } catch (e: Exception) {
                // A conversion error yields null, and the elvis below substitutes a default
                // BattleConfig(), so the request still goes out.
                null
            }
        } ?: BattleConfig()
        // The user list may arrive as a list or as a JSON array string
        @Suppress("UNCHECKED_CAST")
        val userIDList: List<String> = when (val rawList = params?.get("userIDList")) {
            is List<*> -> rawList.mapNotNull { it as? String }
            is String -> (try {
                sharedGson.fromJson(rawList, List::class.java)
            } catch (e: Exception) {
                null
            } as List<String>?) ?: emptyList()
            else -> emptyList()
        }
        // Any JSON number is accepted and truncated; for example 30.0 becomes 30. A missing value,
        // or one sent as a string like "30", becomes 0.
        val timeout = (params?.get("timeout") as? Number)?.toInt() ?: 0
        val battleRequestCallback = object : BattleRequestCallback {
            override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
                // The battleInfo is placed in the response as a JSON text string nested in the
                // data map, while resultMap is passed as a map.
                val infoJson = sharedGson.toJson(battleInfo)
                callback(HybridResponse.success(request.api, mapOf("battleInfo" to infoJson, "resultMap" to resultMap)))
            }
            override fun onError(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        }
        BattleStore.create(liveID ?: "").requestBattle(config, userIDList, timeout, battleRequestCallback)
    }
}
