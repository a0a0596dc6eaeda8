/*
 * Routes the outcome of disabling message sending for an audience member to
 * DisableSendMessageOptions, logging failures first.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

class DisableSendMessageCallback(private val options: DisableSendMessageOptions) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        // The failure goes to both the UTS console and Logger before fail runs, so it is recorded
        // even when fail is null.
        console.error("$AUDIENCE_TAG disableSendMessage failed, code: $code, desc: $desc")
        Logger.e("${AUDIENCE_TAG}disableSendMessage failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
