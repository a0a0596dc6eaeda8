/*
 * Handles the SDK's answer to a login request. On failure it logs and passes the code to the
 * caller. On success it marks the store logged in, completes the caller, then starts a profile
 * fetch.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus

internal class LoginCallback(
    private val store: LoginStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val userId: String
) : V2TIMCallback {

    override fun onError(code: Int, desc: String?) {
        store.logger.sendLog(2, "Response: login failed code=$code, desc=$desc")
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        // This is set before the handler runs, so the caller already sees LOGINED. The profile
        // arrives later through UserInfoFetchCallback and may still be null at that point.
        store.loginStatus.value = LoginStatus.LOGINED
        store.logger.sendLog(0, "Response: login success")
        completionHandler?.onSuccess()
        V2TIMManager.getInstance().getUsersInfo(
            listOf(userId),
            UserInfoFetchCallback(store)
        )
    }
}
