/*
 * Forwards the outcome of a seat invitation to the caller's optional hooks, wrapping the failure
 * code as a UTSNumber; nothing is logged.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class InviteToSeatCallback(
    private val options: InviteToSeatOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
