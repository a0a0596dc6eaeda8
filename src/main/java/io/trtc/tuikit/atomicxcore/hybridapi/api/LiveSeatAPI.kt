package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

/**
 * Live seat management APIs.
 *
 * Missing or mistyped parameters fall back to defaults instead of failing the request.
 */
class LiveSeatAPI(private val context: Context) {

    // ===== Seat Operations =====

    /**
     * Take a seat.
     * @param liveID Live stream ID
     * @param seatIndex Seat index
     */
    fun takeSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        // If the parameters cannot be read, params is null and every field below falls back to its
        // default. The request is still sent to the store.
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        // A missing or non-string liveID becomes an empty string rather than an error. The store
        // is then created for that empty ID, and any rejection comes back through onFailure.
        val liveID = params?.get("liveID") as? String ?: ""
        // Any Number is accepted and truncated, so a JSON double like 2.9 selects seat 2. A
        // missing or mistyped value silently targets seat 0 instead of failing the request.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0

        // Exactly one of onSuccess or onFailure answers the bridge, each tagged with request.api
        // so the caller can match the reply to its call.
        LiveSeatStore.create(liveID).takeSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            // The store's error code and description are passed through unchanged.
            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Leave current seat.
     * @param liveID Live stream ID
     */
    fun leaveSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        // An empty liveID is passed on as is. Leaving depends only on which store instance create
        // returns for it.
        val liveID = params?.get("liveID") as? String ?: ""

        LiveSeatStore.create(liveID).leaveSeat(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Kick a user off their seat.
     * @param liveID Live stream ID
     * @param userID Target user ID
     */
    fun kickUserOutOfSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // An empty userID is forwarded when the field is absent. The store decides whether that is
        // an error.
        val userID = params?.get("userID") as? String ?: ""

        LiveSeatStore.create(liveID).kickUserOutOfSeat(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Move a user to a different seat.
     * @param liveID Live stream ID
     * @param userID User to move
     * @param targetIndex Target seat index
     * @param policy [MoveSeatPolicy] value, defaults to 0
     */
    fun moveUserToSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // The same truncation and zero default as seatIndex apply, so a missing targetIndex moves
        // the user to seat 0.
        val targetIndex = (params?.get("targetIndex") as? Number)?.toInt() ?: 0
        // A missing or non-numeric policy becomes 0 before parsing. A fractional value such as 1.7
        // is truncated to 1 by toInt().
        val policy = MoveSeatPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 0)

        LiveSeatStore.create(liveID).moveUserToSeat(userID, targetIndex, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Lock a seat.
     * @param liveID Live stream ID
     * @param seatIndex Seat index to lock
     */
    fun lockSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // Without a seatIndex, seat 0 is locked, which may be an occupied or host seat.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0

        LiveSeatStore.create(liveID).lockSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Unlock a previously locked seat.
     * @param liveID Live stream ID
     * @param seatIndex Seat index to unlock
     */
    fun unlockSeat(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        // Without a seatIndex, seat 0 is unlocked, matching the lockSeat default.
        val seatIndex = (params?.get("seatIndex") as? Number)?.toInt() ?: 0

        LiveSeatStore.create(liveID).unlockSeat(seatIndex, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Request a remote user to open their microphone.
     * @param liveID Live stream ID
     * @param userID Target user ID
     * @param policy [DeviceControlPolicy] value, defaults to 1
     */
    fun openRemoteMicrophone(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // A missing or non-numeric policy defaults to 1, not 0 as in moveUserToSeat. Whatever
        // DeviceControlPolicy.parse does with an unknown integer decides the behaviour for
        // out-of-range values.
        val policy = DeviceControlPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 1)

        LiveSeatStore.create(liveID).openRemoteMicrophone(userID, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Close a remote user's microphone.
     * @param liveID Live stream ID
     * @param userID Target user ID
     */
    fun closeRemoteMicrophone(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""

        LiveSeatStore.create(liveID).closeRemoteMicrophone(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Request a remote user to open their camera.
     * @param liveID Live stream ID
     * @param userID Target user ID
     * @param policy [DeviceControlPolicy] value, defaults to 1
     */
    fun openRemoteCamera(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""
        // The policy default of 1 matches openRemoteMicrophone, so both device requests behave
        // alike when policy is omitted.
        val policy = DeviceControlPolicy.parse((params?.get("policy") as? Number)?.toInt() ?: 1)

        LiveSeatStore.create(liveID).openRemoteCamera(userID, policy, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Close a remote user's camera.
     * @param liveID Live stream ID
     * @param userID Target user ID
     */
    fun closeRemoteCamera(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""
        val userID = params?.get("userID") as? String ?: ""

        LiveSeatStore.create(liveID).closeRemoteCamera(userID, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    /**
     * Mute the local microphone.
     * @param liveID Live stream ID
     */
    fun muteMicrophone(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        // The liveID only selects the store instance. No seat or user parameter is read for local
        // mute.
        val liveID = params?.get("liveID") as? String ?: ""

        // Unlike the other calls, mute takes no completion handler, so success is reported right
        // away. The response only means the call returned, not that the microphone state changed.
        LiveSeatStore.create(liveID).muteMicrophone()
        callback(HybridResponse.success(request.api))
    }

    /**
     * Unmute the local microphone.
     * @param liveID Live stream ID
     */
    fun unmuteMicrophone(
        request: HybridRequest,
        callback: (String) -> Unit
    ) {
        val params = RequestParamsUtil.getRequestParams(request, "request", callback, "callback")
        val liveID = params?.get("liveID") as? String ?: ""

        // Unmute reports the outcome through its handler, so a failure reaches the caller. It is
        // not symmetric with muteMicrophone, which always answers success.
        LiveSeatStore.create(liveID).unmuteMicrophone(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
