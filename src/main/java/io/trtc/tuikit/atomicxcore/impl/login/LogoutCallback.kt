/*
 * Handles the SDK's answer to a logout request. On success it sets the status to UNLOGIN and
 * completes the caller. On failure it logs, forwards the code and leaves the status unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus

internal class LogoutCallback(
    private val store: LoginStoreImpl,
    private val completionHandler: CompletionHandler?
) : V2TIMCallback {

    override fun onError(code: Int, desc: String?) {
        store.logger.sendLog(2, "Response: logout failed code=$code, desc=$desc")
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        // The status changes before the handler runs, so the caller already sees UNLOGIN.
        store.loginStatus.value = LoginStatus.UNLOGIN
        store.logger.sendLog(0, "Response: logout success")
        completionHandler?.onSuccess()
    }
}
