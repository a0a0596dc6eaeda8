/*
 * Exposes audience-management actions for a live room to the hybrid bridge. Each public method
 * reads liveID and its other params from the request, gets a LiveAudienceStore for that liveID
 * through LiveAudienceStore.create, and makes one store call. The CompletionHandler outcome
 * becomes a HybridResponse string tagged with the request's api name. No state is kept between
 * calls, so the methods are independent and can run in any order.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

/**
 * LiveAudience API: kickUserOutOfRoom, setAdministrator, revokeAdministrator, disableSendMessage, fetchAudienceList.
 */
internal class LiveAudienceAPI(private val context: Context) {

    /**
     * Kick a user out of the live room.
     * Params: liveID, userID
     */
    fun kickUserOutOfRoom(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        // Absent or non-string IDs become empty strings and are still passed to the store; no call
        // is skipped for missing params.
        val userID = params?.get("userID") as? String ?: ""

        LiveAudienceStore.create(liveID).kickUserOutOfRoom(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                // Store failures pass through with their code and description unchanged.
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Set administrator.
     * Params: liveID, userID
     */
    fun setAdministrator(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""

        // The store is got per request from liveID, so only the liveID in each request decides
        // which room is affected.
        LiveAudienceStore.create(liveID).setAdministrator(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Revoke administrator.
     * Params: liveID, userID
     */
    fun revokeAdministrator(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""

        LiveAudienceStore.create(liveID).revokeAdministrator(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Disable/enable send message for a user.
     * Params: liveID, userID, isDisable (boolean)
     */
    fun disableSendMessage(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // isDisable must be a real Boolean. If it is absent, or a string such as "true", false is
        // passed.
        val isDisable = params?.get("isDisable") as? Boolean ?: false

        LiveAudienceStore.create(liveID).disableSendMessage(userID, isDisable, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Fetch audience list.
     * Params: liveID
     */
    fun fetchAudienceList(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val liveID = params?.get("liveID") as? String ?: ""

        LiveAudienceStore.create(liveID).fetchAudienceList(object : CompletionHandler {
            override fun onSuccess() {
                // The reply is built from the api name alone, so no audience data comes back in
                // it.
                callback(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
