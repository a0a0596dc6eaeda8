/*
 * Passes the outcome of an open-remote-microphone request to the caller's options; success calls
 * the optional success function with no arguments.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

/**
 * Open remote microphone callback implementation
 */
internal class OpenRemoteMicrophoneCallback(private val options: OpenRemoteMicrophoneOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		// Failures are logged to both the console and the Logger before the caller hears of them,
		// so they are recorded even when no fail function is set.
		console.error("${SEAT_TAG} openRemoteMicrophone failed, code: ${code}, desc: ${desc}")
		Logger.e("${SEAT_TAG}openRemoteMicrophone failed, code: ${code}, desc: ${desc}")
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
