/*
 * Forwards a live-list fetch result to the caller's optional success or fail hook, passing the
 * failure code as a UTSNumber, with no logging.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class FetchLiveListCallback(
    private val options: FetchLiveListOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
