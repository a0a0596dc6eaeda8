/*
 * Forwards a logout result to the caller's optional hooks, wrapping the failure code as a
 * UTSNumber; nothing is logged.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class LogoutCallback(
    private val options: LogoutOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
