/*
 * Bridges hybrid login requests to the native login store and room engine, answering each request
 * with one response string through the caller's callback. login and logout run two layers in
 * order: the login store first, then the room engine only from the store's success callback, so a
 * store failure ends the request before the engine is touched. setSelfInfo turns the untyped
 * profile map into a UserProfile through a JSON round trip and forwards it to the store alone.
 * Errors from either layer are passed on with their code and message.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * The context is handed to both the login store and the room engine during login.
 */
class LoginAPI(private val context: Context) {
    fun login(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Missing or mistyped parameters fall back to empty strings and 0 and are still sent to
        // the store; a bridge number such as 42.0 becomes 42 through toInt.
        val userID = params?.get("userID") as? String ?: ""
        val sdkAppID = (params?.get("sdkAppID") as? Number)?.toInt() ?: 0
        val userSig = params?.get("userSig") as? String ?: ""
        LoginStore.shared.login(context, sdkAppID, userID, userSig, object : CompletionHandler {
            override fun onSuccess() {
                // The room engine is logged in only after the login store succeeded
                TUIRoomEngine.login(context, sdkAppID, userID, userSig, object : TUIRoomDefine.ActionCallback {
                    override fun onSuccess() {
                        callback.invoke(HybridResponse.success(request.api))
                    }
                    override fun onError(errorCode: TUICommonDefine.Error?, errorMsg: String?) {
                        // A null engine error code becomes -1 and a null message becomes an empty
                        // string.
                        callback.invoke(HybridResponse.failure(request.api, errorCode?.value ?: -1, errorMsg ?: ""))
                    }
                })
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun logout(request: HybridRequest, callback: (String) -> Unit) {
        LoginStore.shared.logout(object : CompletionHandler {
            override fun onSuccess() {
                // Runs only after the store has logged out, in the same order as login.
                TUIRoomEngine.logout(object : TUIRoomDefine.ActionCallback {
                    override fun onSuccess() {
                        callback.invoke(HybridResponse.success(request.api))
                    }
                    override fun onError(errorCode: TUICommonDefine.Error?, errorMsg: String?) {
                        callback.invoke(HybridResponse.failure(request.api, errorCode?.value ?: -1, errorMsg ?: ""))
                    }
                })
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun setSelfInfo(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val userProfileRaw = params?.get("userProfile") as? Map<*, *>
        // When userProfile is absent or not a map, the cast yields null, toJson gives the JSON
        // text null, and fromJson returns null, which the check below catches.
        val userProfile = sharedGson.fromJson(sharedGson.toJson(userProfileRaw), UserProfile::class.java)
        // A missing userProfile is reported as a failure before the store is called.
        if (userProfile == null) {
            callback.invoke(HybridResponse.failure(request.api, -1, "userProfile is missing"))
            return
        }
        LoginStore.shared.setSelfInfo(userProfile, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
