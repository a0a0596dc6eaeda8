/*
 * Forwards the outcome of leaving a live session to the caller's optional hooks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

internal class LeaveLiveCallback(
    private val options: LeaveLiveOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        // Failures are logged under the live tag to the console and native logger first.
        console.error("$LIVE_TAG leaveLive failed, code: $code, desc: $desc")
        Logger.e("${LIVE_TAG}leaveLive failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
