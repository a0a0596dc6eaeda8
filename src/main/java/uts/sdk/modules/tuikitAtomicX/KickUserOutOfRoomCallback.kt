/*
 * Forwards the outcome of removing a user from the room to the caller's optional hooks, wrapping
 * the failure code as a UTSNumber.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSNumber
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class KickUserOutOfRoomCallback(
    private val options: KickUserOutOfRoomOptions
) : CompletionHandler {
    override fun onSuccess() {
        options.success?.invoke()
    }

    override fun onFailure(code: Int, desc: String) {
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
