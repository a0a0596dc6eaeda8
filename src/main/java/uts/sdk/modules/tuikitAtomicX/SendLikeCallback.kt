/*
 * Reports the outcome of sending a like through the caller's optional success or fail function,
 * without any logging.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class SendLikeCallback(private val options: SendLikeOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
