/*
 * Exposes co-guest operations, such as applying for a seat, inviting, accepting, rejecting and
 * disconnecting, to a hybrid bridge. Each method reads loosely typed parameters from a
 * HybridRequest, calls the matching operation on the CoGuestStore obtained for the request's
 * liveID, and reports the result through a string callback. Parameters are read with safe casts,
 * so a missing or wrongly typed value becomes a default (an empty string, -1 or 0) or null instead
 * of throwing. Each CompletionHandler turns onSuccess into HybridResponse.success and onFailure
 * into HybridResponse.failure with the code and description. Both replies are tagged with
 * request.api so the caller can match them. The methods share no mutable state.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class CoGuestAPI(private val context: Context) {

    /**
     * Forwards userID unchanged, so a missing or non-string userID reaches the store's
     * acceptApplication as null; what happens then is decided by the store.
     */
    fun acceptApplication(request: HybridRequest, callback: (String) -> Unit) {
        // Every lookup on p is null-safe: if getRequestParams yields null, liveID below becomes an
        // empty string and the store call still goes ahead.
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        val userID = p?.get("userID") as? String
        CoGuestStore.create(liveID).acceptApplication(userID, object : CompletionHandler {
            override fun onSuccess() {
                // The reply is sent from the completion handler, once the store reports success or
                // failure, rather than directly by this method.
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun acceptInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        val inviterID = p?.get("inviterID") as? String
        CoGuestStore.create(liveID).acceptInvitation(inviterID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun applyForSeat(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        // Any Number type is accepted and toInt truncates, so 2.0 and 2.9 both give seat 2. A
        // missing value, or a string such as "2", fails the cast and gives -1.
        val seatIndex = (p?.get("seatIndex") as? Number)?.toInt() ?: -1
        // A missing or non-numeric timeout becomes 0; how 0 is treated is left to the store.
        val timeout = (p?.get("timeout") as? Number)?.toInt() ?: 0
        val extraInfo = p?.get("extraInfo") as? String
        CoGuestStore.create(liveID).applyForSeat(seatIndex, timeout, extraInfo, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun cancelApplication(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        // Only liveID is read, because the store's cancelApplication takes no user argument.
        CoGuestStore.create(liveID).cancelApplication(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun cancelInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        // Unlike inviterID in the invitation replies, inviteeID falls back to an empty string
        // rather than null.
        val inviteeID = p?.get("inviteeID") as? String ?: ""
        CoGuestStore.create(liveID).cancelInvitation(inviteeID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun disconnect(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        // As with cancelApplication, the store call needs nothing but liveID, so no other
        // parameter is read.
        CoGuestStore.create(liveID).disconnect(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun inviteToSeat(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        val inviteeID = p?.get("inviteeID") as? String ?: ""
        // This uses the same conversion as applyForSeat: 1.0 gives seat 1, and an absent or
        // non-numeric value gives -1.
        val seatIndex = (p?.get("seatIndex") as? Number)?.toInt() ?: -1
        val timeout = (p?.get("timeout") as? Number)?.toInt() ?: 0
        val extraInfo = p?.get("extraInfo") as? String
        CoGuestStore.create(liveID).inviteToSeat(inviteeID, seatIndex, timeout, extraInfo, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Mirrors acceptApplication, passing a possibly null userID to rejectApplication with the same
     * success and failure replies.
     */
    fun rejectApplication(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        val userID = p?.get("userID") as? String
        CoGuestStore.create(liveID).rejectApplication(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun rejectInvitation(request: HybridRequest, callback: (String) -> Unit) {
        val p = getRequestParams(request, callback)
        val liveID = p?.get("liveID") as? String ?: ""
        // inviterID stays null when it is absent or not a string, just as in acceptInvitation.
        val inviterID = p?.get("inviterID") as? String
        CoGuestStore.create(liveID).rejectInvitation(inviterID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
