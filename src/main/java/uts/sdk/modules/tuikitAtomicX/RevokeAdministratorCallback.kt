/*
 * Forwards the result of revoking an administrator to the caller's optional success or fail
 * function, with the code converted by UTSNumber.from.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback for RevokeAdministrator.
 */
internal class RevokeAdministratorCallback(private val options: RevokeAdministratorOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
