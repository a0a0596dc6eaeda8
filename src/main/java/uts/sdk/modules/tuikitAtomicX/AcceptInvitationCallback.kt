/*
 * Routes the outcome of an accept-invitation request to the optional success or fail function in
 * AcceptInvitationOptions.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class AcceptInvitationCallback(private val options: AcceptInvitationOptions) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        // A null fail drops the failure without any notice.
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
