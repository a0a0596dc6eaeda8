/*
 * Hands a battle rejection's outcome to the caller's optional success or fail function; failures
 * carry the error code and description.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback for RejectBattle.
 */
internal class RejectBattleCallback(private val options: RejectBattleOptions) : CompletionHandler {
	override fun onSuccess() {
		options.success?.invoke()
	}
	override fun onFailure(code: Int, desc: String) {
		options.fail?.invoke(UTSNumber.from(code), desc)
	}
}
