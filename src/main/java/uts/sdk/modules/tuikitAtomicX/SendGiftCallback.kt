/*
 * Delivers the outcome of sending a gift to the caller's optional functions; failures pass the SDK
 * code as a UTS number plus the description.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback for SendGift.
 */
internal class SendGiftCallback(private val options: SendGiftOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
