/*
 * Forwards the result of a usable-gifts refresh to the caller's optional success or fail function;
 * if that function is missing, the outcome is dropped.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback for RefreshUsableGifts.
 */
internal class RefreshUsableGiftsCallback(private val options: RefreshUsableGiftsOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
