/*
 * Passes the outcome of a seat-taking request to the caller's options; success calls the optional
 * success function with no arguments.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

/**
 * Take seat callback implementation
 * Handles seat taking results and errors
 */
internal class TakeSeatCallback(private val options: TakeSeatOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		// Failures are logged to the console and the Logger before the code and description are
		// forwarded to fail.
		console.error("${SEAT_TAG} takeSeat failed, code: ${code}, desc: ${desc}")
		Logger.e("${SEAT_TAG}takeSeat failed, code: ${code}, desc: ${desc}")
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
