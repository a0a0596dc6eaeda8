/*
 * Relays completion of a live-info update to the optional callbacks in UpdateLiveInfoOptions.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class UpdateLiveInfoCallback(private val options: UpdateLiveInfoOptions) : CompletionHandler {
	override fun onSuccess() {
		if (options.success != null) {
			options.success!!.invoke();
		}
	}

	override fun onFailure(code: Int, desc: String) {
		if (options.fail != null) {
			// The Int code becomes a Number through UTSNumber.from; unlike the seat unlock path,
			// nothing is logged here.
			options.fail!!.invoke(UTSNumber.from(code), desc);
		}
	}
}
