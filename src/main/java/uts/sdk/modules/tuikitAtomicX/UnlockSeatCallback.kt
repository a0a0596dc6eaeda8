/*
 * Bridges a CompletionHandler result to the optional success and fail callbacks of
 * UnlockSeatOptions, logging each failure before forwarding it.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

class UnlockSeatCallback(private val options: UnlockSeatOptions) : CompletionHandler {
	override fun onSuccess() {
		if (options.success != null) {
			options.success!!.invoke();
		}
	}

	override fun onFailure(code: Int, desc: String) {
		console.error("$SEAT_TAG unlockSeat failed, code: " + code + ", desc: " + desc);
		Logger.e("${SEAT_TAG}unlockSeat failed, code: " + code + ", desc: " + desc);
		if (options.fail != null) {
			// The Int code is converted with UTSNumber.from to match fail's Number parameter; with
			// no fail callback set, the failure is only logged.
			options.fail!!.invoke(UTSNumber.from(code), desc);
		}
	}
}
