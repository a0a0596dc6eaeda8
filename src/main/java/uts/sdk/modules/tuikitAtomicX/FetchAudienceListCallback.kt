/*
 * Forwards an audience-list fetch result to the caller's optional hooks; a missing hook is
 * skipped.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

internal class FetchAudienceListCallback(
    private val options: FetchAudienceListOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        // Failures are logged to the console and the native logger before reaching the fail hook.
        console.error("$AUDIENCE_TAG fetchAudienceList failed, code: $code, desc: $desc")
        Logger.e("${AUDIENCE_TAG}fetchAudienceList failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
