/*
 * Forwards the outcome of leaving a seat to the caller's optional hooks, wrapping the failure code
 * as a UTSNumber; nothing is logged.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class LeaveSeatCallback(
    private val options: LeaveSeatOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
