/*
 * Passes the outcome of a self-info update to the caller's options; success calls the optional
 * success function with no arguments.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

/**
 * Set self info callback implementation
 * Handles self info setting results and errors
 */
internal class SetSelfInfoCallback(private val options: SetSelfInfoOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		// Failures are written to the console and the Logger, then the code and description go to
		// fail.
		console.error("${RTC_TAG} setSelfInfo failed, code: ${code}, desc: ${desc}")
		Logger.e("${RTC_TAG}setSelfInfo failed, code: ${code}, desc: ${desc}")
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
