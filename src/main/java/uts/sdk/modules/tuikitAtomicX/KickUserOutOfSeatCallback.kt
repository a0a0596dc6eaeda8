/*
 * Forwards the outcome of removing a user from a seat to the caller's optional hooks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

internal class KickUserOutOfSeatCallback(
    private val options: KickUserOutOfSeatOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        // Failures are logged under the seat tag to the console and native logger before the fail
        // hook runs.
        console.error("$SEAT_TAG kickUserOutOfSeat failed, code: $code, desc: $desc")
        Logger.e("${SEAT_TAG}kickUserOutOfSeat failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
