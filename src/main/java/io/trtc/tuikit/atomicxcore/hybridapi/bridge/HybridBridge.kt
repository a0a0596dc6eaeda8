/*
 * Entry point for the hybrid layer. It passes one ChatStoreManager to both the event manager and
 * the API manager, forwards API calls, and parses JSON listener keys into HybridListenerKey
 * objects for EventManager.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import android.util.Log

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

private const val TAG = "HybridBridge-kt"

class HybridBridge(
    private val appContext: Context,
    eventEmitter: (String, String) -> Unit
) {
    /**
     * Built first because both managers below take this same instance.
     */
    private val chatStoreManager = ChatStoreManager(appContext, eventEmitter)
    private val eventManager = EventManager(chatStoreManager, eventEmitter)
    private val apiManager = APIManager(appContext, chatStoreManager)

    fun callAPI(json: String, callback: (String) -> Unit) = apiManager.callAPI(json, callback)

    fun addListener(key: String) {
        // Malformed JSON, or a null parse result, ends the call quietly before anything is logged.
        val listenerKey = try {
            sharedGson.fromJson(key, HybridListenerKey::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        Log.d(TAG, "addListener for key: $key")
        eventManager.addListener(listenerKey)
    }

    fun removeListener(key: String) {
        val listenerKey = try {
            sharedGson.fromJson(key, HybridListenerKey::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        Log.d(TAG, "removeListener for key: $key")
        eventManager.removeListener(listenerKey)
    }
}
